/*
 * Posts the CeID and CusID values to HttpUtils endpoint selector 22 in run. It reports the server
 * response with code 22, or the exception message with fail plus 22.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AbInfoThread extends PublicTread {
	
	private Context context;
	private String CeID;
	private String CuID;

	
	/**
	 * Takes CuID before CeID, the reverse of the field order; handler is the field inherited from
	 * PublicTread.
	 */
	public AbInfoThread(Handler handler,Context context,String CuID,String CeID ){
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
			
			
			String result=HttpUtils.post(context, map, 22);
			sendMessage(22, result);
		} catch (Exception e) {
			sendMessage(fail+22, e.getMessage());
			e.printStackTrace();
		}
	}
}
