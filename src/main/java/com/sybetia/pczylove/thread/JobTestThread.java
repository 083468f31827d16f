/*
 * Posts a user name, UID, job number and customer ID with the numeric request 32. The reply goes
 * to the handler as what 32, or the exception message as fail + 32.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class JobTestThread extends PublicTread {
	private Context context;
	private String username;
	private String UID;
	private String JobNum;
	private String CuID;

	public JobTestThread(Handler handler, Context context, String CuID,
			String JobNum, String UID, String username) {
		this.UID = UID;
		this.username = username;
		this.JobNum = JobNum;
		this.CuID = CuID;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The keys go out exactly as written, with username in lower case while the other keys
			// start in upper case.
			map.put("username", username);
			map.put("UID", UID);
			map.put("JobNum", JobNum);
			map.put("CusID", CuID);
			String s = HttpUtils.post(context, map, 32);
			sendMessage(32, s);
		} catch (Exception e) {
			sendMessage(fail + 32, e.getMessage());
			e.printStackTrace();
		}
	}
}
