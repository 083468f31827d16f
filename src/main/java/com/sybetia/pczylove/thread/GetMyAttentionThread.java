/*
 * Fetches with GET the customer's GetMyAttention list as one page of up to 1000 entries, using the
 * given customer ID and cookie code. The reply goes to the handler as what 49.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetMyAttentionThread extends PublicTread {
	private Context context;
	private String cookCode;
	private String cusID;

	public GetMyAttentionThread(Handler handler, Context context,
			String cusID, String cookCode) {
		this.handler = handler;
		this.context = context;
		this.cusID = cusID;
		this.cookCode = cookCode;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CusID", cusID);
		map.put("CookCode", cookCode);
		map.put("pageIndex", "1");
		map.put("pageSize", "1000");
		try {
			String s = HttpUtils.get(context, map,"api/Friend/GetMyAttention?");
			sendMessage(49, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
