/*
 * Submits test answers. It posts the user id, the cook code and an answer JSON string unchanged to
 * the save endpoint, then reports 15 with the response or fail + 15 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class QuAnswerThread extends PublicTread {
	private String cusId;
	private String cookCode;
	private String answerJson;
	private Context context;

	public QuAnswerThread(Handler handler, Context context, String cusId,
			String cookCode, String answerJson) {
		this.cusId = cusId;
		this.cookCode = cookCode;
		this.handler = handler;
		this.answerJson = answerJson;
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> params = new HashMap<String, String>();
			// The key is lower-case cusId here, unlike the CusID used by sibling threads.
			params.put("cusId", cusId);
			params.put("CookCode", cookCode);
			// The JSON string is passed as one form value and is not parsed on the client.
			params.put("answerJson", answerJson);
			
			String s = HttpUtils.post(context, params, "api/Find/SavePsychtest?");
			sendMessage(15, s);
		} catch (Exception e) {
			sendMessage(fail + 15, e.getMessage());
			e.printStackTrace();
		}
	}
}
