/*
 * Posts QcID and CusID to HttpUtils endpoint selector 14 and reports the response with code 14, or
 * the exception message with fail plus 14. AllTestQuThread reports under the same 14 codes,
 * although it uses a GET on a different path.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AllQuThread extends PublicTread {
	
	private Context context;
	private String QcID;
	private String CuID;
	
	public AllQuThread(Handler handler,Context context,String QcID,String CuID ){
		this.QcID=QcID;
		this.CuID=CuID;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			Map<String, String> map=new HashMap<>();
			map.put("QcID", QcID);
			map.put("CusID", CuID);
			String loginresult=HttpUtils.post(context, map, 14);
			sendMessage(14, loginresult);
		} catch (Exception e) {
			sendMessage(fail+14, e.getMessage());
			e.printStackTrace();
		}
	}
}
