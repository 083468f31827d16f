/*
 * Registers an account by posting the mobile number, password, SMS code and push registration id.
 * When the server answers ResultCode 1000, the returned CookCode is stored in GSApplication before
 * message 3 is sent, so the handler can already read it. Other result codes still send 3 with the
 * raw response.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterThread extends PublicTread {
	private Context context;
	private String username;
	private String password;
	private String Phonecode;
	SharedPreferencesHelper sp;
	private String regId;
	private String nickname;

	/**
	 * The push registration id is read from SharedPreferences at construction time, not when run
	 * executes.
	 */
	public RegisterThread(Handler handler, Context context, String username,
			String password, String Phonecode) {
		this.username = username;
		this.Phonecode = Phonecode;
		this.password = password;
		this.context = context;
		sp = SharedPreferencesHelper.getInstance(context);
		regId = sp.getStringValue("JPUSH_REG_ID");
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Mobile", username);
			params.put("Password", password);
			params.put("ValidateCode", Phonecode);
			params.put("DeviceToken", regId);
			params.put("DeviceType", "Android");
			String result = HttpUtils.post(context, params,
					"api/Person/Register2?");
			// A response that is not JSON, or a 1000 reply without a Data object or CookCode,
			// throws here and is reported as fail + 3.
			JSONObject json = new JSONObject(result);
			if (json.getInt("ResultCode") == 1000) {
				JSONObject mJBData = json.getJSONObject("Data");
				GSApplication.getInstance().setCookCode(
						mJBData.getString("CookCode"));
			}
			sendMessage(3, result);
		} catch (Exception e) {
			if (e != null) {
				Prints.i("zeus", "e--" + e.toString());
			}

			// The exception message is what the handler gets, and it may be null.
			sendMessage(fail + 3, e.getMessage());
			e.printStackTrace();
		}
	}
}
