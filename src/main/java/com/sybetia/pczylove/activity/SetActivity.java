/*
 * Lets the user toggle three stored flags (news, shake, voice), open related account screens,
 * clear cached files and log out. Each flag is held in three places that the code keeps equal: a
 * boolean field, a checkbox, and a SharedPreferences entry whose key is the checkbox's name.
 * onCreate builds the title bar, then initView binds the views and initValue reads the stored
 * values and attaches the listeners, so initView must run first or initValue would call methods on
 * null views. Row taps go through one shared click listener that switches on the view id,
 * cache-clear results come back through the handler, and logout goes through a confirmation dialog
 * before exit clears the stored session values.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.SignupNopage;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.UpdateDialog;
import com.sybetia.pczylove.thread.ClearFileThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

/**
 * 设置界面
 */
public class SetActivity extends DefaultActivity {
	private LinearLayout ll_news;
	private LinearLayout ll_shake;
	private LinearLayout ll_voice;
	private LinearLayout ll_clear;
	private LinearLayout ll_bind_account;
	private LinearLayout ll_about;
	private LinearLayout ll_check;
	private LinearLayout ll_updatepass;
	private LinearLayout ll_feedback;
	private LinearLayout ll_updates;
	private LinearLayout ll_exchangeImage;
	private CheckBox cb_news;
	private CheckBox cb_shake;
	private CheckBox cb_voice;
	private CheckBox cb_clear;
	private RelativeLayout rl_quit;
	/**
	 * Assigned in initValue and used by every listener and by exit, so none of them may run before
	 * initValue has finished.
	 */
	private SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Mirrors the news checkbox; row taps flip it and the checkbox listener overwrites it, so both
	 * paths start from the current state.
	 */
	boolean stateNews;
	boolean stateShake;
	boolean stateVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object, whose exit method is called at the
		// end of exit().
		GSApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set);
		addTitleView();
		setTopAll(R.drawable.back, R.string.set, 0);

		initView();

		initValue();
	}

	private void initView() {
		cb_news = (CheckBox) findViewById(R.id.cb_news);
		cb_shake = (CheckBox) findViewById(R.id.cb_shake);
		cb_voice = (CheckBox) findViewById(R.id.cb_voice);
		cb_clear = (CheckBox) findViewById(R.id.cb_clear);
		ll_news = (LinearLayout) findViewById(R.id.ll_news);
		ll_shake = (LinearLayout) findViewById(R.id.ll_shake);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		ll_bind_account = (LinearLayout) findViewById(R.id.ll_bind_account);

		ll_about = (LinearLayout) findViewById(R.id.ll_about);
		ll_check = (LinearLayout) findViewById(R.id.ll_check_update);
		ll_updatepass = (LinearLayout) findViewById(R.id.ll_updatepass);
		rl_quit = (RelativeLayout) findViewById(R.id.rl_menu_logoff);
	}

	private void initValue() {

		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(SetActivity.this);
		// The stored flag seeds both the field and the box, so if "cb_news" was saved as true the
		// box opens checked and the first row tap turns it off.
		stateNews = sharedPreferencesHelper.getBooleanValue("cb_news");
		cb_news.setChecked(stateNews);

		stateShake = sharedPreferencesHelper.getBooleanValue("cb_shake");
		cb_shake.setChecked(stateShake);

		stateVoice = sharedPreferencesHelper.getBooleanValue("cb_voice");
		cb_voice.setChecked(stateVoice);
		// The clear checkbox only shows its stored value; it has no field and no listener here,
		// and tapping its row runs the clearing thread instead.
		cb_clear.setChecked(sharedPreferencesHelper.getBooleanValue("cb_clear"));

		ll_news.setOnClickListener(onClickListener);
		ll_shake.setOnClickListener(onClickListener);
		ll_voice.setOnClickListener(onClickListener);
		ll_clear.setOnClickListener(onClickListener);
		ll_bind_account.setOnClickListener(onClickListener);
		ll_about.setOnClickListener(onClickListener);
		ll_check.setOnClickListener(onClickListener);
		ll_updatepass.setOnClickListener(onClickListener);
		rl_quit.setOnClickListener(onClickListener);

		// Handles taps on the box itself; updating the field first means a later row tap flips
		// from the value now shown.
		cb_news.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				stateNews = isChecked;
				sharedPreferencesHelper.putBooleanValue("cb_news", isChecked);

			}
		});
		cb_shake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				stateShake = isChecked;
				sharedPreferencesHelper.putBooleanValue("cb_shake", isChecked);

			}
		});
		cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				stateVoice = isChecked;
				sharedPreferencesHelper.putBooleanValue("cb_voice", isChecked);

			}
		});
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_news:
				// Flip, then show, then store: from false, stateNews becomes true, the box is
				// checked and "cb_news" is saved as true. Because setChecked changes the box's
				// state, the checkbox listener also fires and saves the same value again.
				stateNews = !stateNews;
				cb_news.setChecked(stateNews);
				sharedPreferencesHelper.putBooleanValue("cb_news", stateNews);
				break;
			case R.id.ll_shake:
				stateShake = !stateShake;
				cb_shake.setChecked(stateShake);
				sharedPreferencesHelper.putBooleanValue("cb_shake", stateShake);
				break;
			case R.id.ll_voice:

				stateVoice = !stateVoice;
				cb_voice.setChecked(stateVoice);
				sharedPreferencesHelper.putBooleanValue("cb_voice", stateVoice);
				break;

			case R.id.ll_about:
				Intent toAboutIntent = new Intent(SetActivity.this,
						AboutUsActivity.class);
				startActivity(toAboutIntent);
				break;
			case R.id.ll_check_update:

				Intent checkIntent = new Intent(SetActivity.this,
						CheckUpdateActivity.class);
				startActivity(checkIntent);
				break;

			case R.id.ll_clear:
				// Runs the clearing thread with this activity's handler; the handler below shows
				// the result text for message codes 1201 and 201.
				startThread(new ClearFileThread(handler, SetActivity.this),
						SetActivity.this);
				break;
			case R.id.ll_bind_account:
				Intent intent2 = new Intent(SetActivity.this,
						AccountBindingActivity.class);
				startActivity(intent2);
				break;
			case R.id.ll_updatepass:
				Intent intent1 = new Intent(SetActivity.this,
						FindPassWordActivity.class);
				// The string extra flag=updatePass goes to the target screen; its key and value
				// must match what that screen reads.
				intent1.putExtra("flag", "updatePass");
				startActivity(intent1);
				break;
			case R.id.rl_menu_logoff:
				exitDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 退出对话框
	 */
	protected void exitDialog() {
		// Only the confirm path acts; noClick is empty, so choosing cancel changes no stored
		// value.
		UpdateDialog.ClickListener mClickListener = new UpdateDialog.ClickListener() {

			@Override
			public void yesClick(int item) {
				exit();
			}

			@Override
			public void noClick() {

			}
		};
		UpdateDialog dialog = new UpdateDialog(SetActivity.this,
				mClickListener, "退出鹏城之约吗？", "退出", "取消");
		dialog.show();
	}

	/** 清除缓存结果提示 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed before the switch, so it closes for any message
			// code, including ones with no toast.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {

			// Codes 1201 and 201 both show msg.obj as a long toast, so a sender using either code
			// must attach a non-null object.
			case 1201:
				Toast.makeText(SetActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 201:
				Toast.makeText(SetActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 退出程序
	 */
	private void exit() {

		// Runs ExitApp first, then blanks CookCode and CusID so the stored session values are no
		// longer present.
		ExitApp();
		sharedPreferencesHelper.putStringValue("CookCode", "");
		sharedPreferencesHelper.putStringValue("CusID", "");

		// 退出第三方登录账号
		SignupNopage.clearPlatfor();

		// The login screen is started before the application-wide exit call.
		Intent intent = new Intent(SetActivity.this, LoginActivity.class);
		startActivity(intent);
		GSApplication.getInstance().exit();

	}

}
