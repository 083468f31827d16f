/*
 * Province-and-city picker that adds nothing of its own. Every constructor argument is passed
 * unchanged to CityDialog, which does all the work.
 */
package com.sybetia.pczylove.dialog;

import android.content.Context;
import android.widget.TextView;

/**
 * 地区（地域）选择对话框：省、市两列，与 CityDialog 相同（数据来自 CityData）
 */
public class RegionDialog extends CityDialog {

	public RegionDialog(Context context,String typename,String key,String value1,String value2,ClickListener mClickListener,TextView textview) {
		super(context, typename, key, value1, value2, mClickListener, textview);
	}
}
