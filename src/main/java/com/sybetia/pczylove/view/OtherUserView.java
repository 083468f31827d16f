/*
 * Renders another user's profile as three sections of label/value rows: basic, detail and mate
 * criteria. Labels and lookup keys come from paired string-array resources. getItemValue finds
 * each key by searching the user, community, natural and criteria JSON objects in that order.
 * Coded education and income values become resource labels, and criteria ranges are formatted by
 * chInfo. getView builds everything once, with initView finding the three containers before
 * initValue fills them.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.Prints;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserView implements PublicViewInterface, OnClickListener {
	private Context context;
	private View view;
	private LinearLayout ll_basic, ll_detail, ll_mate;
	/**
	 * Each label array pairs by index with its key array. Every loop reads key[i] for each label
	 * index i, so a key array needs at least as many entries.
	 */
	private String mate_info[], basic_info[], detail_info[];
	private String mate_key[], basic_key[], detail_key[];
	private String cuid;
	private JSONObject user, natural, community, criteria;

	public OtherUserView(Context context, String cuid, JSONObject user,
			JSONObject natural, JSONObject community, JSONObject criteria) {
		this.context = context;
		this.cuid = cuid;
		this.user = user;
		this.natural = natural;
		this.community = community;
		this.criteria = criteria;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_other_user, null);
			initView();
			initValue();
		}

		return view;
	}

	@Override
	public void initView() {
		ll_basic = (LinearLayout) view.findViewById(R.id.ll_basic);
		ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
		ll_mate = (LinearLayout) view.findViewById(R.id.ll_mate);
	}

	@Override
	public void initValue() {

		// Loaded here on each call, but getView makes that call only once per instance.
		mate_info = context.getResources().getStringArray(
				R.array.mate_info_name);
		mate_key = context.getResources().getStringArray(R.array.mate_info_key);
		basic_info = context.getResources().getStringArray(
				R.array.basic_info_name);
		basic_key = context.getResources().getStringArray(R.array.basic_info_key);
		detail_info = context.getResources().getStringArray(
				R.array.detail_info_name);
		detail_key = context.getResources().getStringArray(
				R.array.detail_info_key);

		for (int i = 0; i < basic_info.length; i++) {
			View itemview = LayoutInflater.from(context).inflate(
					R.layout.item_data, null);
			TextView tv_name = (TextView) itemview.findViewById(R.id.tv_name);

			TextView tv_value = (TextView) itemview.findViewById(R.id.tv_value);

			tv_name.setText(basic_info[i]);
			String key = basic_key[i];
			String cm = "";
			// Only the row whose label equals the height label gets a unit, so "170" shows as
			// "170cm".
			if (basic_info[i].equals("身高")) {
				cm = "cm";
			}
			tv_value.setText(getItemValue(key) + cm);
			ll_basic.addView(itemview);
		}

		for (int i = 0; i < detail_info.length; i++) {
			View itemview = LayoutInflater.from(context).inflate(
					R.layout.item_data, null);
			TextView tv_name = (TextView) itemview.findViewById(R.id.tv_name);

			TextView tv_value = (TextView) itemview.findViewById(R.id.tv_value);

			tv_name.setText(detail_info[i]);
			String key = detail_key[i];
			String s = detail_info[i];

			tv_value.setText(getItemValue(key));

			// An empty WorkUnit shows the unverified text. Otherwise the value stays and a white
			// verified badge with red rounded corners is appended inside the row with a 5 px left
			// margin.
			if (key.equals("WorkUnit")) {

				if (TextUtils.isEmpty(getItemValue(key))) {
					tv_value.setText("未验证");
				} else {
					tv_value.setText(getItemValue(key));
					LinearLayout ll_item = (LinearLayout) itemview
							.findViewById(R.id.ll_item);
					LayoutParams parms = new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					parms.leftMargin = 5;
					TextView tv = new TextView(context);
					tv.setText("已验证");
					tv.setBackgroundResource(R.drawable.record_corner_round_red_3);
					Color color = new Color();
					tv.setTextColor(color.rgb(255, 255, 255));
					tv.setTextSize(15);
					tv.setPadding(10, 1, 10, 1);
					ll_item.addView(tv, parms);

				}
			}

			ll_detail.addView(itemview);
		}

		// Only the mate section is cleared before filling; the other two are appended to.
		ll_mate.removeAllViews();
		for (int i = 0; i < mate_info.length; i++) {
			View itemview = LayoutInflater.from(context).inflate(
					R.layout.item_data, null);
			TextView tv_name = (TextView) itemview.findViewById(R.id.tv_name);

			TextView tv_value = (TextView) itemview.findViewById(R.id.tv_value);

			tv_name.setText(mate_info[i]);
			String key = mate_key[i];
			String s = mate_info[i];
			tv_value.setText(getItemValue(key));
			ll_mate.addView(itemview);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void close() {

	}

	/**
	 * The first object holding the key wins, so a key present in both user and community returns
	 * the user's value. Returns "" when no object has the key or a JSONException occurs.
	 */
	private String getItemValue(String key) {

		Iterator<String> iter;
		try {
			iter = user.keys();
			while (iter.hasNext()) {
				String itemkey = iter.next();
				if (itemkey.equals(key)) {
					return user.getString(key);
				}
			}

			iter = community.keys();
			while (iter.hasNext()) {
				String itemkey = iter.next();
				if (itemkey.equals(key)) {
					// Education and income are stored as index strings, so "2" shows entry 2 of
					// the Education or Salary array. An empty value falls through and returns the
					// raw "".
					if (key.equals("Educationa")) {
						if (!TextUtils.isEmpty(community.getString(key)))
							return context.getResources().getStringArray(
									R.array.Education)[Integer
									.parseInt(community.getString(key))];
					} else if (key.equals("AnnualIncome")) {
						if (!TextUtils.isEmpty(community.getString(key)))
							return context.getResources().getStringArray(
									R.array.Salary)[Integer
									.parseInt(community.getString(key))];
					}

					return community.getString(key);
				}
			}

			iter = natural.keys();
			while (iter.hasNext()) {
				String itemkey = iter.next();
				if (itemkey.equals(key)) {
					return natural.getString(key);
				}
			}

			iter = criteria.keys();
			while (iter.hasNext()) {
				String itemkey = iter.next();

				if (itemkey.equals(key)) {
					// Criteria values are ranges or codes and are formatted by chInfo rather than
					// returned raw.
					return chInfo(criteria.getString(key), key);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	// Formats a range stored as "min#max"; 0 on a side means no bound
	private String chInfo(String value, String key) {
		String s;
		Prints.i("value===" + value + "   key===" + key);
		// Tolive is returned exactly as stored, even if it contains '#'.
		if (key.equals("Tolive")) {
			return value;
		} else if (TextUtils.isEmpty(value)) {
			return "";
		} else if (value.contains("#")) {
			
			// For ToAge, "20#30" gives the labels 20岁 and 30岁. Keys other than the four handled
			// ones leave both labels empty.
			int item1 = Integer.parseInt(value.split("#")[0]);
			int item2 = Integer.parseInt(value.split("#")[1]);
			String item1_str="",item2_str="";
			if (key.equals("ToEducation")) {
				String[] names = context.getResources().getStringArray(
						R.array.Edu);
				item1_str = names[item1];
				item2_str = names[item2];
			} else if (key.equals("ToAnnualIncome")) {
				String[] names = context.getResources().getStringArray(
						R.array.ToAnnualIncome);
				item1_str = names[item1];
				item2_str = names[item2];
			} else if (key.equals("ToAge")) {
				item1_str = item1 + "岁";
				item2_str = item2 + "岁";
			} else if (key.equals("ToHeight")) {
				item1_str = item1 + "cm";
				item2_str = item2 + "cm";
			}
			// With ToAge, "0#0" gives 不限, "0#30" gives 30岁以下, "20#0" gives 20岁以上 and "20#30" gives
			// 20岁-30岁. A negative minimum gives "".
			if (item1 == 0) {
				if (item2 == 0) {
					s = "不限";
					return s;
				}
				s = item2_str + "以下";
				return s;
			} else if (item1 > 0) {
				if (item2 == 0) {
					s = item1_str + "以上";
					return s;
				}
				s = item1_str + "-" + item2_str;
				return s;
			}
			return "";
		} else {
			return "";
		}

	}
}
