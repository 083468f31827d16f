/*
 * Fills a TextView with human-readable filter labels. Each label comes from a named string-array
 * resource, a numeric range, or a province and city pair. The first two methods build a list whose
 * index 0 is always "不限" (no limit), followed by the array's entries. A one-entry array of the
 * form "start-end-suffix" expands to start…end-1, each followed by the suffix. Callers pass
 * positions into that list, so an index past its end, or a missing resource that leaves the list
 * empty, throws IndexOutOfBoundsException.
 */
package com.sybetia.pczylove.util;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;

public class TextShow {
	public static void setText(Context context, TextView textview,
			int listitem, String arrayname) {

		String value = textview.getText().toString();
		// getIdentifier returns 0 when no array has this name, so the block below is skipped and
		// the list stays empty.
		int stringArrayId = context.getResources().getIdentifier(arrayname,
				"array", context.getPackageName());// 拿到strings中数组的id
		ArrayList<String> lists = new ArrayList<>();
		if (stringArrayId > 0) {
			// 通过id拿到Strings中的数组
			String[] keyvalue;
			keyvalue = context.getResources().getStringArray(stringArrayId);
			lists.clear();
			lists.add("不限");
			if (keyvalue.length == 1) {// 如果数组长度为1（即此数组存在等差数列）
				// For "20-25-x", parts are {"20","25","x"}, so entries "20x" to "24x" are added;
				// end is exclusive. The entry must have at least three parts.
				String[] parts = keyvalue[0].split("-");
				int startitem = Integer.parseInt(parts[0]);
				int enditem = Integer.parseInt(parts[1]);
				for (int j = startitem; j < enditem; j++) {
					lists.add(j + "" + parts[2]);
					if (value.equals(j + "" + parts[2])) {
					}
				}
			} else {
				for (int j = 0; j < keyvalue.length; j++) {
					lists.add(keyvalue[j]);
					if (value.equals(keyvalue[j])) {
					}
				}
			}
		}
		// For "Edu", positions from 3 upward are shifted down by one, so listitem 3 shows the
		// entry at index 2.
		if ((arrayname.equals("Edu") && (listitem >= 3)))
			listitem = listitem - 1;
		value = lists.get(listitem);
		textview.setText(value);
	}

	/**
	 * start and end of 0 mean "no bound". The result is shown as "不限", "X以下" (up to X), "X以上"
	 * (from X) or "X-Y".
	 */
	public static void setText(Context context, TextView textview, int start,
			int end, String arrayname) {

		String value = textview.getText().toString();
		int stringArrayId = context.getResources().getIdentifier(arrayname,
				"array", context.getPackageName());// 拿到strings中数组的id
		ArrayList<String> lists = new ArrayList<>();
		ArrayList<String> lists2 = new ArrayList<>();
		if (stringArrayId > 0) {
			// 通过id拿到Strings中的数组
			String[] keyvalue;
			keyvalue = context.getResources().getStringArray(stringArrayId);
			lists.clear();
			lists.add("不限");
			if (keyvalue.length == 1) {// 如果数组长度为1（即此数组存在等差数列）
				String str = keyvalue[0];
				String[] parts = str.split("-");
				int startitem = Integer.parseInt(parts[0]);
				int enditem = Integer.parseInt(parts[1]);
				for (int j = startitem; j < enditem; j++) {
					lists.add(j + "" + parts[2]);
					if (value.equals(j + "" + parts[2])) {
					}
				}
			} else {
				for (int j = 0; j < keyvalue.length; j++) {
					lists.add(keyvalue[j]);
					if (value.equals(keyvalue[j])) {
					}
				}
			}
			lists2.add("不限");
			for(int num =2;num<lists.size();num++){
				lists2.add(lists.get(num));
			}
		}
		String s = "";
		String e = "";
		// Ages map to list positions by subtracting 17, so age 18 picks index 1, the first entry
		// after "不限". start 18 and end 25 give lists.get(1) and lists.get(8).
		if (arrayname.equals("ToAge")) {
			if (start == 0 && end == 0) {
				s = lists.get(0);
				e = lists.get(0);
			} else if (start == 0 && end != 0) {
				s = lists.get(0);
				e = lists.get(end - 17);
			} else if (start != 0 && end == 0) {
				s = lists.get(start - 17);
				e = lists.get(0);
			} else {
				s = lists.get(start - 17);
				e = lists.get(end - 17);
			}
		} else {
			// Any other array name is treated as a height in centimetres. start 160 with end 0
			// gives "160cm" and "不限", which shows "160cm以上".
			if (start == 0 && end == 0) {
				s = "不限";
				e = "不限";
			} else if (start == 0 && end != 0) {
				s = "不限";
				e = end + "cm";
			} else if (start != 0 && end == 0) {
				s = start + "cm";
				e = "不限";
			} else {
				s = start + "cm";
				e = end + "cm";
			}
		}

		if (s.equals("不限")) {
			if (e.equals("不限")) {
				textview.setText("不限");
			} else {
				textview.setText(e + "以下");
			}
		} else {
			if (e.equals("不限")) {
				textview.setText(s + "以上");
			} else {
				textview.setText(s + "-" + e);
			}
		}
	}

	/**
	 * Either part equal to "不限" is dropped from the label. Both arguments must be non-null,
	 * because equals is called on them.
	 */
	public static void setText(Context context, TextView textview,
			String province, String city, String arrayname) {
		if (province.equals("不限")) {
			if (city.equals("不限")) {
				textview.setText("不限");
			} else {
				textview.setText(city);
			}
		} else {
			if (city.equals("不限")) {
				textview.setText(province);
			} else {
				textview.setText(province + city);
			}
		}

		// These checks run last, so a pair of "null" strings or a pair of "0" strings overrides
		// the label set above with an empty text.
		if (province.equals("null") && city.equals("null")) {
			textview.setText("");
		}

		if (province.equals("0") && city.equals("0")) {
			textview.setText("");
		}
	}
}
