/*
 * Posts a paper id and user id through the HttpUtils overload for request number 18. It reports 18
 * with the response or fail + 18 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RecDyThread extends PublicTread {
	private Context context;
	private String Paper;
	private String CuID;

	/**
	 * The user id comes first and the paper second.
	 */
	public RecDyThread(Handler handler, Context context, String CuID,String Paper) {
		this.CuID = CuID;
		this.Paper = Paper;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Paper",Paper );
			params.put("CusID", CuID);
			String s = HttpUtils.post(context, params, 18);
			sendMessage(18, s);
		} catch (Exception e) {
			sendMessage(fail + 18, e.getMessage());
			e.printStackTrace();
		}
	}
}
