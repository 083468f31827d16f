/*
 * Second step of user sign-up. Five rows open picker dialogs for hometown, height, education,
 * salary and marital status. Each choice is shown in its TextView and written as a code into the
 * JSON object handed over from the first step. When all five are filled, the finish button sends
 * that JSON, with the stored user id and cook code, on a background thread. The handler then saves
 * the returned login data, starts the Openfire service, opens the home screen and closes both
 * sign-up screens.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.CityDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.thread.UpdatePersonalThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息第二部分
 */
public class AddUserTwoActivity extends DefaultActivity {
	private LinearLayout ll_hometown, ll_height, ll_education, ll_marial,
			ll_salary;
	private TextView tv_hometown;// 籍贯
	private TextView tv_height;// 身高
	private TextView tv_education;// 学历
	private TextView tv_salary;// 收入
	private TextView tv_marital;// 婚姻状况
	private TextView tv_rule;

	/**
	 * Form data received from the previous step under the "json" extra; the dialog listeners add
	 * keys to it and it is sent whole on finish.
	 */
	private JSONObject jsonObject;
	SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_usertwo);

		initView();
		initValues();
		addTitleView();
		setTopAll(R.drawable.back, R.string.userinfo2, 0);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		// btn_two is the title bar's right-hand button, relabelled here as the finish action.
		btn_two.setText(R.string.finish);
		btn_two.setVisibility(View.VISIBLE);

		tv_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddUserTwoActivity.this,
						RuleActivity.class);
				startActivity(intent);
			}
		});
		btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btn_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tv_home = tv_hometown.getText().toString();
				String tv_high = tv_height.getText().toString();
				String tv_educationas = tv_education.getText().toString();
				String tv_sal = tv_salary.getText().toString();
				String tv_mary = tv_marital.getText().toString();
				// All five values must be non-empty, and the dialog callbacks fill them, so each
				// row has to be picked before submitting. Only the displayed text is checked; the
				// codes sent are the ones already put into jsonObject.
				if (!TextUtils.isEmpty(tv_home) && !TextUtils.isEmpty(tv_high)
						&& !TextUtils.isEmpty(tv_educationas)
						&& !TextUtils.isEmpty(tv_sal)
						&& !TextUtils.isEmpty(tv_mary)) {
					startThread(new UpdatePersonalThread(handler,
							AddUserTwoActivity.this, GSApplication
									.getInstance().getCuid(), GSApplication
									.getInstance().getCookCode(), jsonObject
									.toString()),
							AddUserTwoActivity.this);
				}else{
					// A duration of 1 equals Toast.LENGTH_LONG; the message asks the user to fill
					// in all the information.
					Toast.makeText(AddUserTwoActivity.this, "请完整的填写信息", 1).show();
				}
			}
		});
	}

	private void initValues() {
		// Needs the "json" extra; if parsing fails the exception is only printed and jsonObject
		// stays null.
		Bundle bundle = getIntent().getExtras();
		String jsonString = bundle.getString("json");
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		ll_hometown = (LinearLayout) findViewById(R.id.ll_hometown);
		ll_height = (LinearLayout) findViewById(R.id.ll_height);
		ll_education = (LinearLayout) findViewById(R.id.ll_education);
		ll_marial = (LinearLayout) findViewById(R.id.ll_marital);
		ll_salary = (LinearLayout) findViewById(R.id.ll_salary);

		tv_hometown = (TextView) findViewById(R.id.tv_hometown);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_education = (TextView) findViewById(R.id.tv_education);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		tv_marital = (TextView) findViewById(R.id.tv_marital);
		tv_rule = (TextView) findViewById(R.id.tv_rule);

		// All five rows route to this activity's onClick, which picks a dialog by view id.
		ll_hometown.setOnClickListener(this);
		ll_height.setOnClickListener(this);
		ll_education.setOnClickListener(this);
		ll_marial.setOnClickListener(this);
		ll_salary.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_height:// 身高
			// The key string given to each dialog comes back in yesClick and decides how the
			// picked index is encoded.
			new PickerPalDialog(AddUserTwoActivity.this, "身高", "High",
					clickListener, tv_height).show();
			break;
		case R.id.ll_hometown:// 籍贯
			new CityDialog(AddUserTwoActivity.this, "籍贯", "Hometown", "", "",
					cityClickListener, tv_hometown).show();
			break;
		case R.id.ll_education:// 学历
			new PickerPalDialog(AddUserTwoActivity.this, "学历", "Edu",
					clickListener, tv_education).show();
			break;
		case R.id.ll_salary:// 收入
			new PickerPalDialog(AddUserTwoActivity.this, "收入", "Salary",
					clickListener, tv_salary).show();
			break;
		case R.id.ll_marital:// 婚姻状况
			new PickerPalDialog(AddUserTwoActivity.this, "婚姻状况", "Married",
					clickListener, tv_marital).show();
			break;
		default:
			break;
		}
	}

	PickerPalDialog.ClickListener clickListener = new PickerPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String text, int item,
				String key) {
			try {
				// Married and Salary store the zero-based index plus one, so the first option
				// becomes "1".
				if (key.equals("Married") || key.equals("Salary")) {// item为数据库参数
					jsonObject.put(key, String.valueOf(item + 1));
				} else if (key.equals("High")) {
					// Height is stored in centimetres counted from 150, so item 20 gives "170".
					jsonObject.put("High", String.valueOf(item + 150));
				} else if (key.equals("Edu")) {
					// Education skips code 3: indexes 0 and 1 give "1" and "2", while index 2
					// gives "4" and index 3 gives "5".
					if (item >= 2) {
						jsonObject.put(key, String.valueOf(item + 2));
					} else {
						jsonObject.put(key, String.valueOf(item + 1));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The display text is set even when the put threw.
			textview.setText(text);
		}

		@Override
		public void noClick() {
		}
	};

	CityDialog.ClickListener cityClickListener = new CityDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String city, String area,
				String key) {
			// Shown as province and city joined with no separator, but stored under two separate
			// keys.
			textview.setText(city + area);
			try {
				jsonObject.put("HomeProvince", city);
				jsonObject.put("HomeCity", area);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// what values of 1000 and above skip parsing and only show a "save failed" toast.
			if (msg.what < 1000) {
				JSONObject json = null;
				try {
					json = new JSONObject(msg.obj.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
					// A reply that is not JSON is dropped after the progress dialog is closed,
					// with no message to the user.
					return;
				}
				switch (msg.what) {
				// 6 is the update-personal reply. ResultCode 1000 means success; any other code
				// shows the server's Message.
				case 6:
					try {
						int resultCode = json.getInt("ResultCode");
						switch (resultCode) {
						case 1000:
							// The nickname first comes from the submitted form, then
							// loginSuccessed overwrites it with the value from Data.
							GSApplication.getInstance().setNickName(
											jsonObject.getString("NickName"));
							JSONObject data = json.getJSONObject("Data");
							String cusId = data.getString("CusID");
							// Credentials are saved before the service starts and the home screen
							// opens, so both can read them.
							loginSuccessed(data);
							initXmppServer(cusId);
							Intent it = new Intent(AddUserTwoActivity.this,
									HomeActivity.class);
							startActivity(it);
							AddUserTwoActivity.this.finish();
							// Closes the first sign-up screen through its static reference, so
							// back does not return to the form.
							AddUserInfoActivity.addUserInfoFirst.finish();
							break;
						default:
							Toast.makeText(AddUserTwoActivity.this,
									json.getString("Message"),
									Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			} else {
				
				Toast.makeText(AddUserTwoActivity.this, "保存失败", 1).show();
			}
		}
	};

	private void initXmppServer(String cusId) {
		// Implicit intent limited to this app's package; type 4 and the customer id are passed as
		// extras.
		Intent intent = new Intent("com.sybetia.pczylove.service.OpenfireService");
		intent.setPackage(getPackageName());
		intent.putExtra("type", 4);
		intent.putExtra("cusID", cusId);
		startService(intent);
	}

	private void loginSuccessed(JSONObject json) throws JSONException {
		// CookCode, CusID and Mobile persist in shared preferences, while GSApplication holds the
		// session values in memory. Any missing key throws and skips the remaining writes.
		sharedPreferencesHelper.putStringValue("CookCode",json.getString("CookCode"));
		sharedPreferencesHelper.putStringValue("CusID",json.getString("CusID"));
		sharedPreferencesHelper.putStringValue("Mobile",json.getString("Mobile"));
		GSApplication instances=GSApplication.getInstance();
		instances.setNickName(json.getString("NickName"));
		instances.setCuid(json.getString("CusID"));
		instances.setCookCode(json.getString("CookCode"));
		instances.setAvatar(json.getString("Avatar"));
	}
}
