/*
 * Fetches with GET one page of the authentication list for a unit and sends the reply to the
 * handler as what 76. If the request throws, the exception message is sent as fail + 76.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GetUnitAuthenList extends PublicTread {
	private Context context;
	private String mCookCode;
	private String unitID;
	private String pageIndex;
	public GetUnitAuthenList(Handler handler, Context context, String CookCode,String unitId,String pageIndex,String PageSize) {
		mCookCode=CookCode;
		this.context = context;
		this.handler = handler;
		this.pageIndex=pageIndex;
		this.unitID=unitId;
	}
	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", mCookCode);
			map.put("unitID", unitID);
			map.put("pageIndex", pageIndex);
			// Requests always ask for ten entries per page.
			map.put("pageSize", "10");
			String s = HttpUtils.get(context, map, "api/Unit/GetUnitAuthenList?");
			sendMessage(76, s);
		} catch (Exception e) {
			sendMessage(fail + 76, e.getMessage());
			e.printStackTrace();
		}
	}
}
