/*
 * Has the same request shape as AbInfoThread: CeID and CusID go through HttpUtils.post with
 * selector 24. The response is reported with code 24 and any exception message with fail plus 24.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AbPeopleThread extends PublicTread {
	
	private Context context;
	private String CeID;
	private String CuID;

	
	/**
	 * Arguments come CuID then CeID, and CuID is sent under the key CusID.
	 */
	public AbPeopleThread(Handler handler,Context context,String CuID,String CeID ){
		this.CeID=CeID;
		this.CuID=CuID;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			
			
			Map<String, String> map=new HashMap<>();
			map.put("CeID", CeID);
			map.put("CusID", CuID);
			
			
			String result=HttpUtils.post(context, map, 24);
			sendMessage(24, result);
		} catch (Exception e) {
			sendMessage(fail+24, e.getMessage());
			e.printStackTrace();
		}
	}
}
