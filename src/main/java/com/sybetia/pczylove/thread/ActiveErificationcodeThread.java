/*
 * Posts a phone number, a code and a validation type to api/Sys/ValidateCode. It reports the
 * response with code 114, or the exception message with 115. ActivityRegisteredThread posts the
 * same mobile and validateType keys, without code, to api/Sys/SendValidateCode under 112 and 113.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiveErificationcodeThread extends PublicTread {

	private Context context;
	private String mobile;
	private String code;
	private String validateType;

	/**
	 * Arguments come mobile, code, validateType, while the map puts validateType before code; a
	 * HashMap keeps no insertion order, so this makes no difference.
	 */
	public ActiveErificationcodeThread(Handler handler, Context context, String mobile, String code, String validateType) {
		this.context = context;
		this.handler = handler;
		this.mobile = mobile;
		this.code = code;
		this.validateType = validateType;
	}

	@Override
	public void run() {
		super.run();
		try {
			System.out.println("mobile = " + mobile);
			System.out.println("validateType = " + validateType);
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", mobile);
			map.put("validateType", validateType);
			map.put("code", code);
			String sss = HttpUtils.post(context, map, "api/Sys/ValidateCode?");
			sendMessage(114, sss);

		} catch (Exception e) {
			sendMessage(115, e.getMessage());
			e.printStackTrace();

		}
	}
}
