/*
 * Shows a two-column picker of provinces and their cities. onCreate sets the content from
 * layout(), finds the views, then fills the first column and the cities of its first row; ending a
 * scroll on the first column refills the second. layout() and rows() are package-private hooks
 * that a subclass in this package can override. The right button sends both selected texts with
 * key and the target view to yesClick; the left one only closes.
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

/**
 * 省市两列选择对话框
 */
public class CityDialog extends Dialog {
	private Context context;
	private String typename,key;
	private TextView title,textview;
	private ScrollerNumberPicker frist_picker;
	private ScrollerNumberPicker two_picker;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;

	/**
	 * Callers pass the key again or "" as value1 and value2; like TwoPickerDialog's value they are not
	 * stored, so the pickers start at the first province and its first city.
	 */
	public CityDialog(Context context,String typename,String key,String value1,String value2,ClickListener mClickListener,TextView textview) {
		super(context, R.style.dialog);
		this.context = context;
		this.typename = typename;
		this.key = key;
		this.clickListener = mClickListener;
		this.textview = textview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// layout() must supply every id that initView looks up (title, both buttons, both
		// pickers), or findViewById returns null.
		this.setContentView(layout());
		initView();
		// initValue uses the pickers, so it must run after initView.
		initValue();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
		frist_picker = (ScrollerNumberPicker) findViewById(R.id.frist_picker);
		two_picker = (ScrollerNumberPicker) findViewById(R.id.two_picker);
		frist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityDialog.this.dismiss();
				CityDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.yesClick(textview,frist_picker.getSelectedText(),two_picker.getSelectedText(), key);
				CityDialog.this.dismiss();
				CityDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		ArrayList<String> provinces = rows(CityData.getProvinces(context));
		frist_picker.setData(provinces);
		frist_picker.setDefault(0);
		// An empty province list (asset missing or unreadable) passes "" and so gives an empty
		// city column.
		setTwoPicker(provinces.isEmpty() ? "" : provinces.get(0));
		frist_picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				// An unknown name, such as an extra row added by rows(), yields an empty city
				// column.
				setTwoPicker(text);
			}
		});
	}

	/** 第二列换成所选省份的市 */
	private void setTwoPicker(String province) {
		two_picker.setData(rows(CityData.getCities(context, province)));
		// The city column restarts at its first row on every province change.
		two_picker.setDefault(0);
	}

	/** The layout shown (TwoPickerBuxianDialog shows its own). */
	int layout() {
		return R.layout.dialog_city;
	}

	/** A column's rows (TwoPickerBuxianDialog puts "不限" first). */
	ArrayList<String> rows(ArrayList<String> names) {
		return names;
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text,String province,String city,String key);

		/** off */
		void noClick();
	}

}
