/*
 * Screen for changing or recovering a password by phone verification code. The "flag" extra
 * selects the mode: "updatePass" uses the stored Mobile and locks the phone field, while
 * "findPass" takes the number the user types. getCode asks for a code and starts a 60-second
 * countdown only when the server confirms sending. btn_two calls register, which validates input
 * before starting ResetPasswordThread. A Timer posts ticks to viewhandler, which updates the
 * button on the main thread. The second field is shared by both handlers and the timer methods.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.PublicTread;
import com.sybetia.pczylove.thread.ResetPasswordThread;
import com.sybetia.pczylove.thread.SendValidateCodeThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends DefaultActivity {

	private EditText phone, password, code;
	private Button btn_find;
	/**
	 * Countdown seconds, written by startTimer, stopTimer and both handlers.
	 */
	private int second = 60;
	static final int TIMER = 888;
	private TimerTask timerTask;
	private Timer timer;
	private ImageView iv_eye_on, iv_eye_off;
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * 2 is change mode and 1 is recovery mode; any other flag leaves it 0, and then getCode and
	 * register do nothing.
	 */
	private int TRANSFER_FROM_FLAG;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		GSApplication.getInstance().addActivity(this);
		addTitleView();
		initView();
		initValue();
	}

	private void initView() {
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);
		code = (EditText) findViewById(R.id.code);
		btn_find = (Button) findViewById(R.id.btn_find);

		iv_eye_on = (ImageView) findViewById(R.id.iv_eye_on);
		iv_eye_off = (ImageView) findViewById(R.id.iv_eye_off);
		iv_eye_on.setOnClickListener(this);
		iv_eye_off.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initValue() {
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(FindPassWordActivity.this);
		String flag = getIntent().getStringExtra("flag");
		mobile=sharedPreferencesHelper.getStringValue("Mobile");
		if (flag.equals("updatePass")) {
			TRANSFER_FROM_FLAG = 2;
		} else if (flag.equals("findPass")) {
			TRANSFER_FROM_FLAG = 1;
		}
		if (TRANSFER_FROM_FLAG == 2) {
			// 修改密码
			setTopAll(R.drawable.back, "修改密码", 0);
			// When a mobile is stored it is shown through setBindTelText and the field is made
			// unfocusable, so the code goes to that number.
			if (!mobile.isEmpty()) {
				setBindTelText(mobile, null, phone);
				phone.setFocusable(false);
			}

		} else if (TRANSFER_FROM_FLAG == 1) {
			// 忘记密码
			setTopAll(R.drawable.back, "忘记密码", 0);
		}

		btn_two.setText("确定");
		btn_two.setVisibility(View.VISIBLE);
		btn_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_eye_off:
			// The two eye icons swap visibility so only one shows: eye_off reveals the password as
			// plain text and eye_on masks it again.
			iv_eye_off.setVisibility(View.GONE);
			iv_eye_on.setVisibility(View.VISIBLE);
			password.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			cursorPosition();
			break;
		case R.id.iv_eye_on:
			iv_eye_on.setVisibility(View.GONE);
			iv_eye_off.setVisibility(View.VISIBLE);
			password.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			cursorPosition();
			break;

		default:
			break;
		}
	}

	/**
	 * 移动光标
	 */
	private void cursorPosition() {
		// 先取到当前输入框内容
		CharSequence text = password.getText();
		// After the transformation change the cursor is placed at the end of the password;
		// non-Spannable text is left alone.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				// Every reply is parsed before the switch, so a non-JSON reply skips all cases.
				JSONObject json = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 1:// 发送验证码结果
					Toast.makeText(FindPassWordActivity.this,
							json.getString("Message"), Toast.LENGTH_LONG).show();
					// The countdown starts only when Message equals this exact text; any other
					// message is just shown.
					if (json.getString("Message").equals("验证码已发送")) {
						startTimer();
					}
					break;
				case 2:// 检验验证码结果
					if (!json.getBoolean("result")) {
						Toast.makeText(FindPassWordActivity.this, "验证码错误",
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Lowers second without touching the button.
				case TIMER:
					if (second != 0) {
						second--;
					}
					break;
				case 54// 忘记密码结果
				:
					if (json.getInt("ResultCode") == 1000) {

						finish();
						Toast.makeText(FindPassWordActivity.this, "设置成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FindPassWordActivity.this,
								json.getString("Message"), Toast.LENGTH_SHORT)
								.show();
					}

					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (msg.what > PublicTread.fail) {
				switch (msg.what - PublicTread.fail) {
				case 0:
					break;
				default:
					break;
				}
			}
		}
	};
	Handler viewhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// The first tick comes at once, so the button reads "59秒"; 59 ticks later second
				// reaches 0 and the button is restored and second reset to 60.
				second--;
				if (second == 0) {
					stopTimer();
					btn_find.setText("获取验证码");
					btn_find.setTextColor(getResources().getColor(R.color.red));
					btn_find.setClickable(true);
					second = 60;
				} else {
					btn_find.setText(second + "秒");
				}
				break;
			case 1:

				break;
			default:
				break;
			}
		}
	};

	public void getCode(View view) {
		String phonevalue = phone.getText().toString();
		// In change mode the code goes to the stored mobile and the phone field's text is ignored.
		if (TRANSFER_FROM_FLAG == 2) {
			startThread(new SendValidateCodeThread(handler,
					FindPassWordActivity.this, mobile, 1),
					FindPassWordActivity.this);
		} else if (TRANSFER_FROM_FLAG == 1) {
			if (!TextUtils.isEmpty(phonevalue)) {

				if (isPhoneNumberValid(phonevalue)) {

					startThread(new SendValidateCodeThread(handler,
							FindPassWordActivity.this, phonevalue, 1),
							FindPassWordActivity.this);
				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}
		}

	}

	public void register() {
		String phonevalue = phone.getText().toString();
		String passwordvalue = password.getText().toString();
		String codevalue = code.getText().toString();

		if (TRANSFER_FROM_FLAG == 2) {
			if (!TextUtils.isEmpty(passwordvalue)
					&& !TextUtils.isEmpty(codevalue)) {
				// Passwords of fewer than 5 characters are rejected; 5 is accepted.
				if (passwordvalue.length() < 5) {
					Toast.makeText(FindPassWordActivity.this, "密码长度不正确",
							Toast.LENGTH_SHORT).show();
				} else {
					startThread(new ResetPasswordThread(handler,
							FindPassWordActivity.this, mobile, passwordvalue,
							codevalue), FindPassWordActivity.this);
				}

			} else {
				Toast.makeText(FindPassWordActivity.this, "请填写完整信息",
						Toast.LENGTH_SHORT).show();
			}
		} else if (TRANSFER_FROM_FLAG == 1) {
			if (!TextUtils.isEmpty(phonevalue)
					&& !TextUtils.isEmpty(passwordvalue)
					&& !TextUtils.isEmpty(codevalue)) {
				// Recovery mode also requires a valid phone number, checked only after all three
				// fields are non-empty.
				if (!isPhoneNumberValid(phonevalue)) {
					Toast.makeText(FindPassWordActivity.this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
				} else {
					if (passwordvalue.length() < 5) {
						Toast.makeText(FindPassWordActivity.this, "密码长度不正确",
								Toast.LENGTH_SHORT).show();
					} else {

						startThread(new ResetPasswordThread(handler,
								FindPassWordActivity.this, phonevalue,
								passwordvalue, codevalue),
								FindPassWordActivity.this);
					}

				}
			} else {
				Toast.makeText(FindPassWordActivity.this, "请填写完整信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping first prevents further ticks from reaching viewhandler.
		stopTimer();
		super.onDestroy();
	}

	private void startTimer() {
		// Cancels any running countdown, so a repeated code request does not run two timers.
		stopTimer();
		second = 60;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				viewhandler.sendEmptyMessage(0);
			}
		};
		// The first run is immediate, then one every 1000 ms on the Timer's own thread, which is
		// why the task only posts a message to viewhandler.
		timer.schedule(timerTask, 0, 1000);

	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			// second is zeroed only when a timer existed, and viewhandler then sets it back to 60.
			second = 0;
		}
	}

}
