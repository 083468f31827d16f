/*
 * Posts CeID, CusID and a Message text to HttpUtils endpoint selector 23, reporting the response
 * with code 23 and an exception message with fail plus 23. It shares the CeID and CusID keys with
 * AbInfoThread (22) and AbPeopleThread (24) and adds only Message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AddAbPeopleThread extends PublicTread {
	
	private Context context;
	private String CeID;
	private String CuID;

	private String Message;
	
	/**
	 * CuID comes before CeID in the arguments, and Message is last.
	 */
	public AddAbPeopleThread(Handler handler,Context context,String CuID,String CeID,String Message ){
		this.CeID=CeID;
		this.CuID=CuID;
		this.Message=Message;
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
			map.put("Message", Message);
			
			
			String result=HttpUtils.post(context, map, 23);
			sendMessage(23, result);
		} catch (Exception e) {
			sendMessage(fail+23, e.getMessage());
			e.printStackTrace();
		}
	}
}
