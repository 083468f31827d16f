package com.sybetia.pczylove.thread;

import android.os.Handler;
import android.os.Message;

/**
 * Base of the request threads. A subclass sets handler, does its request in run() and reports
 * with sendMessage: the success code as what, or fail + that code on an error.
 */
public class PublicTread extends Thread {
	public static final int fail = 1000;

	protected Handler handler;

	public void sendMessage(int what, Object obj) {
		sendMessage(what, obj, 0);
	}

	public void sendMessage(int what, Object obj, int arg1) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
}
