/*
 * Uploads a new avatar. The constructor wraps the single PhotoBean in a list, and run posts it
 * with CusID and CookCode as form data to api/Person/UpdateAvatar. The reply goes to sendMessage
 * as code 54, unless it equals one fixed failure string; that string goes as fail + 54, as does
 * any exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.util.HttpFormData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateAvatarThread extends PublicTread {
	private ArrayList<PhotoBean> list  = new ArrayList<>();
	private String cookCode;
	private String cusID;

	/**
	 * The context argument is accepted but not kept; the upload below does not use it.
	 */
	public UpdateAvatarThread(Handler handler, Context context, String coodCode,String cusID, PhotoBean list) {
		super();
		this.handler = handler;
		this.cookCode=coodCode;
		this.cusID=cusID;
		this.list.add(list);
	}

	public void run() {
		super.run();
		String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CusID", cusID);
			map.put("CookCode", cookCode);
			s = HttpFormData.post(list, map, "api/Person/UpdateAvatar?");
			if (s.equals("上传失败")) {
				sendMessage(PublicTread.fail + 54, s);
			} else {
				sendMessage(54, s);
			}
		} catch (Exception e) {
			sendMessage(PublicTread.fail + 54, e.getMessage());
			e.printStackTrace();
		}
	}

}
