/*
 * Places an activity order by posting the cookie code, user ID, activity ID, phone, company name,
 * user name and pay method to api/Activity/ActivityApplyOrder. It reports the response with code
 * 74 and an exception message with code 2, the same failure code that AddLoveThread uses.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityApplyOrderThread extends PublicTread {

	private Context context;
	private String cookCode;
	private String cusID;
	private String phone;
	private String orgName;
	private String registerName;
	private String activityID;
	private String payMethod;

	/**
	 * cuid and Cookcode come first, the reverse of the CookCode-then-UserID request order. orgName
	 * is sent as CompanyName and registerName as UserName.
	 */
	public ActivityApplyOrderThread(Handler handler, Context context, String cuid, String Cookcode, String phone, String orgName, String registerName, String activityID, String payMethod) {
		this.handler = handler;
		this.context = context;
		this.cusID = cuid;
		this.cookCode = Cookcode;
		this.phone = phone;
		this.orgName = orgName;
		this.registerName = registerName;
		this.activityID = activityID;
		this.payMethod = payMethod;
	}

	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("UserID", cusID);
			map.put("ActivityID", activityID);
			map.put("Phone", phone);
			map.put("CompanyName", orgName);
			map.put("UserName", registerName);
			map.put("PayMethod", payMethod);
			String rs = HttpUtils.post(context, map, "api/Activity/ActivityApplyOrder?");
			sendMessage(74, rs);
		} catch (Exception e) {
			sendMessage(2, e.getMessage());
			e.printStackTrace();
		}

	}
}
