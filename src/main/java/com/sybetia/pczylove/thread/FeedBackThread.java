/*
 * Submits feedback through HttpUtils.post with a relative path, sending the opinion as Content
 * along with the customer id and cook code. It reports with code 35, or fail + 35 on an exception.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedBackThread extends PublicTread {
	private String Opinion;
	private String CuID;
	private Context context;
	private String cookcode;

	public FeedBackThread(Handler handler, Context context,String cookcode,String CuID,
			String Opinion) {
		this.Opinion = Opinion;
		this.CuID = CuID;
		this.context = context;
		this.handler = handler;
		this.cookcode=cookcode;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Content", Opinion);
			map.put("CusID", CuID);
			map.put("CookCode",cookcode );
			// These are the same codes FeebackBodyThread uses, so one handler can serve either
			// thread.
			String s = HttpUtils.post(context, map, "api/Person/FeedBack");
			sendMessage(35, s);
		} catch (Exception e) {
			sendMessage(fail + 35, e.getMessage());
			e.printStackTrace();
		}
	}

}
