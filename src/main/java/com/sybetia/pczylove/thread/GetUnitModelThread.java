/*
 * Fetches with GET the unit model for a mobile number, sending the cookie code alongside. The
 * reply goes to the handler as what 131, or the exception message as fail + 131.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetUnitModelThread extends PublicTread{
	private String CookCode;
	private String Mobile;
	private Context context;
	/**
	 * Unlike the other threads here, the context comes last in the argument list.
	 */
	public GetUnitModelThread( Handler handler,String cookCode,String Mobile,Context context){
		this.handler=handler;
		this.CookCode=cookCode;
		this.Mobile=Mobile;
		this.context=context;
	}
	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map=new HashMap<String, String>();
			map.put("CookCode", CookCode);
			map.put("Mobile", Mobile);
			String s=HttpUtils.get(context, map, "api/Unit/GetUnitModel?");
			sendMessage(131, s);
		} catch (Exception e) {
			sendMessage(fail+131, e.getMessage());
			e.printStackTrace();
		}
	}
}
