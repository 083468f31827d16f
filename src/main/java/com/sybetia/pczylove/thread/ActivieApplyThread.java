/*
 * Requests one page of the user's activity applications from api/Activity/ApplyList, sending
 * CookCode, CusID, pageIndex and pageSize. It reports the response with code 65, or the exception
 * message with 66. The paging values travel as the strings passed in, so the caller formats them.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivieApplyThread extends PublicTread {

	private Context context;
	private String cookCode;
	private String pageIndex;
	private String pageSize;
	private String cusID;

	/**
	 * cusID comes before pageIndex and pageSize here, unlike the field order.
	 */
	public ActivieApplyThread(Handler handler, Context context, String cookCode, String cusID, String pageIndex, String pageSize) {
		this.context = context;
		this.handler = handler;
		this.cookCode = cookCode;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.cusID = cusID;
	}

	@Override
	public void run() {
		super.run();
		try {

			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("CusID", cusID);
			map.put("pageIndex", pageIndex);
			map.put("pageSize", pageSize);

			String sss = HttpUtils.post(context, map, "api/Activity/ApplyList?");
			sendMessage(65, sss);

		} catch (Exception e) {
			sendMessage(66, e.getMessage());
			e.printStackTrace();

		}
	}
}
