/*
 * Withdraws a unit authentication by posting the cook code, customer id, unit id and mobile number
 * to the cancel endpoint. The raw response is sent with code 130 whatever its ResultCode, so the
 * handler must inspect it. An exception's message goes out with fail + 130.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CancelUnitAuthenThread extends PublicTread {

	private String CookCode;
	private String CusId;
	private String UnitID;
	private String Mobile;
	private Context context;

	public CancelUnitAuthenThread(Handler handler, String cookCode,
			String cusId, String unitID, String mobile, Context context) {
		this.handler = handler;
		this.CookCode = cookCode;
		this.CusId = cusId;
		this.UnitID = unitID;
		this.Mobile = mobile;
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", CookCode);
			map.put("CusID", CusId);
			map.put("UnitID", UnitID);
			map.put("Mobile", Mobile);
			String s = HttpUtils.post(context, map,
					"api/Unit/CancelUnitAuthen?");
			sendMessage(130, s);
		} catch (Exception e) {
			sendMessage(fail + 130, e.getMessage());
			e.printStackTrace();
		}
	}

}
