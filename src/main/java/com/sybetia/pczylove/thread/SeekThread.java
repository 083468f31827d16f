/*
 * Posts a customer JSON string together with a Paper number and CusID, sent as jsonStr, Paper and
 * CusID. HttpUtils.post is called with the numeric type chosen by the caller instead of a path
 * string. The reply goes to sendMessage as code 38; an exception message goes as fail + 38.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;

import java.util.HashMap;
import java.util.Map;

public class SeekThread extends PublicTread {
	private String cuid;
	private String customer;
	private Context context;
	private int type;
	private int paper;
    public SeekThread(Handler handler, Context context, String cuid,
			String customer,int type,int paper) {
        this.cuid=cuid;
        this.context=context;
        this.customer=customer;
        this.handler=handler;
        this.type=type;
        this.paper=paper;
	}

	public void run() {
		super.run();
		String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Paper", String.valueOf(paper));
			map.put("CusID", cuid);
			 map.put("jsonStr", customer);

			 Prints.i(customer);
			s = HttpUtils.post(context, map,type);
			sendMessage(38, s);
		} catch (Exception e) {
			this.sendMessage(PublicTread.fail + 38, e.getMessage());
			e.printStackTrace();
		}
	}
}
