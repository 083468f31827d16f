/*
 * Publishes a text-only dynamic. run URL-encodes the content as UTF-8 and posts it with CusID and
 * CookCode to api/Dynamic/SaveDynamic. The reply goes to sendMessage as code 9; an exception
 * message goes as fail + 9.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SenddynamicThread extends PublicTread {
	private String cuid;
	private String cookcode;
	private String content;
	private String fileid;
	private Context context;
	public SenddynamicThread(Handler handler, Context context,String cookcode,String cuid,
			String content) {
		this.cuid=cuid;
		this.cookcode=cookcode;
		this.content=content;
		this.context=context;
		this.handler=handler;
	}

	public void run() {
		super.run();
		String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CusID", cuid);
			// The encoded text overwrites the content field, so running the same object twice
			// would encode it twice.
			content = URLEncoder.encode(content, "utf-8");
			map.put("Content", content);
			map.put("CookCode", cookcode);
			s=HttpUtils.post(context, map,"api/Dynamic/SaveDynamic?");
			sendMessage(9, s);
		} catch (Exception e) {
			this.sendMessage(PublicTread.fail + 9, e.getMessage());
			e.printStackTrace();
		}
	}
}
