/*
 * Single-column picker whose first entry is always 不限, followed by a string-array resource chosen
 * by key, preselected to match the text currently in the target TextView. The constructor captures
 * that text, onCreate inflates the layout and wires the buttons, and initValue builds the list.
 * The confirm button hands the TextView, the chosen text, the chosen index and the key back to
 * ClickListener, while the cancel button only closes the dialog.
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
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.view.ScrollerNumberPicker;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 带"不限"选项的单列选择对话框
 */
public class BuxianDialog extends Dialog {
	private Context context;
	private String typename,key,value;
	private TextView title,textview;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;
	private ArrayList<String> lists = new ArrayList<String>();
	private ScrollerNumberPicker frist_picker;

	public BuxianDialog(Context context,String typename,String key,ClickListener mClickListener,TextView textview) {
		super(context, R.style.dialog);
		this.context = context;
		this.typename = typename;
		this.key = key;
		this.value = textview.getText().toString();
		this.clickListener = mClickListener;
		this.textview = textview;
		// With no text yet, the CnHeight key starts at 170cm, so the picker opens on that entry
		// rather than on 不限 at index 0.
		if (TextUtils.isEmpty(value) && key.equals("CnHeight")) {
			value = "170cm";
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
				BuxianDialog.this.dismiss();
				BuxianDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.yesClick(textview,frist_picker.getSelectedText(), frist_picker.getSelected(), key);
				BuxianDialog.this.dismiss();
				BuxianDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		int i = 0;
		// Stature uses a sex-specific array: figure_m when the CuSex field of the app's natural
		// profile JSON is 男, otherwise figure_w. A JSONException leaves i at 0 and the picker
		// empty.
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
		// getIdentifier returns 0 for a missing resource, so no list is built and the picker gets
		// no data.
		if (i > 0) {
			String[] keyvalue = context.getResources().getStringArray(i);
			lists.clear();
			lists.add("不限");
			int item = 0;
			// A one-element array is a range spec start-end-suffix with end excluded, and parsing
			// throws unless it has three parts with two integers. For example, 150-200-cm yields
			// 150cm to 199cm, and a value of 170cm gives item 170-150+1 = 21 because 不限 holds
			// index 0.
			if (keyvalue.length == 1) {
				String[] itemstop = keyvalue[0].split("-");
				// 为区间选择
				int startitem = Integer.parseInt(itemstop[0]);
				int enditem = Integer.parseInt(itemstop[1]);
				for (int j = startitem; j < enditem; j++) {
					lists.add(j+itemstop[2]);
					if (value.equals(j+itemstop[2])) {
						// 第0项为"不限"
						item = j-startitem+1;
					}
				}
			}else {
				for (int j = 0; j < keyvalue.length; j++) {
					lists.add(keyvalue[j]);
					if (value.equals(keyvalue[j])) {
						item = j+1;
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
