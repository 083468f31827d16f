/*
 * Logs a user in on a background thread. It first loads the emoji face text, then posts the login
 * name, password, coordinates, the push id stored under JPUSH_REG_ID and the device type. On
 * ResultCode 1000, CookCode and CusID from Data are stored in GSApplication before the raw
 * response goes to the handler under code 4. Failures send fail + 4 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.util.emoji.FaceConversionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginThread extends PublicTread {

	private String username, password;

	private Context context;

	private SharedPreferencesHelper sp;

	public UserLoginThread(Handler handler, Context context, String username,
                           String password) {
		this.username = username;
		this.password = password;
		this.context = context;
		sp = SharedPreferencesHelper.getInstance(context);
		this.handler = handler;
	}

	/**
	 * Nothing here changes these, so the login always sends "0" coordinates.
	 */
	private String longitude = "0",latitude = "0";
	public void run() {
		super.run();
		FaceConversionUtil.getInstace().getFileText(context);
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginName", username);
			map.put("Password", password);
			map.put("Latitude", latitude);
			map.put("Longitude", longitude);
			map.put("DeviceToken", sp.getStringValue("JPUSH_REG_ID"));
			map.put("DeviceType", "Android");
			String result = HttpUtils.post(context,map, "api/Person/UserLogin2?");
			JSONObject jo = new JSONObject(result);
			// Any other code still forwards the response and leaves the stored ids untouched.
			if (1000==jo.getInt("ResultCode")){
				jo = jo.getJSONObject("Data");
				GSApplication.getInstance().setCookCode(jo.getString("CookCode"));
				GSApplication.getInstance().setCuid(jo.getString("CusID"));
			}
			sendMessage(4, result);
		} catch (Exception e) {
			sendMessage(fail + 4, e.getMessage());
			e.printStackTrace();
		}

	}

}
