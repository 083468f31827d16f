package com.sybetia.pczylove.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog. It is shown only over a live Activity (an application context cannot
 * hold a dialog); dismissing when none is showing does nothing.
 */
public class ProgressDialogOperate {
	private static ProgressDialog progressDialog;

	public static void showProgressDialog(Context context) {
		dismissProgressDialog();
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
