/*
 * Posts the customer ID and a paper value with the numeric request 8. The reply goes to the
 * handler as what 8, or the exception message as fail + 8.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ListdynamicThread extends PublicTread {
	private Context context;
	/**
	 * paper is sent under the key Paper exactly as passed in.
	 */
	private String paper;
	private String cuid;

	public ListdynamicThread(Handler handler, Context context, String cuid,
			String paper) {
		this.cuid = cuid;
		this.paper = paper;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CusID", cuid);
			map.put("Paper", paper);
			String s = HttpUtils.post(context, map, 8);
			sendMessage(8, s);
		} catch (Exception e) {
			sendMessage(fail + 8, e.getMessage());
			e.printStackTrace();
		}
	}
}
