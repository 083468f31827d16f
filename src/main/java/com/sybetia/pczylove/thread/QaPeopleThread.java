/*
 * Posts a test paper, question-type id and two user ids through the HttpUtils overload for request
 * number 28. It reports 28 with the response or fail + 28 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class QaPeopleThread extends PublicTread {

	private Context context;
	private String CuID; // 操作人
	private String SiID; // 被操作人
	private String Paper; // 测试试卷ID
	private String QcID; //问题类型ID

	/**
	 * The parameter order is CuID, QcID, Paper, SiID, which differs from the order the fields are
	 * declared in.
	 */
	public QaPeopleThread(Handler handler, Context context, String CuID,
			String QcID, String Paper, String SiID) {
		this.QcID = QcID;
		this.Paper = Paper; 
		this.CuID = CuID;
		this.SiID = SiID;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Paper", Paper);
			// CuID is sent under the key CusID.
			params.put("CusID", CuID);
			params.put("SiID", SiID);
			params.put("QcID", QcID);
			String s = HttpUtils.post(context, params, 28);
			sendMessage(28, s);
		} catch (Exception e) {
			sendMessage(fail + 28, e.getMessage());
			e.printStackTrace();
		}

	}
}
