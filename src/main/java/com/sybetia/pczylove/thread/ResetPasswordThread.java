/*
 * Sends a password reset request. run posts the mobile number, the new password and the phone code
 * to api/Person/ResetPassword. The raw reply goes to sendMessage as code 54; an exception message
 * goes as fail + 3.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordThread extends PublicTread {
	private String username;
	private String ValidateCode;
	private String password;
	private String Phonecode;
	private String nickname;
	private Context context;

	public ResetPasswordThread(Handler handler, Context context, String username,
			String password, String Phonecode) {
		this.username = username;
		// The phone code argument is kept in ValidateCode and is sent under the randomCode key.
		this.ValidateCode = Phonecode;
		this.password = password;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobilePhone", username);
			map.put("password", password);
			map.put("randomCode", ValidateCode);
			 s = HttpUtils.post(context, map,"api/Person/ResetPassword?");
			this.sendMessage(54, s);
		} catch (Exception e) {
			sendMessage(PublicTread.fail + 3, e.getMessage());
			e.printStackTrace();
		}
	}

}
