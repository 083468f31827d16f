package com.sybetia.pczylove.thread;

import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

import java.net.URLEncoder;

/**
 * Fetches question categories for a test type with a GET request. It needs no Context, because
 * sendGet takes the full base URL plus a query string.
 */
public class PsychicTestThread extends PublicTread {
	private String cookCode;
	private String quType;

	public PsychicTestThread(Handler handler, String cookCode, String quType) {
		this.handler = handler;
		this.cookCode = cookCode;
		this.quType = quType;
	}

	@Override
	public void run() {
		super.run();
		try {
			// Both values are UTF-8 URL-encoded; for example cookCode "x&y" becomes "x%26y", so it
			// cannot split the query. A null value throws and is reported as fail + 13.
			String params = "CookCode=" + URLEncoder.encode(cookCode, "UTF-8") + "&quType=" + URLEncoder.encode(quType, "UTF-8");
			String url = Contents.BASE_URL + "api/Find/GetPsychtestQuestionCategory?";
			String result = HttpUtils.sendGet(url, params);
			sendMessage(13, result);
		} catch (Exception e) {
			sendMessage(fail + 13, e.getMessage());
			e.printStackTrace();
		}
	}
}
