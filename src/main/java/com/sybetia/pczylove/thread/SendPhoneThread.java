/*
 * Posts a mobile number and a phone type through HttpUtils.post with numeric request type 1. The
 * reply goes to sendMessage as code 1; an exception message goes as fail + 1.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class SendPhoneThread extends PublicTread {
	private String phone;	
	private Context context;
	private String PhoneType;

	public SendPhoneThread(Handler handler, Context context, String phone,String PhoneType) {
		this.phone = phone;
		this.PhoneType=PhoneType;
		this.context = context;
		this.handler = handler;
	}

	public void run() {
		super.run();
		String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Mobile",phone);
			map.put("PhoneType", PhoneType);
			s = HttpUtils.post(context, map,1);
			this.sendMessage(1, s);
		} catch (Exception e) {
			sendMessage(PublicTread.fail + 1, e.getMessage());
			e.printStackTrace();
		}
	}
}
