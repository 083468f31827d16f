/*
 * Shows three buttons that all route to one onClick, which calls the listener for the tapped
 * button and then closes. The dialog sets no cancel listener of its own, so closing it any other
 * way calls neither listener method.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sybetia.pczylove.R;

/**
 * 选图片来源：相册回调 yesClick(1)，拍照回调 yesClick(2)，取消回调 noClick()。
 */
public class PhotoDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Button btn_one, btn_two, btn_three;
	private ClickListener clickListener;

	public PhotoDialog(Context context, ClickListener mClickListener) {
		super(context, R.style.dialog);
		this.context = context;
		this.clickListener = mClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_photo);
		initView();
	}

	private void initView() {
		btn_one = (Button) findViewById(R.id.btn_one);
		btn_two = (Button) findViewById(R.id.btn_two);
		btn_three = (Button) findViewById(R.id.btn_three);
		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);
		btn_three.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Switches on the view id; a view other than the three buttons only closes the dialog.
		switch (v.getId()) {
		case R.id.btn_one:
			clickListener.yesClick(1);
			break;
		case R.id.btn_two:
			clickListener.yesClick(2);
			break;
		case R.id.btn_three:
			clickListener.noClick();
			break;
		default:
			break;
		}
		PhotoDialog.this.dismiss();
		// cancel() also runs any cancel listener a caller set on the dialog.
		PhotoDialog.this.cancel();
	}

	public interface ClickListener {
		/** 1: 相册，2: 拍照 */
		void yesClick(int item);

		/** 取消 */
		void noClick();
	}

}
