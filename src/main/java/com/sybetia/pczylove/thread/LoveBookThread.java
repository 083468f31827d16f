/*
 * Fetches one page of a guidance list with a GET request whose query string is built by hand. The
 * result goes to the handler as 69, and a failure goes as 70 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

import java.net.URLEncoder;

public class LoveBookThread extends PublicTread{
	private Context context;
	private String cookCode;
	private String pageIndex;
	private String param;
	public LoveBookThread(Handler handler, Context context, String cookCode,String pageIndex,String PageSize) {
        this.context = context;
        this.handler = handler;
        this.cookCode = cookCode;
        this.pageIndex = pageIndex;
	}
	@Override
	public void run() {
		super.run();		
		String url = null;
		try {
			// Encodes each value as UTF-8 and always asks for 5 items per page, whatever the
			// caller passes as PageSize.
			param = "code=" + URLEncoder.encode(cookCode, "UTF-8") + "&pageIndex=" +URLEncoder.encode(pageIndex, "UTF-8")+"&pageSize=5";
			url = Contents.BASE_URL + "api/Find/GetMarriageGuidanceList?";
			String result = HttpUtils.sendGet(url,param);
			sendMessage(69, result);
		} catch (Exception e) {
			sendMessage(70, e.getMessage());
			e.printStackTrace();
		}
	}

}
