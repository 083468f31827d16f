package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;

public class BasicDataThread extends PublicTread {

	private String CookCode;
	private String CusID;
	private String PersonalBasic;
	private Context context;

	public BasicDataThread(Handler handler, Context context, String cuid,
			String Cookcode, String customer) {
		this.handler = handler;
		this.context = context;
		this.CusID = cuid;
		this.CookCode = Cookcode;
		this.PersonalBasic = customer;
	}

	@Override
	public void run() {
		try {
			HashMap<String, String> map = null;
			HashMap<String, String> map1 = new HashMap<String, String>();
			String vv = PersonalBasic.substring(1, PersonalBasic.length() - 1);
			String[] st=vv.split(",");
			for (int i = 0; i < st.length; i++) {
				String[] nn = st[i].split(":");
				nn[0] = nn[0].substring(1, nn[0].length()-1);
				if (nn[1].startsWith("\"")) {
					nn[1] = nn[1].substring(1, nn[1].length()-1);
				}
				map1.put(nn[0], nn[1]);
			}
			String s = HttpUtils.dopost(
					Contents.BASE_URL + "api/Person/PersonalBasicSave?", map,
					map1);
			sendMessage(40, s);
		} catch (Exception e) {
			sendMessage(fail + 5, e.getMessage());
			e.printStackTrace();
		}
	}

}
