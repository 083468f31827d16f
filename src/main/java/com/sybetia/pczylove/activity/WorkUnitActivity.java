/*
 * Verifies the current user's employer. initValue starts a WorkUnitListThread whose reply (what
 * 34) fills the list of unit names and the autocomplete adapter. The submit button checks the
 * typed unit against that list, looks up its UID and starts a JobTestThread with the job number
 * and name. Its reply (what 32) either records the unit and shows WorkUnitDialog or asks the user
 * to wait. Closing the dialog leaves the page, and onDestroy then broadcasts the change if
 * verification succeeded.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.ActvSearchAdapter;
import com.sybetia.pczylove.dialog.WorkUnitDialog;
import com.sybetia.pczylove.thread.JobTestThread;
import com.sybetia.pczylove.thread.WorkUnitListThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户信息认证
 */
public class WorkUnitActivity extends DefaultActivity {

	private AutoCompleteTextView tv_workunit;
	private EditText et_num, et_name;
	private Button btn;
	private ActvSearchAdapter<String> adr;
	private String[] unitNames;
	/**
	 * Holds unit names in server order. Index i matches jsonArray entry i, which findUid relies
	 * on.
	 */
	private ArrayList<String> lists = new ArrayList<String>();
	private JSONArray jsonArray;
	private String UID;
	/**
	 * Set only when what 32 reports success. onDestroy reads it to decide whether to send the
	 * broadcast.
	 */
	private boolean isTest = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workunit);
		GSApplication.getInstance().addActivity(this);
		addTitleView();
		setTopAll(R.drawable.back, R.string.workunit, 0);
		initValue();
		initView();
	}

	private void initView() {
		tv_workunit = (AutoCompleteTextView) findViewById(R.id.tv_workunit);
		et_num = (EditText) findViewById(R.id.et_num);
		et_name = (EditText) findViewById(R.id.et_name);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	private void initValue() {
		// 获取企业名称列表
		startThread(new WorkUnitListThread(handler, this), this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn:
			String JobNum = et_num.getText().toString();
			String name = et_name.getText().toString();
			UID = findUid(tv_workunit.getText().toString());
			// inquire and findUid both ignore case, so a name that differs only in case passes
			// this check and still gets its UID.
			if (!inquire(tv_workunit.getText().toString())) {
				// Until the what 34 reply fills lists, inquire returns false for every name, so
				// this toast shows.
				Toast.makeText(this, "抱歉，我们尚未与贵企业建立企业验证的合作关系。把我们推荐给你的公司HR吧，或者在下面留言，我们会尽量争取合作", Toast.LENGTH_LONG).show();
				break;
			}
			// A matched unit whose entry lacks UID gives "" and also lands here.
			if (TextUtils.isEmpty(JobNum) || TextUtils.isEmpty(name) || TextUtils.isEmpty(UID)) {
				Toast.makeText(this, "请填写完整", Toast.LENGTH_LONG).show();
			} else {
				startThread(
						new JobTestThread(handler, this, GSApplication.getInstance().getCuid(), JobNum, UID, name),
						this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Index i in lists matches entry i in jsonArray because case 34 fills them in the same order.
	 * The first match, ignoring case, wins. No match, or an entry without UID, gives "".
	 */
	private String findUid(String str) {
		for (int i = 0; i < lists.size(); i++) {
			String unitName = lists.get(i);
			if (str.equalsIgnoreCase(unitName)) {
				try {
					// If this entry has no UID, the catch lets the loop go on, so a later entry
					// with the same name can still supply one.
					return jsonArray.getJSONObject(i).getString("UID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject json;
			// Codes of 1000 and up are not parsed; their obj is shown as text. Below that, obj
			// must be JSON, and a parse failure only prints the trace.
			if (msg.what < 1000) {
				try {
					json = new JSONObject(msg.obj.toString());
					switch (msg.what) {

					case 32:
						// Boolean.valueOf is true only for "true", ignoring case. Any other text,
						// such as "1", counts as a failure.
						boolean result = Boolean.valueOf(json.getString("result"));
						if (result) {
							isTest = true;
							// The stored WorkUnit is the text the user typed, not the server's
							// spelling of the name.
							GSApplication.getInstance().getCommunity().put("WorkUnit",
									tv_workunit.getText().toString());
							new WorkUnitDialog(WorkUnitActivity.this, workUnitClick).show();
							Toast.makeText(WorkUnitActivity.this, "验证成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(WorkUnitActivity.this, "后台工作人员会尽快与贵企业接口人进行验证，请耐心等待验证",
									Toast.LENGTH_LONG).show();
						}
						break;

					case 34:
						jsonArray = json.getJSONArray("WorkUnit");
						for (int i = 0; i < jsonArray.length(); i++) {
							// An entry without UnitName throws here, leaving lists partly filled
							// and no adapter set.
							lists.add(jsonArray.getJSONObject(i).getString("UnitName"));
						}
						jsonArray.length();
						// popup copies lists into unitNames, which the adapter then receives as
						// both of its array arguments.
						popup();
						adr = new ActvSearchAdapter<String>(WorkUnitActivity.this,
								android.R.layout.simple_dropdown_item_1line, unitNames, unitNames);
						tv_workunit.setAdapter(adr);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(WorkUnitActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};

	WorkUnitDialog.ClickListener workUnitClick = new WorkUnitDialog.ClickListener() {

		@Override
		public void yesClick(int result) {
			// The result argument is ignored. Leaving the page ends in onDestroy, which sends the
			// broadcast because isTest is true.
			onBackPressed();
		}
	};

	@Override
	protected void onDestroy() {
		// The extras 12 and "true" are sent unchanged to any receiver registered for this action.
		if (isTest) {
			Intent intent = new Intent("Intent_Action_View_Change");
			intent.putExtra("view_change", 12);
			intent.putExtra("view_change_msg", "true");
			sendBroadcast(intent);
		}
		super.onDestroy();
	}

	private void popup() { // 填充下拉列表

		unitNames = new String[lists.size()];
		for (int i = 0; i < lists.size(); i++) {
			String str = lists.get(i);
			unitNames[i] = str;
		}
	}

	/**
	 * 查询当前输入的公司名称是否合作过
	 */
	private boolean inquire(String name) {
		// The first match, ignoring case, returns true. An empty list gives false.
		for (String str : lists) {
			if (str.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
