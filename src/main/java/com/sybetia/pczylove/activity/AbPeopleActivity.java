/*
 * Lists the people signed up for one event. It reads the "ceid" and "cusID" extras, starts
 * AbPeopleThread, and handles that thread's reply 24. An empty "EventsPersonal" array shows a
 * toast. Otherwise the array is bound to the ListView through MyAbPeopleAdapter.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.MyAbPeopleAdapter;
import com.sybetia.pczylove.thread.AbPeopleThread;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名人员
 * 
 *
 */
public class AbPeopleActivity extends DefaultActivity {
	private ListView listview;
	private int paper = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ab_people);
		addTitleView();
		setTopAll(R.drawable.image_back, R.string.ab_people, 0);
		initView();
		initValue();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview);

	}

	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		String ceid = bundle.getString("ceid");
		String cuid = bundle.getString("cusID");
		startThread(new AbPeopleThread(handler, this, cuid, ceid), this);
	}

	Handler handler = new Handler() {
		// Dismisses the progress dialog before parsing, so it closes even when the JSON is bad.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject json;
			try {
				json = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 24:
					JSONArray array = json.getJSONArray("EventsPersonal");
					// With no sign-ups the ListView gets no adapter and stays empty.
					if (array == null || array.length() == 0) {
						Toast.makeText(AbPeopleActivity.this, "此活动暂时没人报名", 1).show();
					} else {
						MyAbPeopleAdapter adpater = new MyAbPeopleAdapter(AbPeopleActivity.this, array);
						listview.setAdapter(adpater);
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
}
