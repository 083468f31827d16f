/*
 * Parses the region list from assets on first use and keeps it in a static field; the three public
 * lookups walk it by name. find and names always return an array or list, empty when a name or
 * child key is missing, so chained lookups need no null checks.
 */
package com.sybetia.pczylove.dialog;

import android.content.Context;

import com.sybetia.pczylove.util.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省市区数据，读自 assets/city.json：[{"name":省,"city":[{"name":市,"area":[区县...]}]}]。
 * 地区选择对话框共用；没有区县数据的市 "area" 省略。
 */
public class CityData {
	private static JSONArray provinces;

	/**
	 * synchronized so concurrent first callers parse only once; a failed read or parse returns an
	 * empty array without caching it, so the next call tries again.
	 */
	private static synchronized JSONArray load(Context context) {
		if (provinces == null) {
			try {
				provinces = new JSONArray(new String(HttpUtils.readAll(context.getAssets().open("city.json")), "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
				return new JSONArray();
			} catch (JSONException e) {
				e.printStackTrace();
				return new JSONArray();
			}
		}
		return provinces;
	}

	/** 所有省份 */
	public static ArrayList<String> getProvinces(Context context) {
		return names(load(context));
	}

	/** 省份下的市，省份不存在（如"不限"）时为空 */
	public static ArrayList<String> getCities(Context context, String province) {
		return names(find(load(context), province, "city"));
	}

	/** 市下的区县，没有数据时为空 */
	public static ArrayList<String> getDistricts(Context context, String province, String city) {
		JSONArray areas = find(find(load(context), province, "city"), city, "area");
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < areas.length(); i++) {
			list.add(areas.optString(i));
		}
		return list;
	}

	private static JSONArray find(JSONArray array, String name, String child) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// The first matching entry wins; an entry with no "name" reads as "" and so matches
			// only an empty name.
			if (item != null && item.optString("name").equals(name)) {
				JSONArray children = item.optJSONArray(child);
				return children == null ? new JSONArray() : children;
			}
		}
		return new JSONArray();
	}

	private static ArrayList<String> names(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects add nothing, so the list can be shorter than the array.
			if (item != null) {
				list.add(item.optString("name"));
			}
		}
		return list;
	}
}
