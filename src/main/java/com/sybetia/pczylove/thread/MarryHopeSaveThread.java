/*
 * Saves marriage-hope data. It unpacks a flat JSON object string into form fields, adds the cook
 * code and user id, posts them, and reports 46 with the response or fail + 46 with the exception
 * message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class MarryHopeSaveThread extends PublicTread {
	private Context context;
	private String cookCode;
	private String cusID;
	private String custmer;
	public MarryHopeSaveThread(Handler handler,Context context, String CusID, String CookCode,String cusmer) {
		this.context = context;
		this.cookCode = CookCode;
		this.cusID = CusID;
		this.handler = handler;
		this.custmer=cusmer;
	}

	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		
		// Splits a flat JSON-like object string into key/value pairs
		String [] st=custmer.length()<2 ? new String[0] : custmer.substring(1, custmer.length()-1).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
		for (int i = 0; i < st.length; i++) {
			// Splitting at the first colon only keeps colons inside the value. The key loses its
			// surrounding quotes, and so does a quoted value; an unquoted value such as 3 stays as
			// it is.
			String[] nn=st[i].split(":", 2);
			if (nn.length==2) {
				nn[0]=nn[0].substring(1, nn[0].length()-1);
				if (nn[1].startsWith("\"")) {
					nn[1]=nn[1].substring(1, nn[1].length()-1);
				}
				params.put(nn[0], nn[1]);
			}			
		}
		  
		// These are put after the parsed fields, so they replace any parsed keys with the same
		// names.
		params.put("CookCode", cookCode);
		params.put("CusID", cusID);

		try {
			String s = HttpUtils.post(context, params, "api/Person/MarryHopeSave?");

			sendMessage(46, s);
		} catch (Exception e) {
			sendMessage(fail + 46, e.getMessage());
			e.printStackTrace();
		}
	}
}
