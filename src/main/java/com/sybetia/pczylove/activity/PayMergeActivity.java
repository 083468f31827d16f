package com.sybetia.pczylove.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.ActivityApplyOrderThread;
import com.sybetia.pczylove.thread.CheckAppyPaidThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收费活动报名：选择支付方式，下单，再向服务器查询订单是否已支付。
 * The form values come from ActivityRegistered ("Phone", "orgName", "registerName"). No payment
 * service is built into this app, so the order is checked as it stands: only a paid answer from
 * CheckAppyPaid completes the registration, any other answer is shown as the payment result.
 */
public class PayMergeActivity extends DefaultActivity {

	private TextView tv_money, btn_sign;
	private RadioGroup rg_pay;
	private String phone, orgName, registerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apay);
		addTitleView();
		setTopAll(R.drawable.back, R.string.tv_registered, 0);
		phone = getIntent().getStringExtra("Phone");
		orgName = getIntent().getStringExtra("orgName");
		registerName = getIntent().getStringExtra("registerName");

		tv_money = (TextView) findViewById(R.id.tv_money);
		rg_pay = (RadioGroup) findViewById(R.id.rg_pay);
		btn_sign = (TextView) findViewById(R.id.btn_sign);
		tv_money.setText("￥" + GSApplication.getInstance().getFee());
		rg_pay.check(R.id.radioweixin);
		btn_sign.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_sign) {
			startThread(new ActivityApplyOrderThread(handler, this, GSApplication.getInstance().getCuid(),
					GSApplication.getInstance().getCookCode(), phone, orgName, registerName,
					GSApplication.getInstance().getActivityID(), getPayMethod()), this);
		}
	}

	/**
	 * PayMethod of the order: "1" WeChat, "2" Alipay, "3" UnionPay, in the order of the choices. A
	 * free registration sends "".
	 */
	private String getPayMethod() {
		switch (rg_pay.getCheckedRadioButtonId()) {
		case R.id.radiozhifubao:
			return "2";
		case R.id.radiounion:
			return "3";
		case R.id.radioweixin:
		default:
			return "1";
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// Both threads report a failed request as what 2, which leaves the screen as it is, as
			// the free registration does.
			switch (msg.what) {
			case 74:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					if (json.getInt("ResultCode") == 1000) {
						String orderNo = json.getJSONObject("Data").getString("OrderNo");
						startThread(new CheckAppyPaidThread(handler, PayMergeActivity.this,
								GSApplication.getInstance().getCuid(),
								GSApplication.getInstance().getCookCode(), orderNo), PayMergeActivity.this);
					} else {
						Toast.makeText(PayMergeActivity.this, json.getString("Message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 75:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// ResultCode 1000 means the order is paid; anything else is the unpaid result.
					if (json.getInt("ResultCode") == 1000) {
						registered();
					} else {
						showPayResult(json.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/** 报名成功：同免费报名，通知活动详情刷新，并关闭报名表和本界面 */
	private void registered() {
		Toast.makeText(this, "报名成功", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setAction("action.popwindow");
		sendBroadcast(intent);
		if (ActivityRegistered.ActivityRe != null) {
			ActivityRegistered.ActivityRe.finish();
		}
		finish();
	}

	private void showPayResult(String message) {
		new AlertDialog.Builder(this).setTitle(R.string.app_tip)
				.setMessage(getString(R.string.pay_result_callback_msg, message))
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
