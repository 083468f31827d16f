/*
 * Reports a dynamic to the server. The constructor keeps the dynamic id, the reported id and a
 * SharedPreferencesHelper. run posts them to api/Dynamic/ReportDynamic with empty Content and
 * Type, logs the raw reply, and parses it to read ResultCode. Exceptions only print their stack
 * trace.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @描述：对动态举报的线程
 */
public class ReportDynamicThread extends PublicTread{

	private String dynamicId;
	private Context context;
	private SharedPreferencesHelper sharePrefrenceHelper;
	private String reportId;
	
	public ReportDynamicThread(Handler handler,Context context, String dynamicId,String beReportId) {
		super();
		this.handler = handler;
		this.context=context;
		this.dynamicId = dynamicId;
		this.reportId = beReportId;
		sharePrefrenceHelper = SharedPreferencesHelper.getInstance(context);
		
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			// CookCode and CusID are read from stored preferences when run executes, not when the
			// thread is built, so they reflect whatever is saved at that moment.
			map.put("CookCode", sharePrefrenceHelper.getStringValue("CookCode"));
			map.put("BeReportedID",reportId );
			map.put("Content", "");
			map.put("Type", "");
			map.put("DynamicID", dynamicId);
			map.put("CusID", sharePrefrenceHelper.getStringValue("CusID"));
			String s = HttpUtils.post(context,map,"api/Dynamic/ReportDynamic?");
			Prints.i("zeus", "*****"+s.toString());
			JSONObject obj = new JSONObject(s);
			obj.getInt("ResultCode");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
}
