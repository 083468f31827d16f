/*
 * Fetches one dynamic by its ID along with the stored cookie code, then checks the JSON
 * ResultCode. On success only the Data object, as a string, is sent to the handler under
 * GET_DYNAMIC_SUCCESS. Any other result code, or any exception while fetching or parsing, sends a
 * localized message under GET_DYNAMIC_FAIL.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通过动态id获取一条动态信息
 */
public class GetDynamicByIdThread extends PublicTread{
	/**
	 * Both outcomes carry a String, so the handler tells them apart only by these what codes.
	 */
	public static final int GET_DYNAMIC_SUCCESS = 200;
	public static final int GET_DYNAMIC_FAIL = 400;
	private Context context;
	private String dynamicId = "";
	private SharedPreferencesHelper sHelper;
	public GetDynamicByIdThread(Handler handler,Context context,String dynamicId){
		this.handler = handler;
		this.context = context;
		this.dynamicId = dynamicId;
		sHelper = SharedPreferencesHelper.getInstance(context);
	}
	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("DynamicID", dynamicId);
		// The cookie code comes from shared preferences at run time, not from the caller.
		map.put("CookCode", sHelper.getStringValue("CookCode"));
		String s;
		try {
			s = HttpUtils.get(context, map, "api/Dynamic/GetDynamicById?");
			JSONObject json = new JSONObject(s);
			int request_code = json.getInt("ResultCode");
			// Only 1000 counts as success; a reply with ResultCode 1001 sends the empty-data
			// string. A reply with no Data object throws and sends the failure string instead.
			if(request_code == 1000){
				JSONObject json_data = json.getJSONObject("Data");
				String dynamic = json_data.toString();
				sendMessage(GET_DYNAMIC_SUCCESS, dynamic);
			}else{
				s = context.getString(R.string.get_net_data_empty);
				sendMessage(GET_DYNAMIC_FAIL, s);
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = context.getString(R.string.get_net_data_fail);
			sendMessage(GET_DYNAMIC_FAIL, s);
		}
	}
}
