/*
 * Submits a unit authentication. run posts CookCode, CusID, UnitID and Mobile to
 * api/Unit/UnitAuthen, without calling super.run. The reply goes to sendMessage as code 123; an
 * exception message goes as fail + 123.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class UnitAuthenThread extends PublicTread {
	private String cookCode;
	private String cusID;
	private String unitID;
	private String mobile;
	private Context context;
	/**
	 * Unlike most sibling threads, this constructor takes context and cookCode before the handler,
	 * so callers must keep this order.
	 */
	public UnitAuthenThread(Context context, String cookCode, Handler handler,
			String cusID, String unitID, String mobile) {
		this.cookCode=cookCode;
		this.context=context;
		this.handler=handler;
		this.cusID=cusID;
		this.unitID=unitID;
		this.mobile=mobile;
	}
   public void run() {
	   String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode",cookCode);
			map.put("CusID",cusID);
            map.put("UnitID",unitID);
            map.put("Mobile",mobile);
			s = HttpUtils.post(context, map,"api/Unit/UnitAuthen?");
			this.sendMessage(123, s);
		} catch (Exception e) {
			this.sendMessage(PublicTread.fail + 123, e.getMessage());
			e.printStackTrace();
		}
   }

}
