/*
 * Reuses InterDialog's buttons and callbacks with the dialog_eye layout, which must hold frist_btn
 * and two_btn.
 */
package com.sybetia.pczylove.dialog;

import android.content.Context;

import com.sybetia.pczylove.R;

/**
 * 看眼缘：还没有高清照片时提示上传，提示文字在布局里。上传回调 yesClick(1)，以后再说回调 yesClick(2)。
 */
public class EyeDialog extends InterDialog {

	public EyeDialog(Context context, ClickListener mClickListener) {
		super(context, mClickListener, R.layout.dialog_eye);
	}
}
