/*
 * Binds a mobile number to the current account, or changes it when the launching intent carries
 * isModify set to true. The user requests an SMS code through getValidate and submits through the
 * second title button, which runs doBindWithTel. Both start worker threads that report back to
 * handler through message codes 1, 124 and 125. A Timer posts a tick every second to viewhandler,
 * which counts second down on the main thread and re-enables the code button when it reaches zero.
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
import com.sybetia.pczylove.thread.BindMobileThread;
import com.sybetia.pczylove.thread.SendValidateCodeThread;
import com.sybetia.pczylove.thread.UpdateBindMobileThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号码页面
 */
public class BindNumberActivity extends DefaultActivity {

	private EditText etPhone;// 手机号码
	/**
	 * Only assigned in bind mode, like cbShowNumber, so it stays null while changing a number and
	 * must not be read on that path.
	 */
	private EditText etPassword;// 密码
	private EditText etVerifyCode;// 验证码
	private CheckBox cbShowNumber;// 显示密码的CHECKBOX
	private Button btGetVerify;// 获取验证码的按钮

	private TextView tv_password;
	private LinearLayout llPassword;

	private SharedPreferencesHelper shareHelper;// 用于存储的类

	/**
	 * Countdown value shown on the code button; it runs from 59 down to 1 while a countdown is
	 * active and is restored to 60 afterwards.
	 */
	private int second = 60;// 获得验证码计时的秒数
	private Timer timer;
	private boolean isModifyTel = false;// 是否修改手机号码

	private Boolean isRegister = false;// 默认为未注册

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_number);
		shareHelper = SharedPreferencesHelper.getInstance(this);
		// 判断是否是修改手机号码
		Bundle bundle = getIntent().getExtras();
		// Without the extra, or with no extras at all, the screen stays in bind mode.
		if (bundle != null && bundle.containsKey("isModify")) {
			isModifyTel = getIntent().getExtras().getBoolean("isModify");
		}
		initViewValue();
	}

	/**
	 * 初始化视图值
	 */
	private void initViewValue() {
		addTitleView();
		// In change mode the password views are made INVISIBLE rather than GONE, so they keep
		// their space in the layout.
		if (isModifyTel) {// 修改手机号码，不显示密码和显示密码的复选框
			llPassword = (LinearLayout) findViewById(R.id.ll_password);
			llPassword.setVisibility(View.INVISIBLE);
			tv_password = (TextView) findViewById(R.id.tv_password);
			tv_password.setVisibility(View.INVISIBLE);
			setTopAll(R.drawable.back, R.string.modify_tel_no, 0);
			btn_two.setText("保存");

		} else {// 绑定手机号码
			setTopAll(R.drawable.back, R.string.bind_tel_no, 0);
			btn_two.setText("下一步");
			// 显示密码的复选框
			cbShowNumber = (CheckBox) findViewById(R.id.cb_bind_show_number);
			cbShowNumber.setOnCheckedChangeListener(checkListener);
			// 设置密码
			etPassword = (EditText) findViewById(R.id.et_bind_setting_pwd);
		}

		// etPhone, etVerifyCode and btGetVerify are looked up in both modes because both submit
		// paths read them.
		btn_two.setVisibility(View.VISIBLE);
		etPhone = (EditText) findViewById(R.id.et_bind_username);// 手机号码
		etVerifyCode = (EditText) findViewById(R.id.et_bind_verify);// 验证码
		btGetVerify = (Button) findViewById(R.id.bt_bind_getCode);
	}

	/**
	 * 开始计时
	 */
	private void startTimer() {
		// Cancelling first keeps a second Timer from running alongside the old one, which would
		// make the count drop twice per second.
		stopTimer();
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				viewhandler.sendEmptyMessage(0);
			}
		};
		// A zero delay makes the first tick arrive at once, so the label changes from 60 to 59
		// right after the code is sent.
		timer.schedule(timerTask, 0, 1000);

	}

	/**
	 * 显示密码复选框的监听
	 */
	CheckBox.OnCheckedChangeListener checkListener = new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (buttonView == cbShowNumber) {
				if (isChecked) {
					// 显示密码
					etPassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					cursorPosition();
				} else {
					// 隐藏密码
					etPassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					cursorPosition();
				}
			}
		}
	};

	/**
	 * 设置光标位置 编辑框内所有文字变更时，都要将光标移动至文字最后。
	 */
	protected void cursorPosition() {
		// Moves the cursor to the end of the text after the transformation method is swapped, so
		// it is not left at another position.
		CharSequence charSequence = etPassword.getText();
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	/**
	 * 停止计时
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			// second is zeroed only when a timer was running; viewhandler resets it to 60 after
			// stopping, so that reset has to come after this call.
			second = 0;
		}
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		// Drops ticks already queued by the cancelled timer, so none can reach the button after
		// the activity is destroyed.
		viewhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 获取手机验证码
	 */
	public void getValidate(View v) {
		String phonevalue = etPhone.getText().toString();
		// 判断手机号码是否输入
		if (TextUtils.isEmpty(phonevalue)) {
			Toast.makeText(BindNumberActivity.this, "请输入手机号", Toast.LENGTH_LONG)
					.show();
		}
		if (!TextUtils.isEmpty(phonevalue)) {
			// Format checking is done by isPhoneNumberValid; the literal 3 is the code type passed
			// to the send thread.
			if (isPhoneNumberValid(phonevalue)) {
				// 判断用户输入的手机是否符合格式,调用发送验证码的服务端接口
				startThread(new SendValidateCodeThread(handler, this,
						phonevalue, 3), this);// 获取验证码类型“3”
			} else {
				Toast.makeText(BindNumberActivity.this, "请输入正确的手机号",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_two:// 下一步
			doBindWithTel();
			break;
		}
	}

	/**
	 * 绑定手机号码
	 */
	private void doBindWithTel() {
		String phonevalue = etPhone.getText().toString();
		String codevalue = etVerifyCode.getText().toString();

		// 判断手机号码格式和密码的长度
		if (!isPhoneNumberValid(phonevalue)) {
			Toast.makeText(BindNumberActivity.this, "请输入正确的手机号",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (isModifyTel) {// 修改手机校验和保存线程
			startThread(new UpdateBindMobileThread(handler, this, phonevalue,
					codevalue), this);
		} else { // 绑定手机号码
			String passwordvalue = etPassword.getText().toString();
			// Passwords shorter than 6 characters are rejected here, so no bind request is sent
			// for them.
			if (passwordvalue.length() < 6) {
				Toast.makeText(BindNumberActivity.this, "密码长度6位以上",
						Toast.LENGTH_LONG).show();
			} else {
				startThread(new BindMobileThread(handler, this, // 绑定手机线程
						GSApplication.getInstance().getCookCode(),
						GSApplication.getInstance().getCuid(), phonevalue,
						GSApplication.getInstance().getNickName(),
						passwordvalue, codevalue), this);
			}
		}
	}

	/**
	 * 线程中用于处理的方法
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed on every message, whatever the outcome, so the progress dialog opened for
			// the request always closes.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1:// 得到验证码
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String jsonString = jsonObject.getString("Message");
					// The button is locked and the countdown starts only when the server returns
					// exactly this text; any other message is just shown.
					if (jsonString.equals("验证码已发送")) {
						Toast.makeText(BindNumberActivity.this, jsonString,
								Toast.LENGTH_LONG).show();
						btGetVerify.setClickable(false);// 禁掉按钮仅可点击一次
						startTimer();
					} else {
						Toast.makeText(BindNumberActivity.this, jsonString,
								Toast.LENGTH_LONG).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 124:// 绑定手机号码
				String Mobile = null;
				boolean IfBasicSave = false;
				String CusID = "";
				try {
					JSONObject jsonData = (new JSONObject(msg.obj.toString()))
							.getJSONObject("Data");
					Mobile = jsonData.getString("Mobile");// 成功，服务器返回的手机
					IfBasicSave = jsonData.getBoolean("IfBasicSave");
					CusID = jsonData.getString("CusID");
					GSApplication.getInstance().setCuid(CusID);
					shareHelper.putStringValue("Mobile", Mobile);
				} catch (JSONException e) {
					e.printStackTrace();
					// If parsing fails, the break skips every navigation below and the user stays
					// on this screen.
					break;
				}
				// When arg1 is 1000 the activity returns RESULT_OK with the server's mobile number
				// and closes. Otherwise IfBasicSave decides where to go next: true opens
				// HomeActivity, false opens AddUserInfoActivity.
				if (msg.arg1 == 1000) {
					Intent data = new Intent();// OK
					data.putExtra("MODIFY_OK", "MODIFY_OK");
					data.putExtra("Mobile", Mobile);
					setResult(RESULT_OK, data);
					finish();
				} else {
					if (IfBasicSave) {
						Intent intentToHome = new Intent();
						intentToHome.setClass(BindNumberActivity.this,
								HomeActivity.class);
						BindNumberActivity.this.onBackPressed();
						BindNumberActivity.this.startActivity(intentToHome);
					} else {
						Intent intentToHome = new Intent();
						intentToHome.setClass(BindNumberActivity.this,
								AddUserInfoActivity.class);
						BindNumberActivity.this.onBackPressed();
						BindNumberActivity.this.startActivity(intentToHome);
						finish();
					}

				}
				break;

			case 125:// 绑定手机号码失败
				String message = msg.obj.toString();
				Toast.makeText(BindNumberActivity.this, message,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * 获取验证码的计时接口
	 */
	Handler viewhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				second--;
				// Example: starting from 60, the first tick shows 59 seconds; the sixtieth tick
				// reaches 0, stops the timer, restores the red label and makes the button
				// clickable again.
				if (second == 0) {
					stopTimer();
					btGetVerify.setText("获取验证码");
					btGetVerify.setTextColor(getResources().getColor(
							R.color.red));
					btGetVerify.setClickable(true);
					// Must follow stopTimer, which just set second to 0, or the next countdown
					// would start from zero.
					second = 60;
				} else {
					// Gray text marks the button as waiting, and the red set at zero marks it as
					// ready again.
					btGetVerify.setText(second + "秒");
					btGetVerify.setTextColor(0xff666666);
				}
			}
		};
	};

}
