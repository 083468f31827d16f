/*
 * Posts a mobile number and a validation type to api/Sys/SendValidateCode. It reports the response
 * with code 112, or the exception message with 113. ActiveErificationcodeThread posts these same
 * two keys plus code to api/Sys/ValidateCode.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityRegisteredThread extends PublicTread {

	private Context context;
	private String mobile;
	private String validateType;

	public ActivityRegisteredThread(Handler handler, Context context, String mobile, String validateType) {
		this.context = context;
		this.handler = handler;
		this.mobile = mobile;
		this.validateType = validateType;
	}

	@Override
	public void run() {
		super.run();
		try {

			Map<String, String> map = new HashMap<String, String>();
			map.put("mobile", mobile);
			map.put("validateType", validateType);
			String sss = HttpUtils.post(context, map, "api/Sys/SendValidateCode?");
			sendMessage(112, sss);

		} catch (Exception e) {
			sendMessage(113, e.getMessage());
			e.printStackTrace();

		}
	}
}
