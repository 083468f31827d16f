/*
 * Builds a search form of tappable condition rows and gathers the choices into one JSONObject that
 * is handed to SearchResultActivity. Rows come from two parallel string arrays of keys and display
 * names. All but the last nine rows are shown at once, and a toggle button adds or removes the
 * last nine. Tapping a row opens a dialog chosen by the row's key, and that dialog's listener
 * writes the result into the shared jsonObject and into the row's value label. Pressing the search
 * button adds the typed Id and the matchmaker choice, then sends the whole object as a string
 * extra named "json".
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.BuxianDialog;
import com.sybetia.pczylove.dialog.DateDialog;
import com.sybetia.pczylove.dialog.EditPalDialog;
import com.sybetia.pczylove.dialog.LocationPickerDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.dialog.TwoPickerBuxianDialog;
import com.sybetia.pczylove.dialog.TwoPickerDialog;
import com.sybetia.pczylove.util.MUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriend extends DefaultActivity {
	private AutoCompleteTextView mian_workunit;
	private ArrayList<String> lists = new ArrayList<String>();
	private InputMethodManager imm;
	private String[] listStrings;
	private Button but;
	/**
	 * True while the nine extra condition rows are on screen; the toggle button flips it after
	 * adding or removing them.
	 */
	private Boolean isClick = false;
	private LinearLayout ll_basic;
	/**
	 * Condition keys from search_info_key. Index i must match Search_info[i], and both arrays need
	 * at least nine entries because the rows are split at length - 9.
	 */
	private String[] detail_info;

	private String[] Search_info;
	/**
	 * Holds the nine extra rows in the order they were added, so deleteView can remove exactly
	 * those from ll_basic.
	 */
	private ArrayList<View> add_item = new ArrayList<View>();
	private EditText et_search;
	/**
	 * Search criteria shared by every dialog listener; a key stays set until it is overwritten or
	 * removed.
	 */
	private JSONObject jsonObject;
	/**
	 * Matchmaker filter sent with the search, "1" or "0"; it starts at "1" and then follows the
	 * radio group.
	 */
	private String ifMatchmaker = "1";
	private RadioGroup rg_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		jsonObject = new JSONObject();
		addTitleView();
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		ll_basic = (LinearLayout) findViewById(R.id.search_basic);
		tv_title.setText("搜索页");
		tv_title.setVisibility(View.VISIBLE);
		btn_two.setText("搜索");
		btn_two.setTextSize(17);
		btn_two.setBackground(null);
		btn_two.setVisibility(View.VISIBLE);
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		but = (Button) findViewById(R.id.search_but);
		et_search = (EditText) findViewById(R.id.et_searchID);
		rg_group = (RadioGroup) findViewById(R.id.rbs_rec);
		btn_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press alternates between adding and removing the extra rows; removing them
				// leaves any values they already put in jsonObject.
				if (isClick) {
					deleteView();
					but.setText("更多搜索条件");
					isClick = false;
				} else {
					addView1();
					but.setText("关闭搜索条件");
					isClick = true;
				}
			}
		});
		btn_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String st = et_search.getText().toString();
				try {
					// An empty box still puts Id as an empty string, so the key is always present
					// when the search is sent.
					if (!TextUtils.isEmpty(st)) {
						jsonObject.put("Id", st);
					} else {
						jsonObject.put("Id", "");
					}
					jsonObject.put("IfMatchmaker", ifMatchmaker);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(SearchFriend.this,
						SearchResultActivity.class);
				// The criteria travel as a JSON string; SearchResultActivity parses it back and
				// reads IfMatchmaker from it.
				intent.putExtra("json", jsonObject.toString());
				startActivity(intent);
			}
		});
		rg_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_yes, including -1 when the group is cleared, maps
				// to "0".
				if (checkedId == R.id.rb_yes) {
					ifMatchmaker = "1";
				} else {
					ifMatchmaker = "0";
				}
			}
		});

		detail_info = getResources().getStringArray(R.array.search_info_key);
		Search_info = getResources().getStringArray(R.array.search_info_name);
		// Runs after both arrays are loaded, since addView indexes into them.
		addView();
	}

	protected void deleteView() {
		int j = 0;
		// Walks nine positions to match the nine rows addView1 added, reading add_item by its own
		// counter j from 0; add_item is then emptied so the next addView1 starts fresh.
		for (int i = Search_info.length - 9; i < Search_info.length; i++) {
			View view = add_item.get(j);
			ll_basic.removeView(view);
			j++;
		}
		add_item.clear();
	}

	// The last nine entries are the optional extra search conditions
	protected void addView1() {
		// The key and name at the same index feed each row, and each new row is also kept in
		// add_item for deleteView.
		for (int i = Search_info.length - 9; i < Search_info.length; i++) {
			View itemview = LayoutInflater.from(this).inflate(
					R.layout.item_data, null);
			TextView tv_name = (TextView) itemview.findViewById(R.id.tv_name);
			TextView tv_value = (TextView) itemview.findViewById(R.id.tv_value);
			final String key = detail_info[i];
			final String type_name = Search_info[i];
			tv_name.setText(Search_info[i]);

			setViewOnClick(itemview, type_name, key, tv_value);
			add_item.add(itemview);
			ll_basic.addView(itemview);
		}
	}

	private void addView() {
		// Stops before the last nine entries, which are left to addView1; these base rows are not
		// tracked and stay for the activity's lifetime.
		for (int i = 0; i < Search_info.length - 9; i++) {
			View itemview = LayoutInflater.from(this).inflate(
					R.layout.item_data, null);
			final TextView tv_name = (TextView) itemview
					.findViewById(R.id.tv_name);
			TextView tv_value = (TextView) itemview.findViewById(R.id.tv_value);
			final String key = detail_info[i];
			final String type_name = Search_info[i];
			tv_name.setText(Search_info[i]);

			setViewOnClick(itemview, type_name, key, tv_value);
			ll_basic.addView(itemview);
		}
	}

	/**
	 * Routes a row tap to a dialog by key, giving each dialog the row's value TextView so its
	 * listener can label it. Keys that match no branch make the row do nothing.
	 */
	public void setViewOnClick(View view, final String name, final String key,
			final TextView textview) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (key.equals("Tolive") || key.equals("Hometown")) {
					// Tolive and Hometown share cityClickListener, which writes Province and City
					// whichever row was tapped, so the later pick replaces the earlier one.
					new TwoPickerBuxianDialog(SearchFriend.this, name, key,
							key, key, cityClickListener, textview).show();
				} else if (key.equals("Weight") || key.equals("ZodiacSign")
						|| key.equals("BloodType") || key.equals("Married")
						|| key.equals("Job") || key.equals("National")
						|| key.equals("Constellation") || key.equals("Post")
						|| key.equals("ChooseState") || key.equals("Salary")
						|| key.equals("House") || key.equals("HasCar")
						|| key.equals("Stars") || key.equals("Kid")
						|| key.equals("WorkArea") || key.equals("Stature")
						|| key.equals("Gender")
						|| key.equals("LivingCondition")) {
					// Answers go to clickListener, which converts the picked index or text per
					// key.
					new PickerPalDialog(SearchFriend.this, name, key,
							clickListener, textview).show();
				} else if (key.equals("Graduated") || key.equals("Faith")
						|| key.equals("Email")) {
					new EditPalDialog(SearchFriend.this, name, key,
							EditclickListener, textview, 20).show();
				} else if (key.equals("High") || key.equals("ToHeight")
						|| key.equals("ToEducation")
						|| key.equals("ToAnnualIncome") || key.equals("ToAge")) {
					// twoClickListener writes JSON only for ToAge and High; for the other keys
					// here it only sets the label.
					new TwoPickerDialog(SearchFriend.this, name, key, "",
							twoClickListener, textview).show();
				} else if (key.equals("Edu")) {
					// clickListen puts Edu as an int index, not as a string.
					new BuxianDialog(SearchFriend.this, name, key, clickListen,
							textview).show();
				} else if (key.equals("Provinces")) {
					// Province, city and district come back together and overwrite all three
					// location keys.
					new LocationPickerDialog(SearchFriend.this, name, key,
							regionClickListener, textview).show();
				}

			}

		});
	}

	private void hideSoftInput() {
		// 隐藏输入法
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				imm.hideSoftInputFromWindow(mian_workunit.getWindowToken(), 0);
			}
		});

	}

	private void popup() {
		listStrings = new String[lists.size()];
		for (int i = 0; i < lists.size(); i++) {
			String element = lists.get(i);
			listStrings[i] = element;
		}

	}

	/**
	 * Joins year, month and date with hyphens, so "1990", "05" and "12" give "1990-05-12". It then
	 * puts that string under the dialog's key and the MUtil.getAge result under CuAge.
	 */
	DateDialog.ClickListener dateClickListener = new DateDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String year, String month,
				String date, String key) {
			final String birthdate = new StringBuilder().append(year)
					.append("-").append(month).append("-").append(date)
					.toString();
			sendThread("CuAge", MUtil.getAge(birthdate));
			sendThread(key, birthdate);
			textview.setText(birthdate);
		}

		@Override
		public void noClick() {

		}
	};

	TwoPickerDialog.ClickListener twoClickListener = new TwoPickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org1, String org2,
				int pic1, int pic2, String key) {
			// org1 is the lower bound and org2 the upper, with 不限 meaning no bound. For example,
			// 不限 and 30 give 30以下, and 25 and 不限 give 25以上.
			if (org1.equals("不限")) {
				if (org2.equals("不限")) {
					textview.setText("不限");
				} else {
					textview.setText(org2 + "以下");
				}
			} else {
				if (org2.equals("不限")) {
					textview.setText(org1 + "以上");
				} else {
					textview.setText(org1 + "-" + org2);
				}
			}

			// Picker index 0 means no bound and is sent as 0. AgeFrom is 17 + pic1 and AgeTo is 17
			// + pic1 + pic2. For example, pic1 3 and pic2 2 give AgeFrom 20 and AgeTo 22, while
			// pic1 0 and pic2 5 give AgeTo 22 with AgeFrom 0.
			if (key.equals("ToAge")) {
				try {
					if (pic1 == 0 && pic2 == 0) {
						jsonObject.put("AgeFrom", 0);
						jsonObject.put("AgeTo", 0);
					} else if (pic1 == 0 && pic2 != 0) {
						jsonObject.put("AgeTo", 17 + pic2);
						jsonObject.put("AgeFrom", 0);
					} else if (pic1 != 0 && pic2 == 0) {
						jsonObject.put("AgeTo", 0);
						if (pic1 != 0) {
							jsonObject.put("AgeFrom", 17 + pic1);
						}
					} else {
						jsonObject.put("AgeFrom", 17 + pic1);
						jsonObject.put("AgeTo", 17 + pic2 + pic1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (key.equals("High")) {
				try {
					if (pic1 == 0 && pic2 == 0) {
						jsonObject.put("HighFromTo", 0);
						jsonObject.put("HighTo", 0);
					} else if (pic1 == 0 && pic2 != 0) {
						jsonObject.put("HighTo", 149 + pic2);
						jsonObject.put("HighFromTo", 0);
					} else if (pic1 != 0 && pic2 == 0) {
						jsonObject.put("HighTo", 0);
						jsonObject.put("HighFromTo", 149 + pic1);
					} else {
						jsonObject.put("HighFromTo", 149 + pic1);
						jsonObject.put("HighTo", 149 + pic2 + pic1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void noClick() {

		}
	};

	PickerPalDialog.ClickListener clickListener = new PickerPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org1, int item,
				String key) {
			textview.setText(org1);
			// Some keys send the picked index, some send the index plus one, and several are
			// renamed; for example, item 0 for Married is put as MarryType "1".
			if (key.equals("AnnualIncome") || key.equals("Educationa")
					|| key.equals("Job")) {
				sendThread(key, String.valueOf(item));
			} else if (key.equals("Salary")) {
				sendThread(key, String.valueOf(item + 1));
			} else if (key.equals("Married")) {
				sendThread("MarryType", String.valueOf(item + 1));
			} else if (key.equals("Constellation")) {
				sendThread("Xingzhuo", String.valueOf(item + 1));
			} else if (key.equals("BloodType")) {
				sendThread("Xuexing", String.valueOf(item + 1));
			} else if (key.equals("LivingCondition")) {
				sendThread("Housing", String.valueOf(item + 1));
			} else if (key.equals("Kid")) {
				sendThread("HasChild", String.valueOf(item + 1));
			} else if (key.equals("HasCar")) {
				sendThread("HasCar", String.valueOf(item + 1));
			} else {
				// Keys without a branch, such as Weight or Gender, send the shown text under their
				// own key.
				sendThread(key, org1);
			}
		}

		@Override
		public void noClick() {

		}
	};

	EditPalDialog.ClickListener EditclickListener = new EditPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org1, String key) {
			// For NickName a change broadcast is also sent with code 14 and the new text; every
			// key then gets the text as its label and as a string value.
			if (key.equals("NickName")) {
				Intent intent = new Intent("Intent_Action_View_Change");
				intent.putExtra("view_change", 14);
				intent.putExtra("view_change_msg", org1);
				sendBroadcast(intent);
			}
			textview.setText(org1);
			sendThread(key, org1);
		}

		@Override
		public void noClick() {

		}
	};

	TwoPickerBuxianDialog.ClickListener cityClickListener = new TwoPickerBuxianDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org1, String org2,
				String key) {

			// Province is put only when a province is picked, and City only when both are; a
			// province with 不限 for the city clears City and Region.
			// Choosing 不限 for the province puts nothing, so earlier Province and City values remain.
			if (org1.equals("不限")) {
				if (org2.equals("不限")) {
					textview.setText("不限");
				} else {
					textview.setText("area");
				}
			} else {
				if (org2.equals("不限")) {
					textview.setText(org1);
					try {
						jsonObject.put("Province", org1);
						jsonObject.remove("City");
						jsonObject.remove("Region");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					textview.setText(org1 + org2);
					try {
						jsonObject.put("Province", org1);
						jsonObject.put("City", org2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void noClick() {

		}
	};

	LocationPickerDialog.ClickListener regionClickListener = new LocationPickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String province, String city,
				String district, String key) {
			// The label is the three names joined with no separator.
			textview.setText(province + city + district);
			try {
				jsonObject.put("Province", province);
				jsonObject.put("City", city);
				jsonObject.put("Region", district);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {

		}
	};

	BuxianDialog.ClickListener clickListen = new BuxianDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String org1, int item,
				String key) {
			textview.setText(org1);
			try {
				// Values go in as int indexes, with Married renamed MarryType and Photo renamed
				// HasPhoto; any other key only changes the label.
				if (key.equals("Edu")) {
					jsonObject.put("Edu", item);
				} else if (key.equals("Married")) {
					jsonObject.put("MarryType", item);
				} else if (key.equals("Photo")) {
					jsonObject.put("HasPhoto", item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {

		}
	};

	/**
	 * Every string-valued criterion passes through here. put replaces any earlier value for the
	 * key, and a JSONException is only printed.
	 */
	public void sendThread(String key, String value) {
		try {
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
