/*
 * Single-column picker over a list supplied by the caller. It preselects the entry equal to the
 * target TextView's current text and returns the chosen text and index through ClickListener on
 * confirm. The list passed in replaces the field's initial empty list, so the dialog works on the
 * caller's own list object. show is overridden so that an empty list never opens the dialog.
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
 * 从给定列表中单选的对话框
 */
public class OnePickerDialog extends Dialog {
	private Context context;
	private String typename,value;
	private TextView title,textview;
	private ScrollerNumberPicker frist_picker;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;
	private ArrayList<String> lists = new ArrayList<String>();

	public OnePickerDialog(Context context,String typename,ArrayList<String> lists,ClickListener mClickListener,TextView textview) {
		super(context, R.style.dialog);
		this.context = context;
		this.lists = lists;
		this.typename = typename;
		this.value = textview.getText().toString();
		this.clickListener = mClickListener;
		this.textview = textview;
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
				// Cancel closes the dialog without notifying the listener; noClick is not called
				// here.
				OnePickerDialog.this.dismiss();
				OnePickerDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index points into the supplied list directly, with no offset.
				clickListener.yesClick(textview,frist_picker.getSelectedText(), frist_picker.getSelected());
				OnePickerDialog.this.dismiss();
				OnePickerDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		if (lists.size() != 0) {
			int item = 0;
			// With no match, the first entry is preselected. If the text occurs more than once,
			// the last occurrence wins because the loop does not stop early.
			for (int i = 0; i < lists.size(); i++) {
				if (value.equals(lists.get(i))) {
					item = i;
				}
			}
			frist_picker.setData(lists);
			frist_picker.setDefault(item);
		}		
	}
	
	@Override
	public void show() {
		if (lists.size() != 0) {
			super.show();
		}
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text, String selectedText, int selected);

		/** off */
		void noClick();
	}

}
