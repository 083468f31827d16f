/*
 * Edits one profile value in a single-line box: the title comes from typename and the box starts
 * with the target view's text, capped at maxLength characters. The right button hands the box's
 * text, the target view and key to yesClick and closes; the left one only closes. The dialog never
 * writes to the target view itself.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sybetia.pczylove.R;

/**
 * 资料项单行编辑对话框
 */
public class EditPalDialog extends Dialog {
	private Context context;
	private String typename,key,value;
	private TextView title,textview;
	private EditText edit;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;
	private int maxLength;

	/**
	 * The edit starts with the target view's current text and takes at most maxLength characters.
	 */
	public EditPalDialog(Context context,String typename,String key,ClickListener mClickListener,TextView textview,int maxLength) {
		super(context, R.style.dialog);
		this.context = context;
		this.typename = typename;
		this.key = key;
		// Read at construction, so edits to the view made before the dialog is shown are not
		// picked up.
		this.value = textview.getText().toString();
		this.clickListener = mClickListener;
		this.textview = textview;
		this.maxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_edit_pal);
		initView();
		initValue();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		edit = (EditText) findViewById(R.id.edit);
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
		frist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditPalDialog.this.dismiss();
				EditPalDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the text as typed, empty or not; no check is made here.
				clickListener.yesClick(textview,edit.getText().toString(), key);
				EditPalDialog.this.dismiss();
				EditPalDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		title.setText(typename);
		// Set before setText because the filter also trims text set in code, so a longer starting
		// value is cut to maxLength.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		edit.setText(value);
		edit.setSelection(edit.getText().length());
	}

	public interface ClickListener {
		/** on */
		void yesClick(TextView text,String value,String key);

		/** off */
		void noClick();
	}

}
