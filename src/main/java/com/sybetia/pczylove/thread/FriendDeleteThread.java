/*
 * Posts a friend deletion for the given customer and friend ID. When i is 0, it also records in
 * the application singleton a row code derived from the list position. The reply goes to the
 * handler as what 110, and any failure as what 111 rather than a fail offset.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FriendDeleteThread extends PublicTread {
	private Context context;
	private String cookCode;
	private String cusID;
	private String friendId;
	/**
	 * position only feeds the deleted-row code, and i decides whether that code is written at all.
	 */
	private int position;
	private int i;

	public FriendDeleteThread(Handler handler, Context context,
			String cookCode, String cusID, String friendId, int position,int i) {
		this.context = context;
		this.handler = handler;
		this.cookCode = cookCode;
		this.cusID = cusID;
		this.friendId = friendId;
		this.position = position;
		this.i=i;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("CusID", cusID);
			map.put("friendID", friendId);
			String s = HttpUtils.post(context, map, "api/Friend/FriendDelete?");
			// The application's deleted-row code is touched only when i is 0. It is set to 0 and then
			// to position plus 110, so position 3 stores 113.
			if (i==0) {
				GSApplication.getInstance().setDeletedRowCode(0);
				GSApplication.getInstance().setDeletedRowCode(position + 110);
			}
			// If setting the row code throws, what 111 is sent even though the delete request has
			// already returned.
			sendMessage(110, s);
		} catch (Exception e) {
			sendMessage(111, e.getMessage());
			e.printStackTrace();
		}
	}
}
