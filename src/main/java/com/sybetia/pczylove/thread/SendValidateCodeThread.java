/*
 * Requests a validation code for a mobile number. run posts the number and the validation type to
 * api/Sys/SendValidateCode, without calling super.run first.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来发送验证码的线程
 * 
 */
public class SendValidateCodeThread extends PublicTread {
	private Context context;
	private String mobile;
	private int validateType;

	public SendValidateCodeThread(Handler handler, Context context,String mobile,int validateType) {
		this.context = context;
		this.validateType=validateType;
		this.mobile=mobile;
		this.handler = handler;
	}

	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		// Concatenating with an empty string gives the decimal text, so the int 2 is sent as "2".
		map.put("validateType", validateType+"");
		try {
			String s = HttpUtils.post(context, map,"api/Sys/SendValidateCode?");
			// The reply reaches the handler as what=1; a failed request as fail + 1.
			sendMessage(1, s);
		} catch (Exception e) {
			sendMessage(fail + 1, e.getMessage());
			e.printStackTrace();
		}
	}

}
