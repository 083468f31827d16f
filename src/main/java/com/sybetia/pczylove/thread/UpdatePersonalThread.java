/*
 * Sends a customer's personal details to the server on a background thread. The customer JSON
 * string is flattened into form fields, CusID, CookCode and an empty Plate are added, and the map
 * is posted with HttpUtils. The response text goes to the handler under code 6, or the exception
 * message under fail + 6.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdatePersonalThread extends PublicTread {

	private String cuid,customer,CookCode;

	private Context context;

	public UpdatePersonalThread(Handler handler, Context context, String cuid, String CookCode, String customer) {
		this.cuid = cuid;
		this.context = context;
		this.customer = customer;
		this.handler = handler;
		this.CookCode = CookCode;

	}

	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			JSONObject json = new JSONObject(customer);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.getString(key));
			}
			// These are put after the JSON fields, so they replace any same-named keys that came
			// from customer.
			map.put("CusID", cuid);
			map.put("CookCode", CookCode);
			map.put("Plate", "");
			Prints.i(customer);
			String result = HttpUtils.post(context,map, "api/Person/RegBasicSave2?");
			sendMessage(6, result);
		} catch (Exception e) {
			sendMessage(fail + 6, e.getMessage());
			e.printStackTrace();
		}

	}
}
