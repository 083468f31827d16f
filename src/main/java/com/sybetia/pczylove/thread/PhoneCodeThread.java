/*
 * Posts a mobile number and phone code through the HttpUtils overload for request number 2. The
 * handler gets 2 with the response or fail + 2 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneCodeThread extends PublicTread {
	private Context context;
	private String phone;
	private String phonecode;

	public PhoneCodeThread(Handler handler, Context context, String phone,
			String phonecode) {
		this.phone = phone;
		this.phonecode = phonecode;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Mobile", phone);
			// The key is lower-case phonecode, while the number goes under Mobile.
			params.put("phonecode", phonecode);
			String s = HttpUtils.post(context, params, 2);
			sendMessage(2, s);
		} catch (Exception e) {
			sendMessage(fail + 2, e.getMessage());
			e.printStackTrace();
		}
	}
}
