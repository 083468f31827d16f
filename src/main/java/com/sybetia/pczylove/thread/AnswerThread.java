/*
 * Posts CusID, QcID, ToType and answer to HttpUtils endpoint selector 15. It reports the response
 * with code 15, or the exception message with fail plus 15.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AnswerThread extends PublicTread {
	
	private Context context;
	private String CuID;
	private String QcID;
	private String answer;
	private String type;
	
	
	/**
	 * Arguments come CuID, QcID, answer, type, and the fields are assigned in a different order.
	 */
	public AnswerThread(Handler handler,Context context,String CuID,String QcID,String answer,String type ){
		this.CuID=CuID;
		this.QcID=QcID;
		this.type=type;
		this.answer=answer;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			
			
			Map<String, String> map=new HashMap<>();
			map.put("CusID", CuID);
			map.put("QcID", QcID);
			// The type argument is sent under the key ToType.
			map.put("ToType", type);
			map.put("answer", answer);
			
			
			String result=HttpUtils.post(context, map, 15);
			sendMessage(15, result);
		} catch (Exception e) {
			sendMessage(fail+15, e.getMessage());
			e.printStackTrace();
		}
	}
}
