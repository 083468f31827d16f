/*
 * Turns a flat JSON-like object string into form fields, adds the cookie code and customer ID, and
 * posts them to the friend-condition save URL built from the base address. The reply goes to the
 * handler as what 44, and any failure as fail + 44.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FriendConditionSave extends PublicTread {
	private Context context;
	private String cookcode;
	private String custmer;
	private String cusID;

	public FriendConditionSave(Handler handler, Context context,
			String cookcode, String cusID,String custmer) {
		this.context = context;
		this.cookcode = cookcode;
		this.cusID = cusID;
		this.custmer = custmer;
		this.handler = handler;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		// The parsing is done by hand: the first and last characters are dropped and the rest is
		// split on commas, so {"Age":"25","City":"X"} yields the pieces "Age":"25" and "City":"X".
		// Blank pieces are skipped.
		String st[] = custmer.substring(1, custmer.length()-1).split(",");
		for (int i = 0; i < st.length; i++) {
			if (st[i].trim().length() == 0) continue;
			String[] nn = st[i].split(":");
			// Each key loses its surrounding quote characters. A value is unquoted only when it
			// begins with a quote, so "Age":25 stores 25.
			nn[0] = nn[0].substring(1,nn[0].length()-1);
			if (nn[1].startsWith("\"")) {
				nn[1] =nn[1].substring(1,nn[1].length()-1);
			}
			map.put(nn[0], nn[1]);
		}
		// These two entries are put after the parsed pairs, so they overwrite any CookCode or
		// CusID keys found in custmer.
		map.put("CookCode", cookcode);
		map.put("CusID", cusID);
		try {
			String strurl = Contents.BASE_URL + "api/Person/FriendConditionSave";
			String s = HttpUtils.dopost(strurl, null, map);
			sendMessage(44, s);
		} catch (Exception e) {
			sendMessage(fail + 44, e.getMessage());
			e.printStackTrace();
		}
	}

}
