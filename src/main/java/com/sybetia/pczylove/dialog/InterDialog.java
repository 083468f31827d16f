/*
 * Shows a two-button dialog whose layout is picked at construction; both buttons call onClick,
 * which reports 1 or 2 to the listener and then closes. noClick is not called from this class.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sybetia.pczylove.R;

/**
 * 提交答案确认对话框，提示文字在布局里。确认回调 yesClick(1)，取消回调 yesClick(2)。
 */
public class InterDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Button frist_btn, two_btn;
	private ClickListener clickListener;
	/**
	 * Any layout passed here needs views with ids frist_btn and two_btn for initView to find.
	 */
	private int layout;

	public InterDialog(Context context, ClickListener mClickListener) {
		this(context, mClickListener, R.layout.dialog_inter);
	}

	/** The same two-button dialog with another layout (EyeDialog). */
	protected InterDialog(Context context, ClickListener mClickListener, int layout) {
		super(context, R.style.dialog);
		this.context = context;
		this.clickListener = mClickListener;
		this.layout = layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(layout);
		initView();
	}

	private void initView() {
		frist_btn = (Button) findViewById(R.id.frist_btn);
		two_btn = (Button) findViewById(R.id.two_btn);
		frist_btn.setOnClickListener(this);
		two_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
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
		// Runs after the callback for either button, so the listener is called while the dialog
		// still shows.
		dismiss();
		cancel();
	}

	public interface ClickListener {
		/** 1: 确认，2: 取消 */
		void yesClick(int item);

		/** off */
		void noClick();
	}

}
