/*
 * Posts the user id through the HttpUtils overload that takes request number 19, and reports 19
 * with the response or fail + 19 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class NewsThread extends PublicTread {
	private Context context;
	private String CuID;

	public NewsThread(Handler handler, Context context, String CuID) {
		this.context = context;
		this.CuID = CuID;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("CusID", CuID);
			String s = HttpUtils.post(context, params, 19);
			sendMessage(19, s);
		} catch (Exception e) {
			sendMessage(fail + 19, e.getMessage());
			e.printStackTrace();
		}
	}
}
