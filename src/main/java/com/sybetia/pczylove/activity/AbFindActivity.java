/*
 * Lets the user choose a place, a time range and an activity type, then broadcasts the choices as
 * one "#"-joined string and closes. The three fields are pre-filled from the incoming
 * "view_change_msg" extra when it contains "#", in the same place#date#type order that the find
 * button writes. Tapping a row opens a picker dialog, and that dialog's listener writes the choice
 * into the row's TextView. The time listener also stores a computed end date in `dates`, and the
 * broadcast sends that value, not the time label.
 */
package com.sybetia.pczylove.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.LocationPickerDialog;
import com.sybetia.pczylove.dialog.OnePickerDialog;
import com.sybetia.pczylove.util.GSApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 活动查找
 * 
 *
 */
public class AbFindActivity extends DefaultActivity {
	private TextView tv_time, tv_nation, tv_type;
	private LinearLayout ll_nation, ll_time, ll_type;
	private Button btn_find;
	/**
	 * Filled from array_time_filter; the index the user picks here is the item that
	 * dateClickListener turns into a day offset.
	 */
	ArrayList<String> listRecentDate = new ArrayList<String>();
	/**
	 * Starts with "全部" so index 0 is the all option; on find that label is stripped out, which
	 * sends an empty type.
	 */
	ArrayList<String> listabtype = new ArrayList<String>();
	/**
	 * Empty means no time filter; only initValue and dateClickListener change it.
	 */
	private String dates = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_ab);
		GSApplication.getInstance().addActivity(this);
		addTitleView();
		setTopAll(R.drawable.image_back, R.string.select_ab, 0);
		initView();
		initValue();
	}

	private void initView() {
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		tv_type = (TextView) findViewById(R.id.tv_type);
		ll_nation = (LinearLayout) findViewById(R.id.ll_nation);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		btn_find = (Button) findViewById(R.id.btn_find);
	}

	private void initValue() {

		String findmsg = getIntent().getStringExtra("view_change_msg");
		// Parts 0, 1 and 2 are read as place, date and type, matching the order btn_find writes.
		if (findmsg.contains("#")) {
			tv_nation.setText(findmsg.split("#")[0]);
			tv_time.setText(findmsg.split("#")[1]);
			// The date part also goes into dates, so finding again without touching the time
			// picker resends the same date.
			dates = findmsg.split("#")[1];
			tv_type.setText(findmsg.split("#")[2]);
		}

		String[] arrays = getResources().getStringArray(R.array.array_time_filter);
		for (String str : arrays) {
			listRecentDate.add(str);
		}

		String[] typearrays = getResources().getStringArray(R.array.abtype);
		listabtype.add("全部");
		for (String str : typearrays) {
			listabtype.add(str);
		}

		// All four rows route to this activity's onClick, which dispatches on the view id.
		ll_nation.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		btn_find.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_nation:
			new LocationPickerDialog(this, "活动地点", "aaaa", mClickListener, tv_nation).show();
			break;
		case R.id.ll_type:
			new OnePickerDialog(this, "同城类型", listabtype, typeClickListener, tv_type).show();
			break;
		case R.id.ll_time:
			new OnePickerDialog(this, "活动时间", listRecentDate, dateClickListener, tv_time).show();
			break;
		case R.id.btn_find:
			Intent intent = new Intent("Intent_Action_View_Change");
			intent.putExtra("view_change", 11);
			// The message is place#dates#type#a, with "全部" removed from both labels; choosing all
			// everywhere with no date gives "###a".
			intent.putExtra("view_change_msg", tv_nation.getText().toString().replace("全部", "") + "#" + dates + "#" + tv_type.getText().toString().replace("全部", "") + "#a");
			sendBroadcast(intent);
			finish();
			break;
		}
	}

	/**
	 * An empty label opens the picker at today, otherwise the label is parsed as yyyy-MM-dd; the
	 * chosen date is written back zero-padded, with the picker's 0-based month shifted by one.
	 */
	private void setDateDialog(final TextView tv) {
		String time = tv.getText().toString();
		Date date = null;
		try {
			if (TextUtils.isEmpty(time)) {
				date = new Date();
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				date = sdf.parse(time);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Date.getYear counts from 1900, so 1900 is added back; getMonth stays 0-based because
		// DatePickerDialog expects that.
		int mYear = date.getYear() + 1900;
		int mMonth = date.getMonth();
		int mDay = date.getDate();
		
		new DatePickerDialog(AbFindActivity.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				tv.setText(year + "-" + judInt((monthOfYear + 1)) + "-" + judInt(dayOfMonth));
			}
		}, mYear, mMonth, mDay).show();
	}

	/**
	 * Pads to two digits: 7 becomes "07", 12 stays "12".
	 */
	private String judInt(int i) {
		if (i < 10) {
			return "0" + String.valueOf(i);
		}
		return String.valueOf(i);
	}

	/**
	 * Same padding for a numeric string, so "7" becomes "07"; a non-numeric string makes parseInt
	 * throw NumberFormatException.
	 */
	private String judInt(String s) {
		int i = Integer.parseInt(s);
		if (i < 10) {
			return "0" + String.valueOf(i);
		}
		return String.valueOf(i);
	}

	LocationPickerDialog.ClickListener mClickListener = new LocationPickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String province, String city, String district, String key) {
			// The three parts are joined with no separator, and this text is what btn_find sends
			// as the place.
			tv_nation.setText(province + city + district);
		}

		@Override
		public void noClick() {

		}
	};

	OnePickerDialog.ClickListener typeClickListener = new OnePickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org, int item) {
			textview.setText(org);
		}

		@Override
		public void noClick() {

		}
	};

	/**
	 * Maps the picked index to an end date counted from now: 1 adds 1 day, 2 adds 3, 3 adds 7, 4
	 * adds 30, and any other index keeps today.
	 */
	OnePickerDialog.ClickListener dateClickListener = new OnePickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org, int item) {
			Calendar cale = Calendar.getInstance();// 获取日历对象
			switch (item) {
			case 1:
				cale.add(Calendar.DATE, 1);// 近日
				break;
			case 2:
				cale.add(Calendar.DATE, 3);// 近3天
				break;
			case 3:
				cale.add(Calendar.DATE, 7);// 近一周
				break;
			case 4:
				cale.add(Calendar.DATE, 30);// 近一月
				break;
			}

			int year = cale.get(Calendar.YEAR);// 获取年份
			// Calendar.MONTH is 0-based, so one is added; month and day are appended unpadded, so
			// the third month and fifth day give "-3-5".
			int month = cale.get(Calendar.MONTH) + 1;// 获取月份
			int day = cale.get(Calendar.DATE);// 获取日
			StringBuilder sb = new StringBuilder();
			sb.append(year);
			sb.append("-");
			sb.append(month);
			sb.append("-");
			sb.append(day);
			// Index 0 clears dates so no time filter is sent, even though a date string was built.
			if (item == 0) {
				dates = "";
			} else {
				dates = sb.toString();
			}

			// The label shows the chosen option text, while dates holds the computed date.
			textview.setText(org);
		}

		@Override
		public void noClick() {

		}
	};
}
