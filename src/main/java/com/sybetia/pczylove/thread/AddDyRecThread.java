/*
 * Posts elType, elCuID and the caller's ID as CusID to HttpUtils endpoint selector 29. It reports
 * the response with code 29, or the exception message with fail plus 29.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AddDyRecThread extends PublicTread {
	
	private Context context;
	private String CuID;

	private String elType;
	private String elCuID;
	
	/**
	 * Arguments come CuID, elCuID, elType, and elCuID is sent separately from CuID.
	 */
	public AddDyRecThread(Handler handler,Context context,String CuID,String elCuID,String elType ){
		this.elType=elType;
		this.elCuID=elCuID;
		this.CuID=CuID;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			
			
			Map<String, String> map=new HashMap<>();
			map.put("elType", elType);
			map.put("elCuID", elCuID);
			map.put("CusID", CuID);
			
			
			String result=HttpUtils.post(context, map, 29);
			sendMessage(29, result);
		} catch (Exception e) {
			sendMessage(fail+29, e.getMessage());
			e.printStackTrace();
		}
	}
}
