/*
 * Publishes a dynamic with photos. run posts CusID, CookCode and the content as form data with the
 * photo list to api/Dynamic/SaveDynamic, the same path the text-only thread uses. The reply goes
 * to sendMessage as code 9; an exception message goes as fail + 9.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.util.HttpFormData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateDynamicThread extends PublicTread {
	private String cookCode;
	private String cusID;
	private String content;
	
	private ArrayList<PhotoBean> list;
	private Context context;

	public UpdateDynamicThread(Handler handler, Context context, String coodCode,
			String cusID,String content,ArrayList<PhotoBean> list) {
		super();
		this.handler = handler;
		this.context = context;
		this.cookCode=coodCode;
		this.cusID=cusID;
		this.content=content;
		this.list=list;
	}

	public void run() {
		super.run();
		String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CusID", cusID);
			map.put("CookCode", cookCode);
			// Unlike the text-only thread, the content is sent here without URL encoding.
			map.put("Content", content);
			s = HttpFormData.post(list, map, "api/Dynamic/SaveDynamic?");
			sendMessage(9, s);
		} catch (Exception e) {
			sendMessage(PublicTread.fail + 9, e.getMessage());
			e.printStackTrace();
		}
	}

}
