/*
 * Binds a mobile number to an account that signed in through a third-party platform. It combines
 * the values passed in with the account name, platform id and user id held in static fields of
 * SignupNopage. On ResultCode 1000 the CookCode returned in Data replaces the stored one, in both
 * shared preferences and the GSApplication singleton, before code 124 is sent. Otherwise the
 * server's Message goes out with 125, and an exception's text with fail + 125.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import cn.sharesdk.onekeyshare.SignupNopage;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindMobileThread extends PublicTread {

	private String CookCode;
	private String CusId;
	private String mobile;
	private String NickName;
	private String ValidateCode;
	private String password;
	private Context context;
	private String s;

	public BindMobileThread(Handler handler, Context context,
			String CookCode, String CusId, String mobil, String NickName,
			String password, String ValidateCode) {
		this.CookCode=CookCode;
		this.CusId=CusId;
		this.mobile=mobil;
		this.NickName=NickName;
		this.password=password;
		this.ValidateCode=ValidateCode;
		this.context=context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", CookCode);
			map.put("CusID", CusId);
			map.put("Mobile", mobile);
			map.put("NickName", NickName);
			// Only the account name is URL-encoded as UTF-8; the other fields reach HttpUtils.post
			// unchanged. A null SignupNopage.accountName makes URLEncoder.encode throw, which ends
			// in the fail + 125 branch.
			String accountName=URLEncoder.encode(SignupNopage.accountName
					, "UTF-8");
			map.put("accountName", accountName);
			map.put("platformId", SignupNopage.platformId);
			map.put("token", SignupNopage.userId);

			map.put("Password", password);
			map.put("ValidateCode", ValidateCode);
			 s = HttpUtils.post(context, map, "api/Person/BindMobile?");
			JSONObject json = new JSONObject(s);
			
			if (json.getInt("ResultCode") == 1000) {
				JSONObject data = json.getJSONObject("Data");
				// Both stores are updated before sendMessage, so by the time code 124 is handled
				// the new CookCode is in preferences and in the application singleton.
				SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
				sharedPreferencesHelper.putStringValue("CookCode",
						data.getString("CookCode"));
				GSApplication.getInstance().setCookCode(
						data.getString("CookCode"));
				sendMessage(124, s);
			} else {
				s=json.getString("Message");
				sendMessage(125, s);
			}
		} catch (Exception e) {
			if (e != null) {
				Prints.i("zeus", "e--" + e.toString());
				s=e.toString();
			}
			sendMessage(fail + 125, s);
			e.printStackTrace();
		}
	}

}
