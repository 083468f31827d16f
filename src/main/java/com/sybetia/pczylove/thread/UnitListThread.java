/*
 * Fetches one page of units. run posts CookCode, PageIndex and PageSize to api/Unit/UnitList and
 * passes the reply to sendMessage as code 120, or the exception message as fail + 120.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class UnitListThread extends PublicTread {
	private String cookCode;
	private Context context;
	private String pageIndex;
	private String pageSize;
	/**
	 * The paging values are strings and are posted exactly as given, with no range check, and
	 * handler comes second here, not first.
	 */
	public UnitListThread(String cookCode, Handler handler, String pageIndex,
			String pageSize, Context context) {
		this.cookCode=cookCode;
		this.handler=handler;
     this.pageIndex=pageIndex;
     this.pageSize=pageSize;
     this.context=context;
	}
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		String s;
		try {
			map.put("CookCode", cookCode);
			map.put("PageIndex", pageIndex);
			map.put("PageSize", pageSize);
			s=HttpUtils.post(context, map, "api/Unit/UnitList?");
			sendMessage(120, s);
		} catch (Exception e) {
			sendMessage(PublicTread.fail+120,e.getMessage());
			e.printStackTrace();
		}
		
	}
}
