/*
 * Changes the account's bound mobile number. run posts the new number and its validation code,
 * with CookCode and CusID taken from the application object. On ResultCode 1000 it sends the whole
 * parsed JSON object as code 124, with 1000 as an extra argument. Otherwise the server's Message
 * goes as code 125, and an exception's text goes as fail + 125.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateBindMobileThread extends PublicTread {
	private String mobile;
	private String validateCode;
	/**
	 * Holds the raw reply first, then either the server's Message or the exception text. The value
	 * sent therefore depends on how far run got.
	 */
	private String s;
	private Context context;
	public UpdateBindMobileThread(Handler handler, Context context, String mobile,
			String validateCode) {
		this.context=context;
		this.handler=handler;
		this.mobile=mobile;
		this.validateCode=validateCode;
	}
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", GSApplication.getInstance().getCookCode());
			map.put("CusID", GSApplication.getInstance().getCuid());
			map.put("Mobile", mobile);
            map.put("ValidateCode", validateCode);
            s = HttpUtils.post(context, map, "api/Person/UpdateBindMobile?");// 请求更换手机号
    		JSONObject json = new JSONObject(s);
    		if (json.getInt("ResultCode") == 1000) {// 如果返回成功
    			sendMessage(124,json,1000);// 发送包含json对象的消息
    		} else {
    			s = json.getString("Message");
    			sendMessage(125,s);// 发送服务器返回的错误信息
    		}
		} catch (Exception e) {
			if (e!=null) {
				Prints.i("zeus", "e--"+e.toString());
				s = e.toString();
			}
			sendMessage(PublicTread.fail + 125, s);
			e.printStackTrace();
		}
	}

}
