/*
 * Fetches one marriage-guidance item by id with a GET request. It sends the raw response with code
 * 71, or an exception's message with code 72.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

public class DetailsActivityThread extends PublicTread {

	private Context context;
	private String id;

	public DetailsActivityThread(Handler handler, Context context, String id) {
		this.context = context;
		this.handler = handler;
		this.id = id;
	}

	@Override
	public void run() {

		super.run();
		try {
			// The id field itself is rewritten into a query pair, e.g. 42 becomes id=42, and is
			// then passed to sendGet as the query.
			id = "id" + "=" + id;
			String url = Contents.BASE_URL + "api/Find/GetSingleMarriageGuidance?";
			String s = HttpUtils.sendGet(url, id);

			sendMessage(71, s);
		} catch (Exception e) {
			sendMessage(72, e.getMessage());
			e.printStackTrace();
		}

	}

}
