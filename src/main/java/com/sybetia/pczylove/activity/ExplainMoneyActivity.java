/*
 * Only shows the money explanation layout, extending plain Activity rather than DefaultActivity.
 */
package com.sybetia.pczylove.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sybetia.pczylove.R;

public class ExplainMoneyActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explain_money);
	}
}
