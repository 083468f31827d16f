/*
 * Signs in through a third-party platform account. It posts the account name, the platform's user
 * id (sent as token), the platform id and the push registration id, then hands the raw response to
 * the handler under code 3, or the exception message under fail + 3.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.util.emoji.FaceConversionUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginByOtherPlatformThread extends PublicTread {
	private Context context;
	private String accountName;
	private String token;
	SharedPreferencesHelper sp;
	private String platformId;
	private String regId;

	/**
	 * The userId argument is stored as token. The push registration id is read from
	 * SharedPreferences here, so a value saved after construction is not used.
	 */
	public LoginByOtherPlatformThread(Handler handler, Context context,
			String accountName, String userId, String platformId) {
		this.context = context;
		this.handler = handler;
		this.accountName = accountName;
		this.token = userId;
		sp = SharedPreferencesHelper.getInstance(context);
		this.platformId = platformId;
		regId = sp.getStringValue("JPUSH_REG_ID");
	}

	@Override
	public void run() {
		super.run();
		// This FaceConversionUtil call runs on the worker thread before the network request.
		FaceConversionUtil.getInstace().getFileText(context);
		try {
			Map<String, String> map = new HashMap<String, String>();
			// URL-encodes the name as UTF-8 before it goes into the map; for example "a b" becomes
			// "a+b". The field keeps the encoded form.
			accountName = URLEncoder.encode(accountName, "UTF-8");
			map.put("accountName", accountName);
			map.put("token", token);
			map.put("platformId", platformId);
			map.put("DeviceToken", regId);
			map.put("DeviceType", "Android");
			String result = HttpUtils.post(context, map,
					"api/Person/LoginByOtherPlatformNew2?");
			sendMessage(3, result);
		} catch (Exception e) {
			sendMessage(fail + 3, e.getMessage());
			e.printStackTrace();
		}
	}
}
