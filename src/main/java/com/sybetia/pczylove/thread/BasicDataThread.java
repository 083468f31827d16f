/*
 * Saves a user's basic profile by turning a JSON object string, given at construction, into form
 * fields. It posts them to the personal-basic save endpoint and sends the response to the handler
 * with code 40.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class BasicDataThread extends PublicTread {

	private String CookCode;
	private String CusID;
	private String PersonalBasic;
	private Context context;

	public BasicDataThread(Handler handler, Context context, String cuid,
			String Cookcode, String customer) {
		this.handler = handler;
		this.context = context;
		this.CusID = cuid;
		this.CookCode = Cookcode;
		this.PersonalBasic = customer;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = null;
			HashMap<String, String> map1 = new HashMap<String, String>();
			// Each top-level key becomes one form field through getString, so numbers and nested
			// objects are sent in string form. A malformed JSON string throws and is reported as
			// fail + 5 with the exception message.
			JSONObject json = new JSONObject(PersonalBasic);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map1.put(key, json.getString(key));
			}
			String s = HttpUtils.dopost(
					Contents.BASE_URL + "api/Person/PersonalBasicSave?", map,
					map1);
			sendMessage(40, s);
		} catch (Exception e) {
			sendMessage(fail + 5, e.getMessage());
			e.printStackTrace();
		}
	}

}
