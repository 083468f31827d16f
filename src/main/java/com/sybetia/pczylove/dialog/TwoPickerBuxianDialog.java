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
 * 省市两列选择对话框，两列第0项都是"不限"
 */
public class TwoPickerBuxianDialog extends Dialog {
	private Context context;
	private String typename,key;
	private TextView title,textview;
	private ScrollerNumberPicker frist_picker;
	private ScrollerNumberPicker two_picker;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;

	/**
	 * Callers pass the key again as value1 and value2; like TwoPickerDialog's value they are not
	 * stored, so both pickers start at row 0 (不限).
	 */
	public TwoPickerBuxianDialog(Context context,String typename,String key,String value1,String value2,ClickListener mClickListener,TextView textview) {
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
		this.setContentView(R.layout.dialog_two_picker);
		initView();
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
				TwoPickerBuxianDialog.this.dismiss();
				TwoPickerBuxianDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.yesClick(textview,frist_picker.getSelectedText(),two_picker.getSelectedText(), key);
				TwoPickerBuxianDialog.this.dismiss();
				TwoPickerBuxianDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		ArrayList<String> provinces = new ArrayList<String>();
		provinces.add("不限");
		provinces.addAll(CityData.getProvinces(context));
		frist_picker.setData(provinces);
		frist_picker.setDefault(0);
		setTwoPicker("不限");
		frist_picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				setTwoPicker(text);
			}
		});
	}

	/**
	 * 第二列换成"不限"加所选省份的市；省份为"不限"时只有"不限"
	 */
	private void setTwoPicker(String province) {
		ArrayList<String> cities = new ArrayList<String>();
		cities.add("不限");
		cities.addAll(CityData.getCities(context, province));
		two_picker.setData(cities);
		two_picker.setDefault(0);
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text,String province,String city,String key);

		/** off */
		void noClick();
	}

}
