/*
 * Builds a record from location, title, start and end dates, category and content for user CuID,
 * then posts it to HttpUtils endpoint selector 25. The response is reported with code 25 and an
 * exception message with fail plus 25. Dates and category travel as the strings given, and nothing
 * here parses or checks them.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AddAbThread extends PublicTread {
	
	private Context context;
	private String CuID;

	private String Location;
	private String Title;
	private String StartDate;
	private String EndDate;
	private String Category;
	private String CeContent;
	
	
	public AddAbThread(Handler handler,Context context,String CuID,String Location,
			String Title,String StartDate,String EndDate,String Category,String CeContent ){
		this.Location=Location;
		this.Title=Title;
		this.StartDate=StartDate;
		this.EndDate=EndDate;
		this.Category=Category;
		this.CuID=CuID;
		this.CeContent=CeContent;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public void run() {
		super.run();
		
		try {
			
			
			Map<String, String> map=new HashMap<>();
			// Location and Category are sent under the keys CeLocation and CeCategory, unlike
			// their field names. The other keys match their fields, apart from CuID, which is sent
			// as CusID.
			map.put("CeLocation", Location);
			map.put("Title", Title);
			map.put("StartDate", StartDate);
			map.put("EndDate", EndDate);
			map.put("CeCategory", Category);
			map.put("CeContent", CeContent);
			map.put("CusID", CuID);
			
			
			String result=HttpUtils.post(context, map, 25);
			sendMessage(25, result);
		} catch (Exception e) {
			sendMessage(fail+25, e.getMessage());
			e.printStackTrace();
		}
	}
}
