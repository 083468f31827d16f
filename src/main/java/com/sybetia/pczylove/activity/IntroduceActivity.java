/*
 * Edits the user's self-introduction, capped at LIMIT_NUMEBR characters. onCreate starts
 * IntroduceGetThread, and the handler's code 55 fills the editor and the counter from the returned
 * Data. The save button sends the text through IntroduceSaveThread, and code 56 with ResultCode
 * 1000 broadcasts "action.refreshIndividualCenter" before closing. mTextWatcher keeps the "n/150"
 * counter current and removes a character once the text passes the cap.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.IntroduceGetThread;
import com.sybetia.pczylove.thread.IntroduceSaveThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内心独白
 *
 */
@SuppressLint("NewApi")
public class IntroduceActivity extends DefaultActivity{

	private static final int LIMIT_NUMEBR = 150;

	private Context context = this;
	private String mEditString;
	private EditText et_introduce;
	private TextView tv_num;
	SharedPreferencesHelper sharedPreferencesHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activiyi_introduce);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		initView();
		startThread(new IntroduceGetThread(handler, context, GSApplication.getInstance().getCookCode(), GSApplication.getInstance().getCuid()), context);
	}

	private void initView() {
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		// tv_title, btn_one and btn_two are inherited from DefaultActivity, and onCreate calls
		// addTitleView before this method.
		tv_title.setText("内心独白");
		tv_title.setVisibility(View.VISIBLE);
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_two.setText("保存");
		btn_two.setBackground(null);
		btn_two.setVisibility(View.VISIBLE);
		btn_two.setTextColor(getResources().getColor(R.color.lightpink1));
		tv_num = (TextView) findViewById(R.id.tv_num);
		et_introduce.addTextChangedListener(mTextWatcher);
		btn_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only text is rejected. Any other text is sent untrimmed, since the
				// else-if always holds once the first test fails.
				if (et_introduce.getText().toString().trim().equals("")) {
					// A duration of 0 is Toast.LENGTH_SHORT.
					Toast.makeText(context, "请输入内容", 0).show();
				}else if (!TextUtils.isEmpty(et_introduce.getText().toString())) {
					String s = et_introduce.getText().toString();
					startThread(new IntroduceSaveThread(handler, context,
							sharedPreferencesHelper.getStringValue("CookCode"), 
							sharedPreferencesHelper.getStringValue("CusID"), s), context);
				} 
			}
		});
		btn_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			// Only codes below 1000 are parsed as JSON replies; any other code just closes the
			// progress dialog.
			if (msg.what < 1000) {
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					switch (msg.what) {
					case 55:
						    mEditString = json.getString("Data");
							et_introduce.setText(json.getString("Data"));
							// For example, 12 loaded characters show "12/150".
							tv_num.setText(mEditString.length() + "/" + LIMIT_NUMEBR);
						
						break;
					case 56:
							// On success the broadcast asks receivers of that action to refresh
							// before the screen closes; any other code keeps the screen open for
							// another try.
							if(json.getInt("ResultCode") == 1000){
								Toast.makeText(context, "保存成功", 0).show();
								Intent intent = new Intent();
								intent.setAction("action.refreshIndividualCenter");
								sendBroadcast(intent);
								finish();
							}else {
							Toast.makeText(context, "保存失败", 0).show();
							}
						
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	TextWatcher mTextWatcher = new TextWatcher() {
		// Holds the CharSequence passed to beforeTextChanged; both the counter and the limit check
		// measure temp.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			tv_num.setText(temp.length() + "/" + LIMIT_NUMEBR);
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_introduce.getSelectionStart();
			editEnd = et_introduce.getSelectionEnd();
			// Fires at 151 or more characters. It warns, deletes from one character before the
			// selection start to the selection end (for a plain cursor, the character just typed),
			// writes the text back and moves the cursor to the old start.
			if (temp.length() >= LIMIT_NUMEBR + 1) {
				Toast.makeText(IntroduceActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_introduce.setText(s);
				et_introduce.setSelection(tempSelection);
			}
		}
	};


}
