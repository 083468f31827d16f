/*
 * Posts the customer ID and cookie code to the friend-condition query endpoint on a background
 * thread. The reply string goes to the handler under what code 43, and the exception message goes
 * under fail + 43 if the request throws.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FriendConditionGetThread extends PublicTread{
		private Context context;
		private String CookCode;
		private String cusID;
		public FriendConditionGetThread(Handler handler,Context context,String cookcode,String cusID){
			this.handler=handler;
			this.context=context;
			this.CookCode=cookcode;
			this.cusID=cusID;
		}
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("CusID", cusID);
			map.put("CookCode", CookCode);
			
			try {
				String s=HttpUtils.post(context, map,"api/Person/FriendConditionGet?");
				// Both branches send a String payload, so handlers tell success from failure only
				// by the what code.
				sendMessage(43, s);
			} catch (Exception e) {
				sendMessage(fail+43, e.getMessage());
				e.printStackTrace();
			}
		}
}
