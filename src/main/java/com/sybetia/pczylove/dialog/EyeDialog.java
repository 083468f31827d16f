package com.sybetia.pczylove.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sybetia.pczylove.R;

/**
 * 看眼缘：还没有高清照片时提示上传，提示文字在布局里。上传回调 yesClick(1)，以后再说回调 yesClick(2)。
 */
public class EyeDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private Button frist_btn, two_btn;
	private ClickListener clickListener;

	public EyeDialog(Context context, ClickListener mClickListener) {
		super(context, R.style.dialog);
		this.context = context;
		this.clickListener = mClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_eye);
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
		EyeDialog.this.dismiss();
		EyeDialog.this.cancel();
	}

	public interface ClickListener {
		/** 1: 上传高清照片，2: 以后再说 */
		void yesClick(int item);

		/** off */
		void noClick();
	}

}
