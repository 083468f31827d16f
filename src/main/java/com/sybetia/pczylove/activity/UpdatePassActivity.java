/*
 * Lets the user change their password. register checks the three fields locally, then a
 * ChangePasswordThread sends the new password with the current user id, and the handler processes
 * the reply. The old password is compared with the copy stored under Password in
 * SharedPreferencesHelper. On success the handler overwrites that copy, so the next change is
 * checked against the new value.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.ChangePasswordThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassActivity extends DefaultActivity {
	private EditText password, old_pass, et_two_password;
	private SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepass);
		GSApplication.getInstance().addActivity(this);
		initView();
		initValue();
		addTitleView();
		setTopAll(R.drawable.back, R.string.updatepass, 0);
	}

	private void initView() {
		password = (EditText) findViewById(R.id.password);
		old_pass = (EditText) findViewById(R.id.old_pass);
		et_two_password = (EditText) findViewById(R.id.et_two_password);
	}

	private void initValue() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
	}

	/**
	 * Checks run in this order: all three fields are filled, the new password equals its
	 * confirmation, and the old password equals the stored one. The request starts only when all
	 * three pass, and each failure shows its own toast.
	 */
	public void register(View view) {
		String passwordvalue = password.getText().toString();
		String old_passvalue = old_pass.getText().toString();
		String et_two_passwordvalue = et_two_password.getText().toString();
		if(TextUtils.isEmpty(passwordvalue)||TextUtils.isEmpty(old_passvalue)||TextUtils.isEmpty(et_two_passwordvalue)){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();;
		}else {
			if (passwordvalue.equals(et_two_passwordvalue)) {
				if (old_passvalue.equals(sharedPreferencesHelper.getStringValue("Password"))) {
					startThread(new ChangePasswordThread(handler, this, GSApplication.getInstance().getCuid(), passwordvalue), this);
				}else {
					Toast.makeText(this, "请输入正确的原始密码", Toast.LENGTH_LONG).show();;
				}
			}else {
				Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_LONG).show();;
			}
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				// Every reply is parsed as JSON before its code is checked. A body that is not
				// valid JSON is only logged, and codes other than 27 are ignored.
				JSONObject json = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 27:
					// Boolean.valueOf is true only for the text true, in any letter case. Any
					// other result value counts as failure, and the server's msg is shown.
					if (Boolean.valueOf(json.getString("result"))) {
						// Stores the field's current text so that the stored copy matches what was
						// sent and the next old-password check passes.
						sharedPreferencesHelper.putStringValue("Password", password.getText().toString());
						Toast.makeText(UpdatePassActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
						finish();
					} else {
						Toast.makeText(UpdatePassActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();

					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

}
