/*
 * Shows nine marriage-expectation answers fetched from the server and, in editable mode, lets the
 * user change them through picker dialogs and save them back. onCreate reads the intent's "flag"
 * extra. With "0" it loads the stored CusID's data and makes every row clickable. With any other
 * value it loads the intent's cusID, hides the save button and leaves the rows read-only. The
 * handler puts the fetched Data object into jsonObject and fills the text views. Picker choices
 * then edit that same object, and the save button sends it whole.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.thread.MarryHopeGetThread;
import com.sybetia.pczylove.thread.MarryHopeSaveThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExpectMarryActivity extends DefaultActivity {

	private LinearLayout ll_kid, ll_atitude, ll_exp, ll_homerela, ll_homework,
			ll_life, ll_oppo, ll_pet, ll_relationship;
	private TextView tv_kid, tv_atitude, tv_exp, tv_homerela, tv_homework,
			tv_life, tv_oppo, tv_pet, tv_relationship;

	/**
	 * Paired with ll_all and basic_key by index: tv_all[i] shows the value stored under
	 * basic_key[i], so all three arrays need the same order and length of nine.
	 */
	private TextView[] tv_all;
	private LinearLayout[] ll_all;
	SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * JSON keys of the Data object, matched by position with tv_all and ll_all; for example index
	 * 2 "Relation" pairs with tv_relationship and ll_relationship.
	 */
	private String[] basic_key = { "Child", "Housework", "Relation", "Attitude",
			"HouseClean", "Pet", "CloseFriend", "WithParent",
			"FriendAfterMarry" };
	/**
	 * Empty until the load result arrives, so a save pressed before then sends "{}"; afterwards it
	 * is the server's Data object, changed in place by initText and the picker callback.
	 */
	private JSONObject jsonObject = new JSONObject();
	/**
	 * "0" means the user's own editable data; any other value means viewing the cusID passed in
	 * the intent.
	 */
	String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expect_marry);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		initView();
		initvalue();
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getString("flag");
		if (flag.equals("0")) {
			startThread(new MarryHopeGetThread(handler, ExpectMarryActivity.this,
					sharedPreferencesHelper.getStringValue("CusID"),
					sharedPreferencesHelper.getStringValue("CookCode")),
					ExpectMarryActivity.this);
		} else {
			// initvalue has just made the save button visible, so it is hidden again here to keep
			// another customer's data read-only.
			btn_two.setVisibility(View.GONE);
			String cusID = bundle.getString("cusID");
			startThread(
					new MarryHopeGetThread(handler, ExpectMarryActivity.this,
							cusID,
							sharedPreferencesHelper.getStringValue("CookCode")),
					ExpectMarryActivity.this);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every message before the result is dispatched.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// The Data object replaces jsonObject and is cached in the application; setListeners
			// runs only after this, so if parsing fails the rows stay empty and never get click
			// handlers.
			case 45:// 获取婚姻期望

				String s = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(s);
					JSONObject json1 = json.getJSONObject("Data");
					GSApplication.getInstance().setExpectMarry(json1);
					GSApplication.getInstance().setIsMarryData(false);
					jsonObject = json1;
					setListeners();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 46:// 保存婚姻数据结果
				String st = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(st);
					// Only a Message of "ok" counts as success; a missing Message key throws and
					// is only logged, with no toast.
					if (json.getString("Message").equals("ok")) {
						Toast.makeText(ExpectMarryActivity.this, "保存成功",
								Toast.LENGTH_SHORT).show();
						// 刷新“我的”
						Intent intent = new Intent();
						// Tells the personal-center screen to reload before this screen closes.
						intent.setAction("action.refreshIndividualCenter");
						sendBroadcast(intent);
						finish();
						GSApplication.getInstance().setRelationship(true);
					} else {
						Toast.makeText(ExpectMarryActivity.this, "保存失败",
								Toast.LENGTH_SHORT).show();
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

	/**
	 * Both modes fill every text view from jsonObject, but only the editable mode attaches a
	 * picker to each row.
	 */
	private void setListeners() {
		if (flag.equals("0")) {
			for (int i = 0; i < ll_all.length; i++) {
				this.tv_all[i].setText(initText(basic_key[i]));
				setOnViewClick(this.ll_all[i], this.tv_all[i], basic_key[i]);
			}
		} else {
			for (int i = 0; i < ll_all.length; i++) {
				this.tv_all[i].setText(initText(basic_key[i]));
			}

		}

	}

	/**
	 * A JSON null (which getString returns as the text "null") becomes "" both on screen and in
	 * jsonObject, so a later save sends "" instead; a missing key throws, is logged and yields "".
	 */
	private String initText(String key) {
		String string = "";
		try {
			string = jsonObject.getString(key);
			if (string.equals("null")) {
				jsonObject.put(key, "");
				string = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	private void setOnViewClick(LinearLayout ll, final TextView textView,
			final String key) {
		// Each click builds a fresh PickerPalDialog for this row's key and hands it the row's text
		// view, which comes back in yesClick.
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new PickerPalDialog(ExpectMarryActivity.this, "", key,
						clickListener, textView).show();
			}
		});
	}

	PickerPalDialog.ClickListener clickListener = new PickerPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org, int item, String key) {

			// The chosen text is shown in the row and written into jsonObject under the same key;
			// nothing is sent until save is pressed.
			textview.setText(org);
			try {
				jsonObject.put(key, org);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void noClick() {

		}

	};

	private void initvalue() {
		tv_title.setText("婚姻期望");
		tv_title.setVisibility(View.VISIBLE);
		btn_two.setText("保存");
		btn_two.setVisibility(View.VISIBLE);
		btn_two.setTextColor(getResources().getColor(R.color.lightpink1));
		btn_two.setBackground(null);
		btn_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the whole jsonObject, unchanged keys included, together with the stored
				// CusID and CookCode.
				startThread(
						new MarryHopeSaveThread(handler, ExpectMarryActivity.this,
								sharedPreferencesHelper.getStringValue("CusID"),
								sharedPreferencesHelper
										.getStringValue("CookCode"), jsonObject
										.toString()), ExpectMarryActivity.this);

			}
		});

		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void initView() {
		tv_kid = (TextView) findViewById(R.id.tv_kid);
		tv_atitude = (TextView) findViewById(R.id.tv_atitude);
		tv_exp = (TextView) findViewById(R.id.tv_exp);
		tv_homerela = (TextView) findViewById(R.id.tv_homerela);

		tv_homework = (TextView) findViewById(R.id.tv_homework);
		tv_life = (TextView) findViewById(R.id.tv_life);
		tv_oppo = (TextView) findViewById(R.id.tv_oppo);
		tv_pet = (TextView) findViewById(R.id.tv_pet);
		tv_relationship = (TextView) findViewById(R.id.tv_relationship);

		ll_atitude = (LinearLayout) findViewById(R.id.ll_atitude);
		ll_exp = (LinearLayout) findViewById(R.id.ll_exp);
		ll_homerela = (LinearLayout) findViewById(R.id.ll_homerela);
		ll_homework = (LinearLayout) findViewById(R.id.ll_homework);
		ll_kid = (LinearLayout) findViewById(R.id.ll_kid);
		ll_life = (LinearLayout) findViewById(R.id.ll_life);
		ll_oppo = (LinearLayout) findViewById(R.id.ll_oppo);
		ll_pet = (LinearLayout) findViewById(R.id.ll_pet);
		ll_relationship = (LinearLayout) findViewById(R.id.ll_relationship);

		// Listed in basic_key order, not layout order; reordering this array without basic_key
		// shows values in the wrong rows.
		tv_all = new TextView[] { tv_kid, tv_homework, tv_relationship,
				tv_atitude, tv_exp, tv_pet, tv_oppo, tv_homerela, tv_life };
		ll_all = new LinearLayout[] { ll_kid, ll_homework, ll_relationship,
				ll_atitude, ll_exp, ll_pet, ll_oppo, ll_homerela, ll_life };

	}
}
