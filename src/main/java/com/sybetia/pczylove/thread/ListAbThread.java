/*
 * Sends one list query built from the constructor's filter values through HttpUtils.post with
 * request code 21, then posts the returned string to the handler as message 21. Any exception is
 * reported instead as fail + 21 carrying the exception message, which a receiving handler can tell
 * apart by checking for codes above fail.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ListAbThread extends PublicTread {
	private String Paper;
	private String Location;
	private String Title;
	private String ActivityDate;
	private String Category;
	private String CuID;
	private Context context;

	public ListAbThread(Handler handler, Context context, String CuID,
			String Paper, String Location, String Title, String ActivityDate,
			String Category) {
		this.Paper = Paper;
		this.Location = Location;
		this.Title = Title;
		this.ActivityDate = ActivityDate;
		this.Category = Category;
		this.CuID = CuID;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("Paper", Paper);
			paramsMap.put("Location", Location);
			paramsMap.put("Title", Title);
			paramsMap.put("ActivityDate", ActivityDate);
			paramsMap.put("Category", Category);
			// The customer id goes out under the key "CusID", not "CuID".
			paramsMap.put("CusID", CuID);
			String url = HttpUtils.post(context, paramsMap, 21);
			sendMessage(21, url);
		} catch (Exception e) {
			sendMessage(fail + 21, e.getMessage());
			e.printStackTrace();
		}
	}
}
