package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐页顶部的广告图：Data [{H5Url, ImagUrl}]，what 77。
 * The recommendation tab builds its list only when 77 arrives, so a failed request or a reply
 * without a Data array is still sent as 77, with no banners.
 */
public class RecommendedTopBannerThread extends PublicTread {

	private static final String NO_BANNER = "{\"Data\":[]}";

	private Context context;

	public RecommendedTopBannerThread(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		super.run();
		String s = NO_BANNER;
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The ids are read from the application singleton when the thread runs.
			map.put("CusID", GSApplication.getInstance().getCuid());
			map.put("CookCode", GSApplication.getInstance().getCookCode());
			String result = HttpUtils.post(context, map, "api/Friend/RecommendedTopBanner?");
			new JSONObject(result).getJSONArray("Data");
			s = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(77, s);
	}
}
