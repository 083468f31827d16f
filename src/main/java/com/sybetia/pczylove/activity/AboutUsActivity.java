/*
 * Shows the about-us layout under a title bar set with the back drawable and about-us title;
 * releasing the back key finishes the screen before the default key handling runs.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.sybetia.pczylove.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about_us);
		addTitleView();
		setTopAll(R.drawable.back, R.string.about_us, 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
