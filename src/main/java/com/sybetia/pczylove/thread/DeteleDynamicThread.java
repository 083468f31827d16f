/*
 * Deletes a dynamic by posting the customer id and dynamic id. It sends the raw response with code
 * 11, or an exception's message with fail + 11.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class DeteleDynamicThread extends PublicTread {

	private String cuid;
	private String dcid;
	private Context context;

	public DeteleDynamicThread(Handler handler, Context context, String cuid,
			String dcid) {
		this.cuid = cuid;
		this.dcid = dcid;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CusID", cuid);
			map.put("DcID", dcid);

			// The int overload of post is given 11, the same number the success message uses,
			// instead of a path string.
			String s = HttpUtils.post(context, map,
					11);
			sendMessage(11, s);
		} catch (Exception e) {
			sendMessage(fail + 11, e.getMessage());
			e.printStackTrace();
		}
	}

}
