/*
 * Submits feedback text with the customer id and cook code by calling dopost on the full URL built
 * from Contents.BASE_URL. It sends the raw response with code 35, or an exception's message with
 * fail + 35.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FeebackBodyThread  extends PublicTread{
	private  String cusID;//个人ID
	private  String cookCode;
	private String content;
	private Context context;

	public FeebackBodyThread(Handler mHandler, Context context, String cookCode,
			String CusID, String content) {
		this.cusID=CusID;
		this.cookCode=cookCode;
		this.content=content;
		this.handler=mHandler;
		this.context=context;
		
	}
	@Override
	public void run() {
		super.run();
		// The first map handed to dopost is null here; all the form fields travel in the second
		// map.
		HashMap<String, String> map=null;
		try {
			Map<String, String> map1=new HashMap<String, String>();
			map1.put("Content", content);
			map1.put("CusID", cusID);
			map1.put("CookCode", cookCode);
		String s = HttpUtils.dopost(Contents.BASE_URL + "api/Person/FeedBack", map, map1);
			sendMessage(35, s);
		} catch (Exception e) {
			sendMessage(fail + 35, e.getMessage());
			e.printStackTrace();
		}
	}

}
