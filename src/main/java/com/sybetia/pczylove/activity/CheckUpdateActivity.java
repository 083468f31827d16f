/*
 * Shows the installed version name and lets the user start an update check by hand, first marking
 * the check as user-triggered in preferences.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.util.UpdateOperation;

/**
 * 检查更新界面
 * 
 */
public class CheckUpdateActivity extends DefaultActivity {
	/** 版本 */
	private TextView tv_version;
	/** 检查更新按钮 */
	private Button btn_check;
	SharedPreferencesHelper sharedPreferencesHelper = null;

	UpdateOperation updateOperation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_update);
		// addTitleView must run before setTopAll, which uses the header views it finds. The header
		// gets a back icon and a title but no right button.
		addTitleView();
		setTopAll(R.drawable.back, R.string.tv_checkupdate, 0);
		// initView finds tv_version before initValue writes to it. The click listener reads
		// sharedPreferencesHelper, which initValue assigns right afterwards, before any click can
		// happen.
		initView();
		initValue();
	}

	/**
	 * initialize view 初始化控件
	 */
	private void initView() {
		tv_version = (TextView) findViewById(R.id.tv_version);
		btn_check = (Button) findViewById(R.id.btn_check);

		btn_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 标记为用户手动检查更新
				sharedPreferencesHelper.putBooleanValue("USERCLICK", true);
				new UpdateOperation(CheckUpdateActivity.this).checkUpdateNow();
			}
		});
	}

	/**
	 * initialize value 初始化数据
	 */
	private void initValue() {
		updateOperation = new UpdateOperation(this);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);

		tv_version.setText(getString(R.string.tv_version)
				+ updateOperation.getVersionName(this));

	}

	/**
	 * 返回键关闭界面
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
