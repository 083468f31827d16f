/*
 * Submits a matchmaker entry with photos. One constructor takes the eight profile fields from a
 * ReportedSubmitItem, the other takes them as separate strings. run adds CookCode and CusID from
 * stored preferences and posts everything, with the photo list, as form data to
 * api/Matchmaker/Add. A reply with ResultCode 1000 is sent raw as code 1. Any other code, an
 * unparseable reply or any exception sends fail + 2 with a fixed failure text.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.model.ReportedSubmitItem;
import com.sybetia.pczylove.util.HttpFormData;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提交红娘信息的 线程
 * 
 */
public class SubmitMatchmakerThread extends PublicTread {
    /**
     * Both constructors overwrite all eight of these defaults, so the default values are never
     * posted.
     */
    private String mSex = "男";
	private String mBirthday ="1990-11-11";
	private String mHeight="178";
	private String mProvince="广东";
	private String mCity="深圳";
	private String mRegion="南山";
	private String mRelation="好友";
	private String mBrief="多金，帅气";
	
	private Context context;
	private SharedPreferencesHelper sharePrefrenceHelper;
	private ArrayList<PhotoBean> list;
	private ReportedSubmitItem mItem;

	public SubmitMatchmakerThread(Handler handler, Context context,ReportedSubmitItem item, ArrayList<PhotoBean> list) {
		super();
		this.handler = handler;
		this.context = context;
		this.sharePrefrenceHelper = SharedPreferencesHelper.getInstance(context);
		this.mItem = item;
		// A null item throws here, before list is stored.
		mSex = mItem.getmSex();		
		mBirthday = mItem.getmBirthday();
		mHeight = mItem.getmHeight();
		mProvince = mItem.getmProvince();
		mCity = mItem.getmCity();
		mRegion = mItem.getmRegion();
		mRelation = mItem.getmRelation();
		mBrief = mItem.getmBrief();
		this.list = list;
	}

	public SubmitMatchmakerThread(Handler handler, Context context,String Sex,
			String Birthday,String Height,String Province,String City,String Region,
			String Relation, String Brief,ArrayList<PhotoBean> list) {
		this.handler = handler;
		this.context = context;
		this.sharePrefrenceHelper = SharedPreferencesHelper.getInstance(context);;
		mSex = Sex;
		mBirthday = Birthday;
		mHeight = Height;
		mProvince = Province;
		mCity = City;
		mRegion = Region;
		mRelation = Relation;
		mBrief = Brief;
		this.list = list;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", sharePrefrenceHelper.getStringValue("CookCode"));
			map.put("CusID", sharePrefrenceHelper.getStringValue("CusID"));
			map.put("Sex", mSex);
			map.put("Birthday", mBirthday);
			// Height may arrive with a unit, for example "178cm"; the suffix is removed so the
			// server receives "178". A null height throws here and ends in the fail + 2 message.
			if (mHeight.contains("cm")) {
				mHeight = mHeight.replace("cm", "");
			}
			map.put("Height", mHeight);
			map.put("Province", mProvince);
			map.put("City", mCity);
			map.put("Region", mRegion);
			map.put("Relation", mRelation);
			map.put("Brief", mBrief);
			String url = "api/Matchmaker/Add?";
			String s = HttpFormData.post(list, map, url);
			Prints.i("zeus", "*****"+s.toString());
			JSONObject obj = new JSONObject(s);
			// Only ResultCode 1000 counts as success. Every other code is reported with the same
			// fixed text, not the server's message.
			if (obj.getInt("ResultCode")==1000) {
				sendMessage(1, s);
			}else {
				sendMessage(PublicTread.fail + 2,"提交信息失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendMessage(PublicTread.fail + 2,"提交信息失败");
		}
	
	}
	
}
