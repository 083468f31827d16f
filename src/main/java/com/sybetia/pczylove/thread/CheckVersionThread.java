/*
 * Queries the version-check endpoint and sends the raw response with code 118, or an exception's
 * message with code 119.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CheckVersionThread extends PublicTread {
	private Context context;

	public CheckVersionThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The value is a constant, so every call asks about the same platform.
			map.put("platformId", "0");
			String s = HttpUtils.post(context, map, "api/Sys/CheckVertion?");
			sendMessage(118, s);
		} catch (Exception e) {
			sendMessage(119, e.getMessage());
			e.printStackTrace();
		}
	}
}
