/*
 * Shows one event from the JSON string passed as the "abInfo" extra, then asks AbInfoThread for
 * more detail and lets the user sign up through AbEditDialog and AddAbPeopleThread. Both threads
 * reply to the shared handler. Message 22 fills in the content and rechecks sign-up state. Message
 * 23 reports the sign-up result and, on success, broadcasts a change and closes. The add button
 * becomes a disabled "already joined" button when the current user's id is in JoinID. It becomes a
 * disabled "my event" button when the current user created the event, and that check runs last, so
 * it wins.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.AbEditDialog;
import com.sybetia.pczylove.thread.AbInfoThread;
import com.sybetia.pczylove.thread.AddAbPeopleThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情
 * 
 *
 */
public class AbInfoActivity extends DefaultActivity {
	private TextView tv_ab_name, tv_local, tv_time, tv_type, tv_content, tv_people_num;
	private Button btn_add;
	private Bundle bundle;
	/**
	 * Event id and creator id from abInfo; the detail thread, the sign-up thread and the avatar
	 * click all read them.
	 */
	private String CeID, Cuid;
	private ImageView iv_head;
	SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ab_info);
		GSApplication.getInstance().addActivity(this);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		setTopAll(R.drawable.image_back, R.string.ab_info, 0);
		initView();
		initValue();
		// Tapping the avatar opens the creator's UserActivity and closes this screen.
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent toUserIntent = new Intent(AbInfoActivity.this, UserActivity.class);
				toUserIntent.putExtra("cusID", Cuid);
				startActivity(toUserIntent);
				finish();
			}
		});
	}

	private void initView() {
		// Read here because initValue reads bundle right after initView.
		bundle = getIntent().getExtras();
		tv_ab_name = (TextView) findViewById(R.id.tv_ab_name);
		tv_local = (TextView) findViewById(R.id.tv_local);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_people_num = (TextView) findViewById(R.id.tv_people_num);
		iv_head = (ImageView) findViewById(R.id.iv_head);

		btn_add = (Button) findViewById(R.id.btn_add);
	}

	private void initValue() {
		try {
			// Every key below is required; a missing one throws JSONException, which skips the
			// remaining fills and button checks, but the listener and detail thread below still
			// start.
			JSONObject json = new JSONObject(bundle.getString("abInfo"));
			CeID = json.getString("CeID");
			Cuid = json.getString("CusID");

			tv_ab_name.setText(json.getString("Title"));
			tv_local.setText(json.getString("CeLocation"));
			tv_time.setText(MUtil.getStringDyTime(json.getString("StartDate")));
			tv_type.setText(json.getString("CeCategory"));
			tv_people_num.setText(json.getString("Partor") + "人");

			DisplayImageOptions options = ImageLoaderInit.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(json.getString("FileAddress"), iv_head, options);
			iv_head.setTag(json.getString("FileAddress"));

			// JoinID holds "#"-separated user ids; "12#34" with current user "34" marks the button
			// joined, and a value without "#" is compared whole.
			String JoinID = json.getString("JoinID");
			Prints.i(JoinID);
			if (JoinID.contains("#")) {
				String[] JoinIDs = JoinID.split("#");
				for (String str : JoinIDs) {
					if (str.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
						btnChange1();
					}
				}
			} else {
				if (JoinID.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
					btnChange1();
				}
			}

			// Runs after the join check, so a creator who also appears in JoinID ends up with the
			// "my event" button.
			if (Cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
				btnChange2();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		btn_add.setOnClickListener(this);
		startThread(new AbInfoThread(handler, this, Cuid, CeID), this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_add:
			new AbEditDialog(this, anClickListener).show();
			break;
		}
	}

	AbEditDialog.ClickListener anClickListener = new AbEditDialog.ClickListener() {

		@Override
		public void yesClick(String content, int item) {
			// Item 1 sends the typed text with the sign-up; any other item signs up with empty
			// content.
			if (item == 1) {
				startThread(new AddAbPeopleThread(handler, AbInfoActivity.this, sharedPreferencesHelper.getStringValue("CusID"), CeID, content), AbInfoActivity.this);
			} else {
				startThread(new AddAbPeopleThread(handler, AbInfoActivity.this, sharedPreferencesHelper.getStringValue("CusID"), CeID, ""), AbInfoActivity.this);
			}
		}
	};

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject json;
			try {
				json = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 22:
					JSONArray array = json.getJSONArray("EventsDetails");
					if (array.length() > 0) {
						JSONObject object = array.getJSONObject(0);
						String content = object.getString("CeContent");
						// Turns each literal two-backslash-n sequence in the text into a real line
						// break.
						tv_content.setText(content.replace("\\\\n", "\n"));
						String JoinID = object.getString("JoinID");
						if (JoinID.contains("#")) {
							String[] JoinIDs = JoinID.split("#");
							for (String str : JoinIDs) {
								// Here the current user comes from GSApplication.getCuid, while
								// initValue used the "CusID" preference.
								if (str.equals(GSApplication.getInstance().getCuid())) {
									btnChange1();
								}
							}
						} else {
							if (JoinID.equals(GSApplication.getInstance().getCuid())) {
								btnChange1();
							}
						}

						if (Cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
							btnChange2();
						}
					}
					break;
				case 23:
					// Boolean.valueOf is true only for the text "true", ignoring case, so any
					// other result shows the server's msg.
					if (Boolean.valueOf(json.getString("result"))) {
						Toast.makeText(AbInfoActivity.this, "报名成功", 1).show();
						// Uses the same broadcast action that AbFindActivity sends, here with
						// view_change 2 and message "change".
						Intent intent = new Intent("Intent_Action_View_Change");
						intent.putExtra("view_change", 2);
						intent.putExtra("view_change_msg", "change");
						sendBroadcast(intent);
						finish();
					} else {
						Toast.makeText(AbInfoActivity.this, json.getString("msg"), 1).show();
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Marks the user as signed up and makes the button unclickable, so the sign-up dialog can't
	 * reopen.
	 */
	private void btnChange1() {
		btn_add.setText("我已报名");
		btn_add.setTextColor(getResources().getColor(R.color.bluegreen));
		btn_add.setBackgroundResource(R.drawable.iamge_btn_grey_02);
		btn_add.setClickable(false);
	}

	/**
	 * Shown to the event's creator; it is also unclickable.
	 */
	private void btnChange2() {
		btn_add.setText("我发起的活动");
		btn_add.setTextColor(getResources().getColor(R.color.white));
		btn_add.setBackgroundResource(R.drawable.image_btn_rose_red);
		btn_add.setClickable(false);
	}
}
