/*
 * Posts CusID and QuType to HttpUtils endpoint selector 13, reporting the response with code 13 or
 * the exception message with fail plus 13.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AllQuTypeThread extends PublicTread {
	
	private Context context;
	private String cuid;
	private String QuType;
	
	public AllQuTypeThread(Handler handler,Context context,String cuid,String QuType){
		this.cuid=cuid;
		this.QuType=QuType;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			
			
			Map<String, String> map=new HashMap<>();
			map.put("CusID", cuid);
			map.put("QuType", QuType);
			// classresult is the raw response text, which is passed on unparsed with code 13.
			String classresult=HttpUtils.post(context, map, 13);
			sendMessage(13, classresult);
		} catch (Exception e) {
			sendMessage(fail+13, e.getMessage());
			e.printStackTrace();
		}
	}
}
