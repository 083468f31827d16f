/*
 * Requests all personal data for a user with the user id and cook code. On success it sends the
 * response as 41. On an exception it sends fail + 6 with the message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The handler passed in receives the result; the context is handed to HttpUtils.post.
 */
public class PersonalAllThread extends PublicTread{
	private Context context;
	private String cusID;
	private String cookCode;

	public PersonalAllThread(Handler handler,Context context, String cuid, String cookcode) {
		this.handler = handler;
		this.context = context;
		this.cusID = cuid;
		this.cookCode = cookcode;
	}

	@Override
	public void run() {
		super.run();
		Map<String, String> map = new HashMap<String, String>();
		map.put("CusID", cusID);
		map.put("CookCode", cookCode);
		try {
			String result = HttpUtils.post(context, map, "api/Person/PersonalAll?");
			sendMessage(41, result);
		} catch (Exception e) {
			sendMessage(fail + 6, e.getMessage());
			e.printStackTrace();
		}
	}
}
