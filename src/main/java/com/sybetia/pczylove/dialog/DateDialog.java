/*
 * Shows a year, month and day picker. The constructor fixes the year range from this year and two
 * offsets. onCreate builds the year column in the offsets' order, months 01 to 12 and a day column
 * sized for the chosen year and month, starting on the target text's date when it parses. Ending a
 * scroll on the year or month column rebuilds the day column and keeps the day where the month
 * allows. The right button sends the year unpadded and the month and day as two digits, with key,
 * to yesClick.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.view.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 年月日三列日期选择对话框
 */
public class DateDialog extends Dialog {
	private Context context;
	private String typename,key;
	private TextView title,textview;
	private ScrollerNumberPicker pick_year;
	private ScrollerNumberPicker pick_month;
	private ScrollerNumberPicker pick_date;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;
	/**
	 * fristYear may be later than lastYear; the year list and its row indexes then count down.
	 */
	private int fristYear,lastYear;

	/**
	 * The years run from this year + fristOffset to this year + lastOffset, in that order: 0, 5 lists
	 * this year and the next five, -5, -65 lists from five years ago back to 65 years ago.
	 */
	public DateDialog(Context context,String typename,String key,ClickListener mClickListener,TextView textview,int fristOffset,int lastOffset) {
		super(context, R.style.dialog);
		this.context = context;
		this.typename = typename;
		this.key = key;
		this.clickListener = mClickListener;
		this.textview = textview;
		// Read once, so the range stays fixed for the dialog's life.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		this.fristYear = year + fristOffset;
		this.lastYear = year + lastOffset;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_date);
		initView();
		initValue();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
		pick_year = (ScrollerNumberPicker) findViewById(R.id.pick_year);
		pick_month = (ScrollerNumberPicker) findViewById(R.id.pick_month);
		pick_date = (ScrollerNumberPicker) findViewById(R.id.pick_date);
		frist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DateDialog.this.dismiss();
				DateDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.yesClick(textview,pick_year.getSelectedText(),pick_month.getSelectedText(),
						pick_date.getSelectedText(), key);
				DateDialog.this.dismiss();
				DateDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		// Starts on the target's yyyy-MM-dd text when it has one in range, otherwise on the first
		// year with today's month and day.
		Calendar calendar = Calendar.getInstance();
		int year = fristYear;
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		// E.g. "1990-05-20" gives three parts; an empty text gives one part, so the defaults stay.
		String[] value = textview.getText().toString().split("-");
		if (value.length == 3) {
			try {
				int y = Integer.parseInt(value[0].trim());
				int m = Integer.parseInt(value[1].trim());
				int d = Integer.parseInt(value[2].trim());
				// The day is only checked to be at least 1; setDatePicker caps it, so e.g.
				// "2001-02-31" starts on February 28.
				if (Math.min(fristYear, lastYear) <= y && y <= Math.max(fristYear, lastYear)
						&& m >= 1 && m <= 12 && d >= 1) {
					year = y;
					month = m;
					date = d;
				}
			} catch (NumberFormatException e) {
				// not a date: the defaults stay
			}
		}

		int step = lastYear >= fristYear ? 1 : -1;
		ArrayList<String> years = new ArrayList<String>();
		// Steps until it reaches lastYear, so both ends are included, e.g. 2020 down to 2015 gives
		// six years.
		for (int y = fristYear; ; y += step) {
			years.add(String.valueOf(y));
			if (y == lastYear) {
				break;
			}
		}
		ArrayList<String> months = new ArrayList<String>();
		for (int m = 1; m <= 12; m++) {
			months.add(judInt(m));
		}
		pick_year.setData(years);
		// Row index of the start year, e.g. fristYear 2020, step -1 and year 2010 give row 10.
		pick_year.setDefault((year - fristYear) * step);
		pick_month.setData(months);
		pick_month.setDefault(month - 1);
		// date - 1 because rows start at 0 for day 1.
		setDatePicker(year, month, date - 1);

		pick_year.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				// Passes the current day row so the day survives the change when the new month has
				// it.
				setDatePicker(Integer.parseInt(text), pick_month.getSelected() + 1, pick_date.getSelected());
			}
		});
		pick_month.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				// id is the month's row, so row 1 is February.
				setDatePicker(Integer.parseInt(pick_year.getSelectedText()), id + 1, pick_date.getSelected());
			}
		});
	}

	/**
	 * 按年月重建日列（28至31天），原来选中的日超出当月天数时选最后一天
	 */
	private void setDatePicker(int year, int month, int item) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops today's fields so only the given year, month and day 1 count;
		// getActualMaximum then gives 28 to 31, e.g. 29 for February 2024.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> dates = new ArrayList<String>();
		for (int d = 1; d <= max; d++) {
			dates.add(judInt(d));
		}
		pick_date.setData(dates);
		// Caps the old row at the month's last day, e.g. row 30 (the 31st) in February 2023
		// becomes row 27, the 28th; Math.max keeps it from going below row 0.
		pick_date.setDefault(Math.max(0, Math.min(item, max - 1)));
	}

	/** 月、日补足两位，如 3 为 "03" */
	private String judInt(int i) {
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text,String year,String month,String date,String key);

		/** off */
		void noClick();
	}

}
