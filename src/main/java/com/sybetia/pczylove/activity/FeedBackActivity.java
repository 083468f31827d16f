/*
 * Feedback screen: the user types up to 200 characters, a counter shows the length, and commit
 * sends the text with the application's cook code and cuid through FeebackBodyThread. The handler
 * closes the screen on a ResultCode of "1000" and otherwise shows the server's Message. The text
 * watcher recolours the commit label by emptiness and trims input past the limit.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.FeebackBodyThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends DefaultActivity {

	private LinearLayout ll_back;
	private TextView tv_commit, tv_number;
	private EditText edit;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		edit = (EditText) findViewById(R.id.edit);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_number = (TextView) findViewById(R.id.tv_number);
		btn_back = (Button) findViewById(R.id.btn_back);
		// The activity itself is the listener; onClick dispatches on the view id.
		tv_commit.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		edit.addTextChangedListener(mTextWatcher);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_back:
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_commit:
			String editvalue = edit.getText().toString();
			// Only empty text is blocked; whitespace-only text still passes, since isEmpty checks
			// length alone.
			if (!TextUtils.isEmpty(editvalue)) {
				startThread(
						new FeebackBodyThread(handler, FeedBackActivity.this,
								GSApplication.getInstance().getCookCode(),
								GSApplication.getInstance().getCuid(),editvalue),
						FeedBackActivity.this);
			} else {
				Toast.makeText(FeedBackActivity.this, "请输入内容",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			try {
				// Parsing happens before the switch, so a reply that is not JSON throws and is
				// only logged.
				JSONObject json = new JSONObject(msg.obj.toString());

				switch (msg.what) {
				case 35:
					String ResultCode = json.getString("ResultCode");
					// The code is compared as a string; any other value shows the server's own
					// Message.
					if ("1000".equals(ResultCode)) {

						Toast.makeText(FeedBackActivity.this,
								"提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(FeedBackActivity.this,
								json.getString("Message"), Toast.LENGTH_SHORT)
								.show();
					}

					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			// Kept so onTextChanged and afterTextChanged can read the text's length.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			if (TextUtils.isEmpty(edit.getText())) {
				// Grey when empty, pink otherwise; the colour is only visual and does not disable
				// commit.
				tv_commit.setTextColor(getResources().getColor(
						R.color.text_my_gray));
			} else {
				tv_commit.setTextColor(getResources().getColor(
						R.color.lightpink1));
			}
			// Counter text such as "57/200".
			tv_number.setText(new StringBuilder().append(temp.length())
					.append("/").append(200).toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			editStart = edit.getSelectionStart();
			// Cursor positions are read before any trimming, since the deletion range is based on
			// them.
			editEnd = edit.getSelectionEnd();
			// Past 200 characters a toast appears and the excess characters just before the cursor
			// start are deleted, bringing the length back to 200. setText runs
			// this watcher again with the shorter text.
			if (temp.length() >= 200 + 1) {
				// Example: 198 characters with the cursor at the end and 5 pasted gives 203,
				// editStart and editEnd 203, from = 203 - 3 = 200, and delete(200, 203) leaves 200
				// with the cursor at 200.
				Toast.makeText(FeedBackActivity.this,
						"不能超过" + 200 + "个字！", Toast.LENGTH_LONG).show();
				/** 删除多余长度的字 */
				int from = Math.max(0, editStart - (s.length() - 200));
				s.delete(from, editEnd);
				// Covers a cursor too near the start: with 203 characters and the cursor at 2,
				// from is 0, delete(0, 2) leaves 201, and this cuts the tail to 200.
				if (s.length() > 200) {
					s.delete(200, s.length());
				}
				// Keeps the cursor within the shortened text.
				int tempSelection = Math.min(from, s.length());
				edit.setText(s);
				edit.setSelection(tempSelection);
			}
		}
	};

}
