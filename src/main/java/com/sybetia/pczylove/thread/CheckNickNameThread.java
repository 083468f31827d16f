/*
 * Checks a nickname with the server by posting it as NickName. The raw response is sent with code
 * 77.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;

import java.util.HashMap;
import java.util.Map;

public class CheckNickNameThread extends PublicTread {
	private String nickName;
	private Context context;

	public CheckNickNameThread(Handler handler, Context context,
			String nickName) {
		this.handler = handler;
		this.context = context;
		this.nickName = nickName;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("NickName", nickName);
			String s = HttpUtils.post(context, map, "api/Person/CheckNickName?");
			sendMessage(77, s);
		} catch (Exception e) {
			// On an exception only a log line and the stack trace are written; no message is sent,
			// so a caller waiting on code 77 receives nothing.
			if (e != null) {
				Prints.i("zeus", "e--" + e.toString());
			}
			e.printStackTrace();
		}
	}

}
