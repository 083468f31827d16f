/*
 * Requests one page of nearby recommendations with the cook code, user id, page index and page
 * size. Success is sent as 17, the same code as the daily recommendation thread, so one handler
 * branch can read both. An exception is sent as fail + 22.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class RecommendedNearbyThread extends PublicTread {
	private Context context;

	private String CuID;
	private String pageIndex;
	private String pageSize;
	private String mCookCode;
	/**
	 * Page index and size are passed through as strings without checks; for example "1" and "10"
	 * go out as PageIndex=1, PageSize=10.
	 */
	public RecommendedNearbyThread(Handler handler, Context context, String CuID,
			String CookCode, String pageIndex, String PageSize) {
		this.mCookCode = CookCode;
		this.CuID = CuID;
		this.context = context;
		this.handler = handler;
		this.pageIndex = pageIndex;
		this.pageSize = PageSize;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("CookCode", mCookCode);
			params.put("CusID", CuID);
			params.put("PageIndex", pageIndex);
			params.put("PageSize", pageSize);
			String s = HttpUtils.post(context, params, "api/Friend/RecommendedNearby?");
			sendMessage(17, s);
		} catch (Exception e) {
			sendMessage(fail + 22, e.getMessage());
			e.printStackTrace();
		}
	}
}
