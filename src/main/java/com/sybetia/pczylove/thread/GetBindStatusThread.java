/*
 * Reads the customer ID and cookie code from the application singleton when run executes, fetches
 * the bind status with GET, and reports it to the handler as what 1. If the request throws, the
 * exception message is sent as fail + 2.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetBindStatusThread extends PublicTread {
	private Context context;

	public GetBindStatusThread(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();

		try {
			Map<String, String> maps = new HashMap<String, String>();
			// The values are read at run time rather than in the constructor, so they reflect the
			// singleton's state at that moment.
			maps.put("CusID", GSApplication.getInstance().getCuid());
			maps.put("CookCode", GSApplication.getInstance().getCookCode());
			String status = HttpUtils.get(context, maps,
					"api/Person/GetBindStatus?");
			sendMessage(1, status);
		} catch (Exception e) {
			// Failure uses fail + 2, not fail + 1, so handlers must match that exact pair.
			sendMessage(fail+2, e.getMessage());
			e.printStackTrace();
		}
	}
}
