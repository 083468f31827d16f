/*
 * Fetches the terms text on its own thread and posts the result to the handler: what 53 with the
 * reply on success, or fail + 53 (1053) with the exception message on any error.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;

/**
 * 用户条款。成功 what 53，obj 为返回的 json（Data 为条款内容，无内容时为 null）。
 */
public class RuleThread extends PublicTread {
	private Context context;

	public RuleThread(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		try {
			String s = HttpUtils.get(context, new HashMap<String, String>(), "api/Sys/GetRule?");
			sendMessage(53, s);
		} catch (Exception e) {
			sendMessage(fail + 53, e.getMessage());
			e.printStackTrace();
		}
	}
}
