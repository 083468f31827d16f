/*
 * Posts a customer id and a new password to change the password. It sends the raw response with
 * code 27, or an exception's message with fail + 27.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordThread extends PublicTread {

	private String password;
	private String cuid;
	private Context context;

	public ChangePasswordThread(Handler handler, Context context, String cuid,
			String password) {
		this.cuid = cuid;
		this.password = password;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CusID", cuid);
			map.put("NewPassword", password);
			// Unlike the path-string calls elsewhere, this post overload is given the number 27,
			// the same code the message uses.
			String s = HttpUtils.post(context, map, 27);
			sendMessage(27, s);
		} catch (Exception e) {
			sendMessage(fail + 27, e.getMessage());
			e.printStackTrace();
		}
	}

}
