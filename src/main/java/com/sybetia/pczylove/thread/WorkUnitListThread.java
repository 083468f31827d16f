/*
 * Posts an empty parameter map through HttpUtils with the argument 34 on a background thread. The
 * response is reported under handler code 34, or the exception message under fail + 34.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class WorkUnitListThread extends PublicTread {


	private Context context;

	public WorkUnitListThread(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
	}

	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			String result = HttpUtils.post(context,map, 34);
			sendMessage(34, result);
		} catch (Exception e) {
			sendMessage(fail + 34, e.getMessage());
			e.printStackTrace();
		}

	}
}
