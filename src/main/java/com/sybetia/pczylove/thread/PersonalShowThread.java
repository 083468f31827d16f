package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests a user's profile for display. The same response is sent twice, as 42 and then as 129,
 * so handlers for either code get it. An exception sends fail + 42.
 */
public class PersonalShowThread extends PublicTread {
	private Context context;
	private String cookcode;
	private String cusID;

	/**
	 * The cook code comes before the user id here, unlike in some sibling threads, so argument
	 * order matters.
	 */
	public PersonalShowThread(Handler handler, Context context, String cookcode, String cusID) {
		this.cookcode = cookcode;
		this.cusID = cusID;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CusID", cusID);
		map.put("CookCode", cookcode);
		try {
			String result = HttpUtils.post(context, map, "api/Person/PersonalShow?");
			sendMessage(42, result);
			sendMessage(129, result);
		} catch (Exception e) {
			sendMessage(fail + 42, e.getMessage());
			e.printStackTrace();
		}
	}
}
