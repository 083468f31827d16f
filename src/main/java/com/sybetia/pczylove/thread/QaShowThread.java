/*
 * Posts a check record id, a page type and the current user id through request number 30. It
 * reports 30 with the response or fail + 30 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class QaShowThread extends PublicTread {

	private Context context;
	private String CuID; // 当前操作人
	private String elType; // 页面type
	private String CcID; // 检测记录

	/**
	 * The CcID argument comes before elType, the reverse of the order the fields are declared in.
	 */
	public QaShowThread(Handler handler, Context context, String CuID,
			String CcID, String elType) {
		this.elType = elType;
		this.CcID = CcID;
		this.CuID = CuID;
		this.context = context;
		this.handler = handler;

	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("elType", elType);
			params.put("CcID", CcID);
			// The server key is CusID, not CuID.
			params.put("CusID", CuID);
			String s = HttpUtils.post(context, params, 30);
			sendMessage(30, s);
		} catch (Exception e) {
			sendMessage(fail + 30, e.getMessage());
			e.printStackTrace();
		}
	}
}
