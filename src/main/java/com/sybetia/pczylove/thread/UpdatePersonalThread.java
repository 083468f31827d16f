package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;

import java.util.HashMap;
import java.util.Map;

public class UpdatePersonalThread extends PublicTread {

	private String cuid,customer,CookCode;

	private Context context;

	public UpdatePersonalThread(Handler handler, Context context, String cuid, String CookCode, String customer) {
		this.cuid = cuid;
		this.context = context;
		this.customer = customer;
		this.handler = handler;
		this.CookCode = CookCode;

	}

	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			String[] tem;
			// customer is a flat JSON object: {"key":"value",...}
			String customers[] = customer.substring(1,customer.length()-1).split(",");
			for (int j=0 ; j<customers.length;j++){
				tem = customers[j].split(":");
				tem[0] = tem[0].substring(1,tem[0].length()-1);
				tem[1] = tem[1].substring(1, tem[1].length()-1);
				map.put(tem[0], tem[1]);
			}
			map.put("CusID", cuid);
			map.put("CookCode", CookCode);
			map.put("Plate", "");
			Prints.i(customer);
			String result = HttpUtils.post(context,map, "api/Person/RegBasicSave2?");
			sendMessage(6, result);
		} catch (Exception e) {
			sendMessage(fail + 6, e.getMessage());
			e.printStackTrace();
		}

	}
}
