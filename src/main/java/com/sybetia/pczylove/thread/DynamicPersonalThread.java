/*
 * Loads one page of a customer's dynamics. It posts the customer id, the cook code and the page
 * index and size strings as given, then sends the raw response with code 50.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DynamicPersonalThread  extends PublicTread {
	private  String cusID;//个人ID
	private  String cookCode;
	private Context context;
	private String mPageIndex;
	private String mPageSize;
	
	public DynamicPersonalThread(Handler handler,Context context,String cusId,String cookCOde,String mPageIndex,String mPageSize){
		this.cusID=cusId;
		this.cookCode=cookCOde;
		this.handler=handler;
		this.context=context;
		this.mPageIndex=mPageIndex;
		this.mPageSize=mPageSize;
	}
	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CusID", cusID);
		map.put("CookCode", cookCode);
		map.put("pageIndex", mPageIndex);
		map.put("pageSize", mPageSize);
		try {
			String s = HttpUtils.post(context, map,"api/Dynamic/DynamicPersonal22?");
			sendMessage(50, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
