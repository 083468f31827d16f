/*
 * Lists the people the current user follows and opens a profile when a row is tapped. onCreate
 * wires the back controls and starts GetMyAttentionThread with the stored "CusID" and the
 * application's cook code. Its reply arrives on the handler as code 49 and fills arrayList, which
 * backs the adapter. The handler is also given to the adapter; a code 110 reply deletes a row by
 * the index kept in GSApplication. Codes of 1000 or more carry a text that is shown as a toast.
 */
package com.sybetia.pczylove.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.DefaultActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.adapter.AttentionBeMeAdapter;
import com.sybetia.pczylove.model.AttentionList;
import com.sybetia.pczylove.thread.GetMyAttentionThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.view.ListViewCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionBeMeFragment extends DefaultActivity {
	private View view;
	private ListViewCompat listView;
	SharedPreferencesHelper sharedPreferencesHelper;
	protected JSONArray jsonArray;
	private Button btn_one;
	private LinearLayout ll_one;
	private AttentionBeMeAdapter attentionBeMeAdapter;
	/**
	 * Backs both the adapter and the item clicks; only code 49 replies add to it, and they append
	 * without clearing.
	 */
	private ArrayList<AttentionList> arrayList = new ArrayList<AttentionList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_attentiontome);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(AttentionBeMeFragment.this);
		ll_one = (LinearLayout) findViewById(R.id.ll_one);
		btn_one = (Button) findViewById(R.id.btn_one);
		// The layout and the button both route to this activity's onClick, which finishes it.
		ll_one.setOnClickListener(this);
		btn_one.setOnClickListener(this);
		listView = (ListViewCompat) findViewById(R.id.lv_attentiontome);
		initValue();
		setListeners();
	}

	private void initValue() {
		startThread(new GetMyAttentionThread(handler, AttentionBeMeFragment.this, sharedPreferencesHelper
				.getStringValue("CusID"), GSApplication.getInstance().getCookCode()), this);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// Codes below 1000 are results to parse; anything else is shown directly as text.
			if (msg.what < 1000) {
				try {
					switch (msg.what) {
					case 49:
						JSONObject json = new JSONObject(msg.obj.toString());
						String isNull = json.getString("Data");
						// Treats all three string forms of an empty data field ("null", empty and
						// "[]") as no followed users, and leaves the list without an adapter.
						if ("null".equals(isNull) || "".equals(isNull) || "[]".equals(isNull)) {
							Toast.makeText(AttentionBeMeFragment.this, "亲，你还没有关注别人哦！", Toast.LENGTH_SHORT).show();
						} else {
							jsonArray = json.getJSONArray("Data");
							for (int i = 0; i < jsonArray.length(); i++) {
								AttentionList data = new AttentionList();
								JSONObject obj = jsonArray.getJSONObject(i);
								data.setNickname(obj.getString("nickname"));
								data.setToID(obj.getString("ToID"));
								data.setFriendID(obj.getString("FriendID"));
								data.setFromID(obj.getString("FromID"));
								data.setHead_pic(obj.getString("head_pic"));
								arrayList.add(data);
							}
							// Each code 49 reply builds a new adapter over the shared list and the
							// same handler.
							attentionBeMeAdapter = new AttentionBeMeAdapter(AttentionBeMeFragment.this, arrayList, handler);
							listView.setAdapter(attentionBeMeAdapter);
						}
						break;
					case 110:
						JSONObject Listjson = new JSONObject(msg.obj.toString());
						// ResultCode "1000" means success and removes the row; in both branches
						// the server's Message is shown.
						if (Listjson.getString("ResultCode").equals("1000")) {
							// The row index is getDeletedRowCode() minus 110, e.g. 113 removes row 3.
							int postion = GSApplication.getInstance().getDeletedRowCode() - 110;
							arrayList.remove(postion);
							attentionBeMeAdapter.notifyDataSetChanged();
							Toast.makeText(AttentionBeMeFragment.this,
									Listjson.getString("Message"), 0).show();
							
						} else {
							Toast.makeText(AttentionBeMeFragment.this,
									Listjson.getString("Message"), 0).show();
						}

						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AttentionBeMeFragment.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}

		}
	};

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header views, so these are subtracted to index arrayList;
				// with one header, position 1 maps to item 0.
				int headCount = listView.getHeaderViewsCount();
				int realPosition = position - headCount;
				AttentionList json = arrayList.get(realPosition);
				// ToID is sent as the profile's cusID, along with the nickname, the picture and
				// focus set to true.
				String cuid = json.getToID();
				String NickName = json.getNickname();
				String filetop = json.getHead_pic();
				Intent intent = new Intent(AttentionBeMeFragment.this,
						IndividualCenterActivity.class);
				intent.putExtra("cusID", cuid);
				intent.putExtra("NickName", NickName);
				intent.putExtra("FileImg", filetop);
				intent.putExtra("focus", true);
				startActivity(intent);
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The button and its surrounding layout both close this screen.
		case R.id.btn_one:
		case R.id.ll_one:
			finish();
			break;

		default:
			break;
		}
	}

}
