/*
 * Phone-number registration screen: the user enters a number, asks for a verification code, then
 * submits number, code and a password of at least six characters. Both requests are handed, with
 * handler, to thread objects started through startThread, and their replies arrive at handler. A
 * code-sent reply starts a Timer whose ticks go through viewhandler to count the code button down
 * from 60 seconds. A successful registration reply stores the password and the returned mobile,
 * gives CusID and CookCode to GSApplication, and opens AddUserInfoActivity.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.RegisterThread;
import com.sybetia.pczylove.thread.SendValidateCodeThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 手机号注册
 */
public class RegisterActivity extends DefaultActivity {

	private TextView tv_password;
	private CheckBox cbShowNumber;
	private EditText etPhone, etVerifyCode, etPassword;
	private LinearLayout llPassword;
	private Button btGetVerify;
	private SharedPreferencesHelper shareHelper;
	private Timer timer;
	/**
	 * Seconds left in the code countdown; it is 60 between runs and drops by one on each timer
	 * tick.
	 */
	private int second = 60;
	private boolean isModifyTel = false; // 是否是修改手机号，否则是绑定手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareHelper = SharedPreferencesHelper.getInstance(this);
		setContentView(R.layout.activity_register);
		initViewValue();
	}

	@SuppressWarnings("deprecation")
	private void initViewValue() {
		addTitleView();
		// Only the bind branch wires cbShowNumber and etPassword, which the show-password listener
		// and doBindWithTel both read.
		if (isModifyTel) {
			// 修改
			llPassword = (LinearLayout) findViewById(R.id.ll_password);
			llPassword.setVisibility(View.INVISIBLE);
			tv_password = (TextView) findViewById(R.id.tv_password);
			tv_password.setVisibility(View.INVISIBLE);
			setTopAll(R.drawable.back, R.string.modify_tel_no, 0);
			btn_two.setText("保存");
		} else {
			setTopAll(R.drawable.back, R.string.bind_tel_no, 0);
			btn_two.setText("下一步");
			cbShowNumber = (CheckBox) findViewById(R.id.cb_bind_show_number);
			cbShowNumber.setOnCheckedChangeListener(checkListener);
			etPassword = (EditText) findViewById(R.id.et_bind_setting_pwd);
		}
		btn_two.setVisibility(View.VISIBLE);
		etPhone = (EditText) findViewById(R.id.et_bind_username);
		etVerifyCode = (EditText) findViewById(R.id.et_bind_verify);
		btGetVerify = (Button) findViewById(R.id.bt_bind_getCode);
	}

	// 定时器
	private void startTimer() {
		// Cancels any countdown already running first, so only one timer drives the shared second
		// counter.
		stopTimer();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The task runs on the Timer's own thread, so it only posts message 0 and leaves
				// the button updates to viewhandler.
				viewhandler.sendEmptyMessage(0);
			}
		};
		// Zero delay and a 1000 ms period: the first tick fires at once, so starting from 60 the
		// button shows 59秒 immediately.
		timer.schedule(task, 0, 1000);
	}

	// 修改密码光标
	protected void cursorPosition() {
		CharSequence text = etPassword.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			// Puts the caret after the last character once the text is shown or masked again.
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * Cancels and drops the timer and zeroes second; the countdown handler sets second back to 60
	 * right after calling this.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			second = 0;
		}
	}

	Handler viewhandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Trace from 60: ticks show 59秒 down to 1秒, and the 60th tick reaches 0, stops the
				// timer, restores the red 获取验证码 label, makes the button clickable and resets
				// second to 60.
				second--;
				if (second == 0) {
					stopTimer();
					btGetVerify.setText("获取验证码");
					btGetVerify.setTextColor(getResources().getColor(R.color.red));
					btGetVerify.setClickable(true);
					second = 60;
				} else {
					btGetVerify.setText(second + "秒");
					btGetVerify.setTextColor(0xFF666666);
				}
				break;
			default:
				break;
			}
		};
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply closes the progress dialog first; a body that is not valid JSON is
			// logged and otherwise ignored.
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject obj = null;
			try {
				obj = new JSONObject(msg.obj.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			switch (msg.what) {
			// 获取验证码
			case 1:
				try {
					String str = obj.getString("Message");
					// Success is recognised only by this exact message text; any other message is
					// shown without starting the countdown.
					if (str.equals("验证码已发送")) {
						Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_LONG).show();
						// The button stays unclickable until the countdown ends, which blocks
						// repeated code requests.
						btGetVerify.setClickable(false);
						startTimer();
					} else {
						Toast.makeText(RegisterActivity.this, str, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 注册
			case 3:
				int resultCode;
				try {
					resultCode = obj.getInt("ResultCode");
					// ResultCode 1000 counts as success; any other code shows the server's Message
					// as a short toast.
					if (resultCode == 1000) {
						JSONObject data = obj.getJSONObject("Data");
						// The saved password is the one typed into etPassword, not a value from
						// the response.
						shareHelper.putStringValue("Password", etPassword.getText().toString());
						shareHelper.putStringValue("Mobile", data.getString("Mobile"));
						GSApplication.getInstance().setCuid(data.getString("CusID"));
						GSApplication.getInstance().setCookCode(data.getString("CookCode"));
						Intent intent = new Intent(RegisterActivity.this, AddUserInfoActivity.class);
						startActivity(intent);
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
						// Stops the timer before finish so its thread stops posting ticks to the
						// closed screen.
						stopTimer();
						finish();
					} else {
						Toast.makeText(RegisterActivity.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both states swap between plain and masked text and then move the caret back to the
			// end through cursorPosition.
			if (buttonView == cbShowNumber) {
				if (isChecked) {
					etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					cursorPosition();
				} else {
					etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					cursorPosition();
				}
			}
		}
	};

	/*
	 * 获取验证码
	 */
	public void getValidate(View v) {
		String phonevalue = etPhone.getText().toString();
		// Empty input gets its own prompt before isPhoneNumberValid is consulted.
		if (TextUtils.isEmpty(phonevalue)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			return;
		} else if (!TextUtils.isEmpty(phonevalue)) {
			if (!isPhoneNumberValid(phonevalue)) {
				Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				return;
			} else {
				// 获取验证码
				startThread(new SendValidateCodeThread(handler, this, phonevalue, 0), this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_two:
			doBindWithTel();
			break;
		default:
			break;
		}
	}

	/*
	 * 注册
	 */
	private void doBindWithTel() {
		String phonevalue = etPhone.getText().toString();
		String codevalue = etVerifyCode.getText().toString();
		if (!isPhoneNumberValid(phonevalue)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
			return;
		}
		if (TextUtils.isEmpty(codevalue)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			return;
		}
		String passwordvalue = etPassword.getText().toString();
		// Only the length is checked: five characters are rejected and six are accepted.
		if (passwordvalue.length() < 6) {
			Toast.makeText(this, "密码长度6位以上", Toast.LENGTH_LONG).show();
			return;
		}
		// 注册
		startThread(new RegisterThread(handler, this, phonevalue, passwordvalue, codevalue), this);
	}

}
