/*
 * Posts the user id and cook code to read marriage-hope data, and sends the raw response to the
 * handler as message 45. Exceptions are only printed.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class MarryHopeGetThread extends PublicTread {
	private Context context;
	private String cookCode;
	private String cusID;
	public MarryHopeGetThread(Handler handler,Context context, String CusID, String CookCode) {
		this.context = context;
		this.cusID = CusID;
		this.cookCode = CookCode;
		this.handler = handler;
	}

	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CookCode", cookCode);
		params.put("CusID", cusID);
		try {
			String s = HttpUtils.post(context, params, "api/Person/MarryHopeGet?");

			sendMessage(45, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
