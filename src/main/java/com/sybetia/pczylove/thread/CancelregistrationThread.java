/*
 * Cancels a user's registration for an activity by posting the cook code, activity id and user id.
 * The raw response is sent with code 116.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CancelregistrationThread extends PublicTread {

	private String cookCode;
	private String activityID;
	private String userID;
	private Context context;

	public CancelregistrationThread(Handler handler, Context context, String cookCode,String activityID,String userID) {
		this.context=context;
		this.handler=handler;
		this.cookCode=cookCode;
		this.activityID=activityID;
		this.userID=userID;
	}
	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode",cookCode);
			map.put("ActivityID",activityID);
			map.put("UserID", userID);
			String s = HttpUtils.post(context, map, "api/Activity/CancelActivity?");
			sendMessage(116, s);
		} catch (Exception e) {
			// Failures use the separate code 117 rather than an offset from fail, so the handler
			// has to listen for both codes.
			sendMessage(117, e.getMessage());
			e.printStackTrace();
		}
	}

}
