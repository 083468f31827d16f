/*
 * Posts an elType, a QuID and the customer ID with the numeric request 31. The reply goes to the
 * handler as what 31, or the exception message as fail + 31.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class InterShowThread extends PublicTread{
	private Context context;
	private String elType;
	private String QuID;
	private String CuID;
	public InterShowThread(Handler handler,Context context,String CuID,String QuID,String elType){
		this.elType=elType;
		this.QuID=QuID;
		this.CuID=CuID;
		this.context=context;
		this.handler=handler;
	}
	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map=new HashMap<String, String>();
			map.put("elType", elType);
			map.put("QuID", QuID);
			map.put("CusID", CuID);
			// As in the other numbered requests, the integer passed to post is the same value that
			// tags the success message.
			String s=HttpUtils.post(context, map,31);
			sendMessage(31, s);
		} catch (Exception e) {
			sendMessage(fail+31, e.getMessage());
			e.printStackTrace();
		}
	}
}
