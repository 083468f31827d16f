/*
 * Posts the customer id and like type with request code 16 and passes the response to the handler
 * as message 16, or as fail + 16 with the exception message if anything throws. UserFragment reads
 * message 16 as the list of users who like the customer.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ListLoveThread extends PublicTread {
	private String CuID;
	private Context context;
	private int liketype;

	public ListLoveThread(Handler handler, Context context, String CuID,int liketype) {
		this.CuID = CuID;
		this.liketype=liketype;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("CusID", CuID);
			// liketype is sent as its decimal string; for example, 1 becomes "1".
			paramsMap.put("liketype", String.valueOf(liketype));
			String url = HttpUtils.post(context, paramsMap,16);
			sendMessage(16, url);
		} catch (Exception e) {
			sendMessage(fail+16, e.getMessage());
			e.printStackTrace();
		}
	}
}
