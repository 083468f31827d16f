/*
 * Shows a dialog in the R.style.dialog theme with a single button. Pressing it reports result 1 to
 * the listener given at construction, then closes the dialog.
 */
package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sybetia.pczylove.R;

/**
 * 工作单位验证成功提示，只有一个确定按钮，点了回调 yesClick(1)。
 */
public class WorkUnitDialog extends Dialog {
	private Context context;
	private Button frist_btn;
	private ClickListener clickListener;

	public WorkUnitDialog(Context context, ClickListener mClickListener) {
		super(context, R.style.dialog);
		this.context = context;
		this.clickListener = mClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_workunit);
		initView();
	}

	private void initView() {
		frist_btn = (Button) findViewById(R.id.frist_btn);
		frist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before the dialog closes. mClickListener must not be null,
				// because it is called here without a check.
				clickListener.yesClick(1);
				WorkUnitDialog.this.dismiss();
				WorkUnitDialog.this.cancel();
			}
		});
	}

	/**
	 * This dialog only ever passes 1 to yesClick.
	 */
	public interface ClickListener {
		/** on */
		void yesClick(int result);
	}

}
