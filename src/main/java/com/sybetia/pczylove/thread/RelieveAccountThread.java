/*
 * Unlinks a third-party platform from the current account. It reads the user id and cook code from
 * GSApplication when it runs, so these must be set before the thread starts. ResultCode 1000 sends
 * 128 with the response; any other code sends fail + 2 with the server's Message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RelieveAccountThread extends PublicTread {
	private Context context;
	private String platformId;

	public RelieveAccountThread(Handler handler, Context context, String platformId) {
		this.context = context;
		this.platformId = platformId;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("CusID", GSApplication.getInstance().getCuid());
			params.put("CookCode", GSApplication.getInstance().getCookCode());
			params.put("platformId", platformId);
			String result = HttpUtils.post(context, params, "api/Person/RelieveAccount?");
			// A reply without ResultCode, or without Message on failure, throws and is reported as
			// fail + 2 with the exception text.
			JSONObject json = new JSONObject(result);
			if (json.getInt("ResultCode") == 1000) {
				sendMessage(128, result);
			} else {
				sendMessage(fail + 2, json.getString("Message"));
			}
		} catch (Exception e) {
			sendMessage(fail + 2, e.getMessage());
			e.printStackTrace();
		}
	}
}
