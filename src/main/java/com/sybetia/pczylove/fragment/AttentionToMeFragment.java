/*
 * Lists the people who follow the current user. onCreate wires the back controls and starts
 * GetAttentionMeThread with the stored "CusID" and the application's cook code. The reply reaches
 * the handler as code 48, and its "Data" array goes straight to the adapter rather than being
 * copied into model objects. Codes of 1000 or more carry a message that is shown as a toast, and
 * either back control finishes the activity.
 */
package com.sybetia.pczylove.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.DefaultActivity;
import com.sybetia.pczylove.adapter.AttentionToMeAdapter;
import com.sybetia.pczylove.thread.GetAttentionMeThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionToMeFragment extends DefaultActivity {

	private View view;
	private ListView listView;
	SharedPreferencesHelper sharedPreferencesHelper;
	protected JSONArray jsonArray;
	private AttentionToMeAdapter attentionToMeAdapter;
	private LinearLayout ll_one;
	private Button btn_one;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_attentionbeme);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(AttentionToMeFragment.this);
		ll_one = (LinearLayout) findViewById(R.id.ll_one);
		btn_one = (Button) findViewById(R.id.btn_one);
		btn_one.setOnClickListener(this);
		ll_one.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_attentionbeme);
		initValue();
	}

	private void initValue() {
		startThread(new GetAttentionMeThread(handler, AttentionToMeFragment.this, sharedPreferencesHelper
				.getStringValue("CusID"), GSApplication.getInstance().getCookCode()), this);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// Codes below 1000 are parsed as results; higher codes are shown as plain text.
			if (msg.what < 1000) {
				try {
					switch (msg.what) {
					case 48:
						JSONObject json = new JSONObject(msg.obj.toString());
						String isNull = json.getString("Data");
						// "null", an empty string and "[]" all mean nobody follows the user yet,
						// so only a toast appears and no adapter is set.
						if ("null".equals(isNull) || "".equals(isNull) || "[]".equals(isNull)) {
							Toast.makeText(AttentionToMeFragment.this, "亲，现在还没有人关注你哦！", Toast.LENGTH_SHORT).show();
						} else {
							jsonArray = json.getJSONArray("Data");
							// Each reply builds a new adapter over the raw JSONArray together with
							// this handler; among codes below 1000, only 48 is acted on here.
							attentionToMeAdapter = new AttentionToMeAdapter(AttentionToMeFragment.this, jsonArray, handler);
							listView.setAdapter(attentionToMeAdapter);
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AttentionToMeFragment.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}

		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_one:
		// Both controls close the screen.
		case R.id.ll_one:
			finish();
			break;

		default:
			break;
		}
	}
}
