/*
 * Shows a text field with two buttons. Whichever button is tapped hands the current text and a
 * type code to the ClickListener given at construction: 1 for the first button, 2 for the second.
 * It then closes the dialog. The views are looked up in onCreate, so the listener can fire only
 * after the dialog has been shown.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sybetia.pczylove.R;

/**
 * 输入框对话框，两个按钮分别回调类型1和2
 */
public class AbEditDialog extends Dialog{

	private Context context;
	private EditText edit;
	private Button frist_btn,two_btn;
	private ClickListener clickListener;

	public AbEditDialog(Context context,ClickListener mClickListener) {
		super(context, R.style.dialog);
		this.context = context;
		this.clickListener = mClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_edit_ab);
		initView();
		initValue();
	}
	private void initView() {
		edit = (EditText) findViewById(R.id.edit);
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
		
		frist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read at tap time, so an empty field is passed on as an empty string,
				// and only the type number tells the two buttons apart.
				clickListener.yesClick(edit.getText().toString(),1);
				AbEditDialog.this.dismiss();
				AbEditDialog.this.cancel();
			}
		});
		two_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.yesClick(edit.getText().toString(),2);
				AbEditDialog.this.dismiss();
				AbEditDialog.this.cancel();
			}
		});
	}

	private void initValue() {
		
	}
	
	
	
	public interface ClickListener {
		/** yes */
		void yesClick(String str,int type);
	}
	

}
