/*
 * Shows a reminder text with one or two buttons and reports which one was tapped. onClick itself
 * ends with cancel(), so the cancel listener set in the constructor fires for button taps too. The
 * clicked flag, set at the start of onClick, is how that listener tells a tap from a close by back
 * key or outside tap.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.R;

/**
 * 提醒对话框：一段提示加两个按钮。按钮一回调 yesClick(1)，按钮二回调 yesClick(2)；
 * 按钮二文字为空时只有按钮一。没点按钮就关掉（返回键、点外面）时回调 noClick()。
 */
public class QaPeopleRemDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String content, btnText1, btnText2;
	private TextView tv_remind;
	private Button frist_btn, two_btn;
	private ClickListener clickListener;
	/**
	 * Stays true once a button is tapped.
	 */
	private boolean clicked;

	public QaPeopleRemDialog(Context context, String content, String btnText1, String btnText2, ClickListener mClickListener) {
		super(context, R.style.dialog);
		this.context = context;
		this.content = content;
		this.btnText1 = btnText1;
		this.btnText2 = btnText2;
		this.clickListener = mClickListener;
		// Set in the constructor so it is in place before the dialog is first shown.
		setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// cancel() after a button click lands here too; only a close without a click is noClick.
				if (!clicked) {
					clickListener.noClick();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_ab_rem);
		initView();
		initValue();
	}

	private void initView() {
		tv_remind = (TextView) findViewById(R.id.tv_remind);
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
	}

	private void initValue() {
		frist_btn.setOnClickListener(this);
		two_btn.setOnClickListener(this);
		tv_remind.setText(content);
		frist_btn.setText(btnText1);
		// null and "" both count as empty, so either one hides the second button.
		if (TextUtils.isEmpty(btnText2)) {
			two_btn.setVisibility(View.GONE);
		} else {
			two_btn.setText(btnText2);
		}
	}

	@Override
	public void onClick(View v) {
		// Set before the callback and cancel() so the cancel listener sees it.
		clicked = true;
		switch (v.getId()) {
		case R.id.frist_btn:
			clickListener.yesClick(1);
			break;
		case R.id.two_btn:
			clickListener.yesClick(2);
			break;
		default:
			break;
		}
		QaPeopleRemDialog.this.dismiss();
		QaPeopleRemDialog.this.cancel();
	}

	public interface ClickListener {
		/** 1: 第一个按钮，2: 第二个按钮 */
		void yesClick(int item);

		/** 没点按钮就关掉 */
		void noClick();
	}

}
