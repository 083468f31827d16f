/*
 * Two-column range picker. Both columns start with 不限, followed by the entries of the string-array
 * resource named by key. After the first column settles, the second column is rebuilt to offer
 * only later entries. onCreate inflates the layout, wires the buttons and runs initValue, which
 * loads the list and attaches the first column's select listener. Confirm returns both texts and
 * both indexes with the key, and cancel just closes the dialog.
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
 * 双列区间选择对话框
 */
public class TwoPickerDialog extends Dialog {
	private Context context;
	private String typename,key;
	private TextView title,textview;
	private ScrollerNumberPicker frist_picker;
	private ScrollerNumberPicker two_picker;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;
	private ArrayList<String> lists = new ArrayList<String>();
	private String value;

	public TwoPickerDialog(Context context,String typename,String key,String value,ClickListener mClickListener,TextView textview) {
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
				TwoPickerDialog.this.dismiss();
				TwoPickerDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// twoPosition indexes the second column's current list, which after setTwoPicker
				// can be shorter than lists, so it does not map directly onto positions in lists.
				clickListener.yesClick(textview,frist_picker.getSelectedText(),two_picker.getSelectedText(), frist_picker.getSelected(), two_picker.getSelected(), key);
				TwoPickerDialog.this.dismiss();
				TwoPickerDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		int i = context.getResources().getIdentifier(key, "array",
				context.getPackageName());
		if (i > 0) {
			String[] keyvalue = context.getResources().getStringArray(i);
			lists.clear();
			lists.add("不限");
			// Both columns always open on index 0, which is 不限.
			int item = 0;
			
			// A one-entry array is read as start-end-suffix with end exclusive; for example,
			// 20-25-cm gives 20cm to 24cm after the leading 不限.
			if (keyvalue.length == 1) {
				String[] itemstop = keyvalue[0].split("-");
				// 为区间选择
				int startitem = Integer.parseInt(itemstop[0]);
				int enditem = Integer.parseInt(itemstop[1]);
				for (int j = startitem; j < enditem; j++) {
					lists.add(j+itemstop[2]);
				}
			}else {
				for (int j = 0; j < keyvalue.length; j++) {
					lists.add(keyvalue[j]);
				}
			}
			
			frist_picker.setData(lists);
			frist_picker.setDefault(item);
			two_picker.setData(lists);
			two_picker.setDefault(item);
			
			frist_picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
				
				@Override
				public void selecting(int id, String text) {
				
				}
				
				@Override
				public void endSelect(int id, String text) {
					// 设置two_picker
					setTwoPicker(id);
				}
			});
		}
	}
	
	private void setTwoPicker(int id) {
		ArrayList<String> twoS = new ArrayList<String>();
		twoS.add("不限");
		// Keeps 不限 at index 0 and copies the entries after the first column's position. For
		// example, lists [不限, 20cm, 21cm, 22cm] with id 1 gives [不限, 21cm, 22cm]. With id 0 the
		// second column gets the full list again, and choosing the last entry leaves only 不限.
		for (int i = id+1; i < lists.size(); i++) {
			twoS.add(lists.get(i));
		}
		two_picker.setData(twoS);
		two_picker.setDefault(0);
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text,String selectedText,String twoText, int selected, int twoPosition,
				String key);

		/** off */
		void noClick();
	}

}
