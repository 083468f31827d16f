/*
 * Fetches today's recommended people for a user by posting the user id and cook code. It reports
 * 17 with the response or fail + 17 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RecPeopleThread extends PublicTread {

	private Context context;

	private String CuID;
	
	private String CookCode;

	/**
	 * Stores the handler that receives the result, and the context that HttpUtils.post needs.
	 */
	public RecPeopleThread(Handler handler, Context context, String CuID,String CookCode) {

		this.CuID = CuID;
		this.context = context;
		this.handler = handler;
		this.CookCode = CookCode;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("CusID", CuID);
			params.put("CookCode", CookCode);
			String s = HttpUtils.post(context, params, "api/Friend/RecommendedToday2?");
			sendMessage(17, s);
		} catch (Exception e) {
			sendMessage(fail + 17, e.getMessage());
			e.printStackTrace();
		}
	}
}
