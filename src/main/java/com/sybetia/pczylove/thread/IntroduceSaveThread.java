/*
 * Saves an introduction text: it URL-encodes the text as UTF-8, posts it with the cookie code and
 * customer ID to the introduction save endpoint, and reports the outcome to the handler.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class IntroduceSaveThread extends PublicTread {

	private Context context;
	private String cookcode;
	private String content;
	private String cusID;

	public IntroduceSaveThread(Handler handler, Context context,
			String cookcode, String cusID, String content) {
		this.handler = handler;
		this.context = context;
		this.cookcode = cookcode;
		this.content = content;
		this.cusID = cusID;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookcode);
			map.put("CusID", cusID);
			// The encoded text replaces the field, so "a b" becomes "a+b". A second run on the
			// same instance would encode it again, turning "+" into "%2B".
			content = URLEncoder.encode(content, "UTF-8");
			map.put("Content", content);
			String s = HttpUtils.post(context, map, "api/Person/IntroduceSave?");
			// The reply is sent as what 56. Failures, including a null content, are sent as
			// fail + 56.
			sendMessage(56, s);
		} catch (Exception e) {
			sendMessage(fail + 56, e.getMessage());
			e.printStackTrace();
		}

	}

}
