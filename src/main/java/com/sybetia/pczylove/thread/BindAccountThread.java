/*
 * Binds a third-party account to the logged-in user. The constructor reads CookCode and CusID from
 * shared preferences, and run posts them with the account name, token and platform id to the
 * bind-account endpoint. A ResultCode of 1000 sends the full response with code 126, any other
 * code sends the server's Message with 127, and an exception sends its text with fail + 127.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindAccountThread extends PublicTread {

	private String CookCode;
	private String CusId;
	private String token;
	private String accountName;
	private Context context;
	SharedPreferencesHelper sharedPreferencesHelper;
	private String platformId;
	private String s;

	public BindAccountThread(Handler handler, Context context,
			String accountName, String userId, String platformId) {
		this.handler = handler;
		// Credentials are read once here, so a change to the stored CookCode or CusID after
		// construction is not seen by run.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
		CookCode = sharedPreferencesHelper.getStringValue("CookCode");
		CusId = sharedPreferencesHelper.getStringValue("CusID");
		this.accountName = accountName;
		// The userId argument is sent to the server as the token field.
		token = userId;
		this.context = context;
		this.platformId = platformId;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", CookCode);
			map.put("CusID", CusId);
			map.put("accountName", accountName);
			map.put("token", token);
			map.put("platformId", platformId);
			s = HttpUtils.dopost(Contents.BASE_URL + "api/Person/BindAccount?", null, map);
			// The response is parsed before the ResultCode check, so a non-JSON response throws
			// and is reported through the catch branch rather than as 127.
			JSONObject json = new JSONObject(s);
			System.out.println(s.toString() + s.toString());
			if (json.getInt("ResultCode") == 1000) {

				sendMessage(126, s);
			} else {
				s = json.getString("Message");
				sendMessage(127, s);
			}
		} catch (Exception e) {
			if (e != null) {
				Prints.i("zeus", "e--" + e.toString());
				s = e.toString();
			}
			sendMessage(fail + 127, s);
			e.printStackTrace();
		}
	}

}
