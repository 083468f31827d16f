/*
 * Runs a friend search. The constructor stores the paging values, the matchmaker flag and a flat
 * JSON criteria string. run turns that string into a second map and passes both maps to
 * HttpUtils.dopost at Contents.BASE_URL plus api/Friend/Search22. A successful reply is sent as
 * code 50.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchThread extends PublicTread {
	private String cookCode;
	private String PersonSearch;
	private String pageIndex;
	private String pageSize;
	private Context context;
	/**
	 * This default of "0" is overwritten by the constructor's argument, which is sent as
	 * IfMatchmaker.
	 */
	private String matchMakerStr="0";

	public SearchThread(Handler handler, Context context,String cookCode, String PersonSearch, String pageIndex,
			String pageSize,String matchMakerStr) {
		this.handler = handler;
		this.context = context;
		this.cookCode=cookCode;
		this.PersonSearch = PersonSearch;
		this.pageIndex=pageIndex;
		this.pageSize=pageSize;
		this.matchMakerStr=matchMakerStr;
	}

	@Override
	public void run() {
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("CookCode", cookCode);
		map1.put("pageIndex", pageIndex);
		map1.put("pageSize", pageSize);
		map1.put("IfMatchmaker", matchMakerStr);
		
		// PersonSearch is a flat JSON object string; split it into key/value pairs
		Map<String, String> map = new HashMap<String, String>();
		// Drops the first and last characters and splits on commas. For {"Age":"20","Sex":1} this
		// gives the pieces "Age":"20" and "Sex":1, which become Age=20 and Sex=1; unquoted values
		// are kept as they are. An empty string throws here, outside the try, so no message is
		// sent.
		String[] st = PersonSearch.substring(1, PersonSearch.length() - 1)
				.split(",");
		for (int i = 0; i < st.length; i++) {
			String[] nn = st[i].split(":");
			if (nn.length < 2) {
				continue;
			}
			nn[0] = nn[0].substring(1, nn[0].length() - 1);
			if (nn[1].startsWith("\"")) {
				nn[1] = nn[1].substring(1, nn[1].length() - 1);
			}
			map.put(nn[0], nn[1]);
		}
		// Parsing runs outside the try; entries without a colon are skipped. Only success sends 50;
		// a failed post is just printed.
		String s;
		try {
			s = HttpUtils.dopost(Contents.BASE_URL + "api/Friend/Search22?",
					map1,map);
			sendMessage(50, s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
