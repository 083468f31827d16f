/*
 * Applies for an activity by posting the cookie code, activity ID, user ID, phone and validation
 * code to api/Activity/ActivityApply. It reports the response with code 114 and an exception
 * message with 115. ActiveErificationcodeThread sends the same two codes, so a handler that runs
 * both cannot tell which one replied from the code alone.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActiveDetailsRegisteredThread extends PublicTread {

	private Context context;
	private String cookCode;
	private String activityID;
	private String cusID;
	private String phone;
	private String validateCode;
	private ArrayList<String> asd = new ArrayList<String>();

	/**
	 * The cusID argument is sent under the key UserID, not CusID.
	 */
	public ActiveDetailsRegisteredThread(Handler handler, Context context, String cookCode, String activityID, String cusID, String phone, String validateCode) {
		this.context = context;
		this.handler = handler;
		this.cookCode = cookCode;
		this.activityID = activityID;
		this.cusID = cusID;
		this.phone = phone;
		this.validateCode = validateCode;
	}

	@Override
	public void run() {
		super.run();
		try {

			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("ActivityID", activityID);
			map.put("UserID", cusID);
			map.put("Phone", phone);
			map.put("ValidateCode", validateCode);
			String sss = HttpUtils.post(context, map, "api/Activity/ActivityApply?");
			sendMessage(114, sss);
			
		} catch (Exception e) {
			// A failure sends 115 directly, not an offset from fail as the numeric-selector
			// threads do.
			sendMessage(115, e.getMessage());
			e.printStackTrace();
			
		}
	}
}
