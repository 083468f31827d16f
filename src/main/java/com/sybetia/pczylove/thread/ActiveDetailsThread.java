/*
 * Fetches the details of one activity by posting CookCode, ActivityID and UserID to
 * api/Activity/Detail. It reports the response with code 63, or the exception message with 64, the
 * code right after it.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiveDetailsThread extends PublicTread {

	private Context context;
	private String cookCode;
	private String activityID;
	private String cusID;

	public ActiveDetailsThread(Handler handler, Context context, String cookCode, String activityID, String cusID) {
		this.context = context;
		this.handler = handler;
		this.cookCode = cookCode;
		this.activityID = activityID;
		this.cusID = cusID;
	}

	@Override
	public void run() {
		super.run();
		try {

			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("ActivityID", activityID);
			// The cusID field goes out under the key UserID.
			map.put("UserID", cusID);
			String sss = HttpUtils.post(context, map, "api/Activity/Detail?");
			sendMessage(63, sss);
			
		} catch (Exception e) {
			sendMessage(64, e.getMessage());
			e.printStackTrace();
			
		}
	}
}
