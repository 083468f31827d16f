/*
 * Posts the friend's and the caller's customer IDs with the numeric request 33. The reply goes to
 * the handler as what 33, or the exception message as fail + 33.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FriendsThread extends PublicTread{
	private Context context;
	private String FriendCuID;
	private String CuID;
	
	public FriendsThread(Handler handler, Context context, String CuID,
			String FriendCuID) {
		this.FriendCuID=FriendCuID;
		this.CuID=CuID;
		this.context=context;
		this.handler=handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map=new HashMap<String, String>();
			map.put("FriendCuID", FriendCuID);
			map.put("CusID", CuID);
			// Here post receives the integer 33 rather than a path string, and the same value tags
			// the success message.
			String s=HttpUtils.post(context, map,33);
			sendMessage(33, s);
		} catch (Exception e) {
			sendMessage(fail+33, e.getMessage());
			e.printStackTrace();
		}
	}
}
