/*
 * Single-column picker like the 不限 variant but without an extra first entry, so picker indexes
 * match the string-array resource directly. The constructor captures the target TextView's text
 * and fills defaults for empty height and education fields. onCreate inflates the layout and wires
 * cancel and confirm, then initValue loads the array named by key and preselects the matching
 * entry. Confirm returns the TextView, text, index and key to ClickListener.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.AddUserInfoActivity;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.view.ScrollerNumberPicker;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 按数组资源单选的对话框
 */
public class PickerPalDialog extends Dialog {
	private Context context;
	private String typename,key,value;
	private TextView title,textview;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;
	private ArrayList<String> lists = new ArrayList<String>();
	private ScrollerNumberPicker frist_picker;

	public PickerPalDialog(Context context,String typename,String key,ClickListener mClickListener,TextView textview) {
		super(context, R.style.dialog);
		this.context = context;
		this.typename = typename;
		this.key = key;
		this.value = textview.getText().toString();
		this.clickListener = mClickListener;
		this.textview = textview;
		// An empty High field takes its default from AddUserInfoActivity.SEX: true gives 170cm,
		// false gives 160cm. An empty Edu field defaults to 本科. Any other empty field matches
		// nothing and opens on index 0.
		if (TextUtils.isEmpty(value) && key.equals("High")) {
			if (AddUserInfoActivity.SEX) {
				value = "170cm";
			}else {
				value = "160cm";
			}
		}else if (TextUtils.isEmpty(value) && key.equals("Edu")) {
			value = "本科";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_picker_pal);
		initView();
		initValue();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
		frist_picker = (ScrollerNumberPicker) findViewById(R.id.frist_picker);
		
		frist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PickerPalDialog.this.dismiss();
				PickerPalDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.yesClick(textview,frist_picker.getSelectedText(), frist_picker.getSelected(), key);
				PickerPalDialog.this.dismiss();
				PickerPalDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		int i = 0;
		// Stature reads CuSex from the app's natural profile JSON to choose figure_m for 男 or
		// figure_w otherwise. On a JSONException, i stays 0 and nothing is loaded.
		if (key.equals("Stature")) {
			try {
				if (GSApplication.getInstance().getNatural().getString("CuSex").equals("男")) {
					// 按名称获取数组资源
					i = context.getResources().getIdentifier("figure_m", "array",
							context.getPackageName());
				}else {
					i = context.getResources().getIdentifier("figure_w", "array",
							context.getPackageName());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// 按名称获取数组资源
			i = context.getResources().getIdentifier(key, "array",
					context.getPackageName());
		}
		if (i > 0) {
			String[] keyvalue = context.getResources().getStringArray(i);
			lists.clear();
			int item = 0;
			// A single entry is parsed as start-end-suffix with end exclusive; each part must
			// exist and the first two must be integers, or parsing throws. For example, 150-200-cm
			// gives 150cm to 199cm, and a value of 170cm selects index 170-150 = 20.
			if (keyvalue.length == 1) {
				String[] itemstop = keyvalue[0].split("-");
				// 为区间选择
				int startitem = Integer.parseInt(itemstop[0]);
				int enditem = Integer.parseInt(itemstop[1]);
				for (int j = startitem; j < enditem; j++) {
					lists.add(j+itemstop[2]);
					if (value.equals(j+itemstop[2])) {
						item = j-startitem;
					}
				}
			}else {
				for (int j = 0; j < keyvalue.length; j++) {
					lists.add(keyvalue[j]);
					if (value.equals(keyvalue[j])) {
						item = j;
					}
				}
			}
			
			frist_picker.setData(lists);
			frist_picker.setDefault(item);
		}
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text, String selectedText, int selected,
				String key);

		/** off */
		void noClick();
	}

}
