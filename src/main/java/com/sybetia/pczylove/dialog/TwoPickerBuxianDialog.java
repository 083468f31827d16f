package com.sybetia.pczylove.dialog;

import android.content.Context;
import android.widget.TextView;

import com.sybetia.pczylove.R;

import java.util.ArrayList;

/**
 * 省市两列选择对话框，两列第0项都是"不限"；其余同 CityDialog
 */
public class TwoPickerBuxianDialog extends CityDialog {

	/**
	 * Callers pass the key again as value1 and value2; like TwoPickerDialog's value they are not
	 * stored, so both pickers start at row 0 (不限).
	 */
	public TwoPickerBuxianDialog(Context context,String typename,String key,String value1,String value2,ClickListener mClickListener,TextView textview) {
		super(context, typename, key, value1, value2, mClickListener, textview);
	}

	@Override
	int layout() {
		return R.layout.dialog_two_picker;
	}

	/** "不限" first; a province of "不限" has no cities, so its second column is "不限" alone */
	@Override
	ArrayList<String> rows(ArrayList<String> names) {
		names.add(0, "不限");
		return names;
	}
}
