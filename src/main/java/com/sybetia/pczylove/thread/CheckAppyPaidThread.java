/*
 * Asks the server whether an activity order has been paid by posting the cook code, customer id
 * and order number. The raw response is sent with code 75.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CheckAppyPaidThread  extends PublicTread {
	private String cusID;
	private String cookCode;
	private String OrderNo;
	private Context context;

	public CheckAppyPaidThread(Handler handler,Context context,String cusID,String cookCode,String order){
		this.handler=handler;
		this.context=context;
		this.cookCode=cookCode;
		this.cusID=cusID;
		OrderNo=order;
	}
	@Override
	public void run() {
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("CusID", cusID);
			map.put("OrderNo", OrderNo);
			String s = HttpUtils.post(context, map, "api/Activity/CheckAppyPaid?");
			sendMessage(75, s);
		} catch (Exception e) {
			// Failure is reported with the fixed code 2 and the exception message. DynamicDelete
			// also uses code 2, so a shared handler cannot tell the two apart by code alone.
			sendMessage(2, e.getMessage());
			e.printStackTrace();
		}
	}
}
