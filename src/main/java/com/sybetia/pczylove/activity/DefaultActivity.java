/*
 * Base screen that wires a shared header (back button, title, right button), runs one background
 * request thread at a time, and offers helpers to validate and mask phone numbers. Subclasses call
 * addTitleView after setContentView and before any setTop method, because those use the views it
 * finds. startThread and onBackPressed share the thread field: starting a new request or leaving
 * the screen interrupts the previous thread if it is still alive.
 */
package com.sybetia.pczylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultActivity extends Activity implements View.OnClickListener {
	public RelativeLayout ll_public_top;
	/** 右btn */
	public TextView btn_two;
	public TextView tv_title;
	/**
	 * 左边的btn
	 */
	public TextView btn_one;

	/**
	 * Short class name of the running component, set in onCreate.
	 */
	public String tag;
	public Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getComponentName().getShortClassName();
	}

	public void addTitleView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_one = (TextView) findViewById(R.id.btn_one);
		ll_public_top = (RelativeLayout) findViewById(R.id.ll_public_top);
		btn_two = (TextView) findViewById(R.id.btn_two);

		btn_one.setOnClickListener(this);
		btn_two.setOnClickListener(this);

	}

	/**
	 * A zero resource id leaves that part of the header unchanged. The String overload instead
	 * skips an empty title.
	 */
	public void setTopAll(int left_res, int title_id, int right_res) {
		if (left_res != 0) {
			btn_one.setVisibility(View.VISIBLE);
			btn_one.setBackgroundResource(left_res);
		}
		if (title_id != 0) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title_id);
		}
		if (right_res != 0) {
			btn_two.setVisibility(View.VISIBLE);
			btn_two.setBackgroundResource(right_res);
		}
	}

	public void setTopAll(int left_res, String tv_title_text, int right_res) {
		if (left_res != 0) {
			btn_one.setVisibility(View.VISIBLE);
			btn_one.setBackgroundResource(left_res);
		}
		if (!TextUtils.isEmpty(tv_title_text)) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(tv_title_text);
		}
		if (right_res != 0) {
			btn_two.setVisibility(View.VISIBLE);
			btn_two.setBackgroundResource(right_res);
		}
	}

	public void setTopTitle(String str) {
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(str);
	}

	public void setTopTitle(int str) {
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(str);
	}

	public void setOneBtnBg(int res) {
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setBackgroundResource(res);
	}

	public void settwoBtnBg(int res) {
		btn_two.setVisibility(View.VISIBLE);
		btn_two.setBackgroundResource(res);
	}

	@Override
	public void onClick(View v) {
		// Only btn_one acts here, as back. btn_two has this listener but falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_one:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 启动一个线程
	 * 
	 * @param mthread
	 * @param context
	 */
	public void startThread(Thread mthread,Context context) {
		// Without active Wi-Fi this only warns; the thread still starts.
		if(!HttpUtils.isWiFiActive(context)){
			Toast.makeText(context, "请检查网络连接", Toast.LENGTH_LONG).show();
		}
		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
				thread = null;
			}
		}
		// The progress dialog is shown before the thread starts, and nothing in this class
		// dismisses it.
		ProgressDialogOperate.showProgressDialog(context);
		thread = mthread;
		thread.start();
	}

	/**
	 * 验证手机号
	 * 
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;
		// Exactly 11 digits: a 1, then 3 to 9, then nine more digits. "13812345678" matches;
		// "12812345678" and "1381234567" do not.
		String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onBackPressed() {

		// 返回时中断正在运行的线程
		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
				thread = null;
			}
		}
		super.onBackPressed();
	}
	
	public void setBindTelText(String tel,TextView te, EditText et) {
		String centerStr = "****";
		// Only 11-character numbers are masked, e.g. "13812345678" becomes "138****5678". Other
		// lengths pass through unchanged.
		if (tel.length() == 11) {
			String str1 = tel.substring(0, 3);
			String str2 = tel.substring(7, 11);
			tel = str1 + centerStr + str2;
		}
		
		// Writes to whichever target is non-null when the other is null. If both are given,
		// nothing is written.
		if(te==null){
			et.setText(tel);
		}else if (et==null) {
			te.setText(tel);
		}
		
	}
	/**
	 * 应用退出
	 */
	protected  void ExitApp(){
		//停止 OpenfireService服务
		Intent i = new Intent(
				"com.sybetia.pczylove.service.OpenfireService");
		// 这个是设置服务的操作类型，已判断是否断开连接和链接
		i.putExtra("type", 10);
		// Restricting the intent to this app's package keeps the action-named intent from
		// resolving to another app's service. The service is started with the type 10 extra and
		// then stopped with the same intent.
		i.setPackage(this.getPackageName());
		this.startService(i);
		this.stopService(i);
	}

}
