/*
 * Posts a customer ID and a dynamic ID with the numeric request 12. The reply goes to the handler
 * as what 12, or the exception message as fail + 12.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class GoodDynamicThread extends PublicTread {
	private Context context;
	private String cuid;
	private String dcid;
	public GoodDynamicThread(Handler handler, Context context, String cuid,
			String dcid) {
		this.cuid=cuid;
		this.dcid=dcid;
		this.context=context;
		this.handler=handler;
	}
	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map=new HashMap<String, String>();
			map.put("CusID", cuid);
			map.put("DcID", dcid);
			// Here post receives the number 12 rather than a path string, with the keys CusID and
			// DcID.
			String s=HttpUtils.post(context, map,12);
			sendMessage(12, s);
		} catch (Exception e) {
			sendMessage(fail+12, e.getMessage());
			e.printStackTrace();
		}
	}
}
