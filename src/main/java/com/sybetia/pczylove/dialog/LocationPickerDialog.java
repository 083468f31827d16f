/*
 * Shows a three-column picker of province, city and district fed by CityData. Changes cascade: a
 * new province refills the cities and then the districts of the first city, and a new city refills
 * the districts, each column restarting at its first row. The right button passes all three
 * selected texts with key and the target view to yesClick; the left one only closes without
 * calling the listener.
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
 * 省市区三列选择对话框
 */
public class LocationPickerDialog extends Dialog {
	private Context context;
	private String typename,key;
	private TextView title,textview;
	private ScrollerNumberPicker pick_province;
	private ScrollerNumberPicker pick_city;
	private ScrollerNumberPicker pick_district;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;

	public LocationPickerDialog(Context context,String typename,String key,ClickListener mClickListener,TextView textview) {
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
		// The layout must hold the title, both buttons and the three pickers that initView looks
		// up.
		this.setContentView(R.layout.dialog_picker_loctation);
		initView();
		initValue();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
		pick_province = (ScrollerNumberPicker) findViewById(R.id.pick_province);
		pick_city = (ScrollerNumberPicker) findViewById(R.id.pick_city);
		pick_district = (ScrollerNumberPicker) findViewById(R.id.pick_district);
		frist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocationPickerDialog.this.dismiss();
				LocationPickerDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.yesClick(textview,pick_province.getSelectedText(),pick_city.getSelectedText(),
						pick_district.getSelectedText(), key);
				LocationPickerDialog.this.dismiss();
				LocationPickerDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		ArrayList<String> provinces = CityData.getProvinces(context);
		pick_province.setData(provinces);
		pick_province.setDefault(0);
		// An empty province list passes "" here, so the city column comes out empty and the
		// district column holds a single empty row.
		setCityPicker(provinces.isEmpty() ? "" : provinces.get(0));
		pick_province.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				setCityPicker(text);
			}
		});
		pick_city.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

			@Override
			public void selecting(int id, String text) {

			}

			@Override
			public void endSelect(int id, String text) {
				// Reads the province from its picker, not from a stored field, so it matches what
				// is shown.
				setDistrictPicker(pick_province.getSelectedText(), text);
			}
		});
	}

	/** 第二列换成所选省份的市，第三列随之换成第一个市的区县 */
	private void setCityPicker(String province) {
		ArrayList<String> cities = CityData.getCities(context, province);
		pick_city.setData(cities);
		pick_city.setDefault(0);
		// The first city is chosen here, so the districts follow it without waiting for a scroll.
		setDistrictPicker(province, cities.isEmpty() ? "" : cities.get(0));
	}

	/**
	 * 第三列换成所选市的区县。没有区县数据的市只有一个空行，回调的区县为""，
	 * 调用方拼接后只剩省市。
	 */
	private void setDistrictPicker(String province, String city) {
		ArrayList<String> districts = CityData.getDistricts(context, province, city);
		if (districts.isEmpty()) {
			// Only the district column gets this row; an empty city column stays empty.
			districts.add("");
		}
		pick_district.setData(districts);
		pick_district.setDefault(0);
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text,String province,String city,String district,String key);

		/** off */
		void noClick();
	}

}
