/*
 * Fetches new dynamics for a customer by posting the customer id and cook code. The raw response
 * is sent with code 47.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DynamicNewThread extends PublicTread {
	private  String cusID;//个人ID
	private  String cookCode;
	private Context context;
	
	public DynamicNewThread(Handler handler,Context context,String cusId,String cookCOde){
		this.cusID=cusId;
		this.cookCode=cookCOde;
		this.handler=handler;
		this.context=context;
	}
	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CusID", cusID);
		map.put("CookCode", cookCode);
		try {
			String s = HttpUtils.post(context, map,"api/Dynamic/DynamicNew?");
			sendMessage(47, s);
		} catch (Exception e) {
			// A failed post only prints its stack trace; no message reaches the handler, so a
			// caller waiting on code 47 receives nothing.
			e.printStackTrace();
		}
	}
}
