/*
 * Posts the cookie code, customer ID and paging values to the friends-dynamic list endpoint, then
 * logs the reply. It sends the reply to the handler as what 1, and a thrown exception sends its
 * message as what 2.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;

import java.util.HashMap;
import java.util.Map;

public class GetFriendsDynamicList extends PublicTread {
	private Context context;
	/**
	 * Page index and size are kept as strings and passed to the request unchanged.
	 */
	private String mPageIndex;
	private String mPageSize;
	private String mCookCode;
	private String CuID;

	public GetFriendsDynamicList(Handler handler, Context context,
			String CuID, String CookCode, String PageIndex, String PageSize) {
		mCookCode=CookCode;
		this.CuID = CuID;
		this.context = context;
		this.mPageIndex=PageIndex;
		this.mPageSize=PageSize;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", mCookCode);
			map.put("CusID", CuID);
			map.put("PageIndex", mPageIndex);
			map.put("PageSize", mPageSize);
			String s = HttpUtils.post(context, map,
					"api/Dynamic/GetFriendsDynamicList?");
			// If post returns null, this line throws and the failure path sends what 2.
			Prints.i("zeus" + s.toString());
			sendMessage(1, s);
		} catch (Exception e) {
			sendMessage(2, e.getMessage());
			e.printStackTrace();
		}
	}
}
