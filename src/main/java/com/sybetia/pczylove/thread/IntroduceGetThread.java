/*
 * Posts the cookie code and customer ID to the introduction query endpoint on a background thread
 * and hands the reply string to the handler.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class IntroduceGetThread extends PublicTread {
	private Context context;
	private String cookcode;
	private String cusID;

	public IntroduceGetThread(Handler handler, Context context,
			String cookcode, String cusID) {
		this.handler = handler;
		this.context = context;
		this.cookcode = cookcode;
		this.cusID = cusID;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		// The map holds only these two keys, both sent as given.
		map.put("CookCode", cookcode);
		map.put("CusID", cusID);
		try {
			// The reply is sent as what 55, a failure as fail + 55.
			String s = HttpUtils.post(context, map, "api/Person/IntroduceGet?");
			sendMessage(55, s);
		} catch (Exception e) {
			sendMessage(fail + 55, e.getMessage());
			e.printStackTrace();
		}
	
	}
	
	
}
