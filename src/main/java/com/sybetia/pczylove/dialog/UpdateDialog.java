/*
 * Shows a themed dialog with a message and one or two buttons, and reports the user's choice to a
 * ClickListener. The constructor only stores the texts; onCreate inflates the layout, finds the
 * views and then applies the texts and listeners, so the texts take effect when the dialog is
 * first created. Either button notifies the listener and then closes the dialog.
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

public class UpdateDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String content, btnText1, btnText2;
	private Button btn_positive;
	private Button btn_negative;
	private TextView tv_content;
	private ClickListener clickListener;

	public UpdateDialog(Context context, ClickListener mClickListener, String content, String btnText1, String btnText2) {
		super(context, R.style.dialog);
		this.context = context;
		this.clickListener = mClickListener;
		this.content = content;
		this.btnText1 = btnText1;
		this.btnText2 = btnText2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_dialog);
		initView();
		initValue();
	}

	private void initView() {
		btn_positive = (Button) findViewById(R.id.btn_positive);
		btn_negative = (Button) findViewById(R.id.btn_negative);
		tv_content = (TextView) findViewById(R.id.tv_dilog_content);
	}

	private void initValue() {
		btn_negative.setOnClickListener(this);
		btn_positive.setOnClickListener(this);
		tv_content.setText(content);
		btn_positive.setText(btnText1);
		// An empty or null second label hides the negative button, which leaves a single-button
		// dialog.
		if (TextUtils.isEmpty(btnText2)) {
			btn_negative.setVisibility(View.GONE);
		} else {
			btn_negative.setText(btnText2);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positive:
			// The positive callback always receives tag 1.
			clickListener.yesClick(1);
			break;
		case R.id.btn_negative:
			clickListener.noClick();
			break;
		default:
			break;
		}
		// Runs for every click this listener receives, after any callback, so the dialog closes
		// whichever button was pressed.
		dismiss();
		cancel();
	}

	public interface ClickListener {
		void yesClick(int tag);

		void noClick();
	}

}
