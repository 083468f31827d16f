/*
 * Requests one page of the activity list from api/Activity/ActivityList with CookCode, pageIndex
 * and pageSize. It reports the response with code 61, or the exception message with 62.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivieThread extends PublicTread {

	private Context context;
	private String cookCode;
	private String pageIndex;
	private String pageSize;

	public ActivieThread(Handler handler, Context context, String cookCode, String pageIndex, String pageSize) {
		this.context = context;
		this.handler = handler;
		this.cookCode = cookCode;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	@Override
	public void run() {
		super.run();
		try {

			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			System.out.println("pageIndex456 == " + pageIndex);
			map.put("pageIndex", pageIndex);
			map.put("pageSize", pageSize);
			// Math.random() lies in [0, 1), so random ranges from 0 to 99. For example, 0.437
			// gives 43.7, which the cast truncates to 43. It is sent as random_str, so repeated
			// requests for the same page usually carry different parameters.
			int random = (int) (Math.random() * 100);
			map.put("random_str", random + "");

			String sss = HttpUtils.post(context, map, "api/Activity/ActivityList?");
			sendMessage(61, sss);

		} catch (Exception e) {
			sendMessage(62, e.getMessage());
			e.printStackTrace();

		}
	}
}
