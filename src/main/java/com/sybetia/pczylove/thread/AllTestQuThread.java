/*
 * Fetches psych-test questions for one category with a GET to api/Find/GetPsychtestQuestion and
 * needs no Context. It reports the response with code 14, or the exception message with fail plus
 * 14.
 */
package com.sybetia.pczylove.thread;

import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

public class AllTestQuThread extends PublicTread {
	
	private String categoryId;
	private String cookCode;

	public AllTestQuThread(Handler handler, String categoryId, String cookCode){
		this.handler=handler;
		this.categoryId=categoryId;
		this.cookCode=cookCode;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			// Values are joined in as given, with no encoding in this method. For example,
			// cookCode "ab" and categoryId "3" give "CookCode=ab&categoryId=3".
			String parms="CookCode="+cookCode+"&categoryId="+categoryId;
			String url=Contents.BASE_URL + "api/Find/GetPsychtestQuestion?";
			String loginresult= HttpUtils.sendGet(url, parms);
			sendMessage(14, loginresult);
		} catch (Exception e) {
			sendMessage(fail+14, e.getMessage());
			e.printStackTrace();
		}
	}
}
