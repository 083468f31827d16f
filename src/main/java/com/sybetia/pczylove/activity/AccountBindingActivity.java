/*
 * Shows whether the phone number and the QQ, WeChat and Sina Weibo accounts are bound, and lets
 * the user bind or unbind each one. The three flags start from cached preferences;
 * GetBindStatusThread's reply (message 1) then replaces them, rewrites the cache and enables
 * clicks. A platform click records platformId and starts ShareSDK authorization through
 * ThirdLogin. Its result arrives as MSG_AUTH_COMPLETE, where bindThird starts a bind or unbind
 * thread, whose success (126 or 128) flips the matching flag and redraws the buttons. Tapping the
 * phone row opens BindNumberActivity for a result.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.BindAccountThread;
import com.sybetia.pczylove.thread.GetBindStatusThread;
import com.sybetia.pczylove.thread.RelieveAccountThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号绑定界面
 */
@SuppressLint("ResourceAsColor")
public class AccountBindingActivity extends DefaultActivity {

	/**
	 * bindThird expects this message's obj to be an Object[] whose first item is the platform
	 * name.
	 */
	private static final int MSG_AUTH_COMPLETE = 40;
	/**
	 * Request code for the phone-change screen, matched again in onActivityResult.
	 */
	private static final int REQUEST_MODIFY_TEL = 50;
	private String bindNumber;
	private boolean isBindQQ;
	private boolean isBindSina;
	private boolean isBindWX;
	private ImageView ivBack;
	Platform platform;
	// "0" = QQ, "1" = 微信, "2" = 新浪微博
	private String platformId;
	private SharedPreferencesHelper shareHelper;
	private ThirdLogin thirdLogin;
	private TextView tvBindQQ;
	private TextView tvBindSina;
	private TextView tvBindTel;
	private TextView tvBindTelContent;
	private TextView tvBindWX;
	// 获取到绑定状态之前不响应点击
	private boolean CLICK_ABLE = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, closes the progress dialog first.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1:
				dealBindState(msg.obj.toString());
				break;
			case 2:
				Toast.makeText(AccountBindingActivity.this, "获取绑定状态失败", Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_COMPLETE:
				bindThird(msg);
				break;
			// Only the in-memory flag and buttons change here; the cached WX_BIND, QQ_BIND and
			// SINA_BIND values are rewritten only by dealBindState.
			case 126:
				//绑定成功
				if (platformId.equals("0")) {
					isBindQQ = true;
					setBindState();
				} else if (platformId.equals("1")) {
					isBindWX = true;
					setBindState();
				} else if (platformId.equals("2")) {
					isBindSina = true;
					setBindState();
				}
				break;
			case 128:
				//解绑成功
				if (platformId.equals("0")) {
					isBindQQ = false;
					setBindState();
				} else if (platformId.equals("1")) {
					isBindWX = false;
					setBindState();
				} else if (platformId.equals("2")) {
					isBindSina = false;
					setBindState();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_account_binding);
		initView();
		initValue();
	}

	private void initValue() {
		shareHelper = SharedPreferencesHelper.getInstance(this);
		// Cached values fill the screen at once; the status thread's reply may overwrite them a
		// moment later.
		bindNumber = shareHelper.getStringValue("Mobile");
		isBindWX = shareHelper.getBooleanValue("WX_BIND");
		isBindQQ = shareHelper.getBooleanValue("QQ_BIND");
		isBindSina = shareHelper.getBooleanValue("SINA_BIND");
		// ShareSDK is set up before ThirdLogin is created and before any getPlatform call.
		ShareSDK.initSDK(this);
		thirdLogin = new ThirdLogin(handler);
		// The handler treats message 1 as the status reply and message 2 as a failure to load it.
		startThread(new GetBindStatusThread(handler, this), this);
		setBindTelText(bindNumber, tvBindTelContent, null);
	}

	/**
	 * Only ResultCode 1000 updates the flags and enables clicks. Other codes and bad JSON leave
	 * every click except the back icon ignored.
	 */
	private void dealBindState(String string) {
		try {
			JSONObject json = new JSONObject(string);
			if (json.getInt("ResultCode") == 1000) {
				JSONObject data = json.getJSONObject("Data");
				isBindWX = data.getBoolean("IfBindWeixin");
				isBindQQ = data.getBoolean("IfBindQQ");
				isBindSina = data.getBoolean("IfBindWeibo");
				shareHelper.putBooleanValue("WX_BIND", isBindWX);
				shareHelper.putBooleanValue("QQ_BIND", isBindQQ);
				shareHelper.putBooleanValue("SINA_BIND", isBindSina);
				// Example: IfBindQQ true and IfBindWeixin false give QQ an unbind button (解绑) and
				// WeChat a bind button (绑定).
				setBindState();
				CLICK_ABLE = true;
				Prints.i("zeus", "QQ " + isBindQQ + "WX " + isBindWX);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		tvBindTel = (TextView) findViewById(R.id.tv_bind_tel);
		tvBindTelContent = (TextView) findViewById(R.id.tv_bind_tel_content);
		tvBindQQ = (TextView) findViewById(R.id.tv_bind_qq);
		tvBindWX = (TextView) findViewById(R.id.tv_bind_wx);
		tvBindSina = (TextView) findViewById(R.id.tv_bind_sina);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		tvBindTel.setOnClickListener(this);
		tvBindQQ.setOnClickListener(this);
		tvBindWX.setOnClickListener(this);
		tvBindSina.setOnClickListener(this);
		// Draws the buttons from the cached flags before the server status arrives.
		setBindState();
	}

	/**
	 * Bound platforms get a gray button labelled 解绑 (unbind); unbound ones get the login-style
	 * button labelled 绑定 (bind).
	 */
	private void setBindState() {
		if (isBindQQ) {
			tvBindQQ.setBackgroundResource(R.drawable.bg_gray_corner);
			tvBindQQ.setText("解绑");
		} else {
			tvBindQQ.setBackgroundResource(R.drawable.bg_btn_login);
			tvBindQQ.setText("绑定");
		}
		if (isBindWX) {
			tvBindWX.setBackgroundResource(R.drawable.bg_gray_corner);
			tvBindWX.setText("解绑");
		} else {
			tvBindWX.setBackgroundResource(R.drawable.bg_btn_login);
			tvBindWX.setText("绑定");
		}
		if (isBindSina) {
			tvBindSina.setBackgroundResource(R.drawable.bg_gray_corner);
			tvBindSina.setText("解绑");
		} else {
			tvBindSina.setBackgroundResource(R.drawable.bg_btn_login);
			tvBindSina.setText("绑定");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Back is handled before the CLICK_ABLE check, so it works even if the status never loads.
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		// Other clicks are ignored until the bind status has loaded once.
		if (CLICK_ABLE) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_bind_tel:
				modifyTel();
				break;
			case R.id.tv_bind_qq:
				// platformId is set before authorization because the auth, bind and unbind replies
				// all read it to decide which flag to change; the latest click decides.
				platformId = "0";
				bindPlat(0);
				break;
			case R.id.tv_bind_wx:
				platformId = "1";
				bindPlat(1);
				break;
			case R.id.tv_bind_sina:
				platformId = "2";
				bindPlat(2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Maps 0, 1 and 2 to QQ, WeChat and Sina Weibo, the same order as platformId.
	 */
	private void bindPlat(int flag) {
		Platform plat = null;
		switch (flag) {
		case 0:
			plat = ShareSDK.getPlatform(QQ.NAME);
			break;
		case 1:
			plat = ShareSDK.getPlatform(Wechat.NAME);
			break;
		case 2:
			plat = ShareSDK.getPlatform(SinaWeibo.NAME);
			break;
		default:
			break;
		}
		thirdLogin.authorize(plat);
	}

	private void modifyTel() {
		Intent intent = new Intent(this, BindNumberActivity.class);
		intent.putExtra("isModify", true);
		startActivityForResult(intent, REQUEST_MODIFY_TEL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies to the phone-change request are used.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_MODIFY_TEL:
				// The change counts only when extra MODIFY_OK holds the text MODIFY_OK; the new
				// number then comes from extra Mobile and replaces the shown one.
				if (data != null && data.getStringExtra("MODIFY_OK").equals("MODIFY_OK")) {
					bindNumber = data.getStringExtra("Mobile");
					Toast.makeText(this, "修改绑定手机号成功", Toast.LENGTH_SHORT).show();
					setBindTelText(bindNumber, tvBindTelContent, null);
				}
				break;
			default:
				break;
			}
		}
	}

	// 授权完成后，已绑定则解绑，未绑定则绑定
	private void bindThird(Message msg) {
		Object[] objs = (Object[]) msg.obj;
		String platName = (String) objs[0];
		Platform platform = ShareSDK.getPlatform(platName);
		// Account name and user id come from the platform's stored data, filled in by the finished
		// authorization.
		String accountName = platform.getDb().getUserName();
		platform.getName();
		String userId = platform.getDb().getUserId();
		// Example: platformId "1" with isBindWX true starts an unbind; with it false, a bind.
		if (platformId.equals("0")) {
			if (isBindQQ) {
				startBindThread(accountName, userId, false);
			} else {
				startBindThread(accountName, userId, true);
			}
		} else if (platformId.equals("1")) {
			if (isBindWX) {
				startBindThread(accountName, userId, false);
			} else {
				startBindThread(accountName, userId, true);
			}
		} else if (platformId.equals("2")) {
			if (isBindSina) {
				startBindThread(accountName, userId, false);
			} else {
				startBindThread(accountName, userId, true);
			}
		}
		Prints.i("zeus", "objs  =" + objs.toString());
	}

	/**
	 * Binding sends the account name, user id and platformId; unbinding needs only platformId.
	 */
	private void startBindThread(String accountName, String userId, boolean startBind) {
		if (startBind) {
			startThread(new BindAccountThread(handler, this, accountName, userId, platformId), this);
		} else {
			startThread(new RelieveAccountThread(handler, this, platformId), this);
		}
	}
}
