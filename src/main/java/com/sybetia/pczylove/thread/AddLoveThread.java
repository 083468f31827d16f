/*
 * Sends a friend request by posting CookCode, CusID, the target toId and a message to
 * api/Friend/AddFriend. It reports the response with code 1, or the exception message with code 2.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AddLoveThread extends PublicTread {
	private String mCookCode;
	private String CuID;
	private Context context;
	private String mToId;
	private String mMessage;

	/**
	 * CuID comes before CookCode in the arguments but after it in the request map.
	 */
	public AddLoveThread(Handler handler, Context context, String CuID, String CookCode, String toId, String message) {
		this.mCookCode = CookCode;
		this.CuID = CuID;
		this.context = context;
		this.mToId = toId;
		this.mMessage = message;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();

		try {
			Map<String, String> map = new HashMap<>();
			map.put("CookCode", mCookCode);
			map.put("CusID", CuID);
			map.put("toId", mToId);
			map.put("message", mMessage);
			// Despite its name, lovelist holds the raw AddFriend response string, which is
			// forwarded unparsed.
			String lovelist = HttpUtils.post(context, map, "api/Friend/AddFriend?");
			sendMessage(1, lovelist);
		} catch (Exception e) {
			sendMessage(2, e.getMessage());
			e.printStackTrace();
		}
		

	}
}
