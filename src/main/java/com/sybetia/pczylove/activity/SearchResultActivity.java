/*
 * Shows search results for the criteria passed in the "json" extra, loading them 30 at a time
 * through SearchThread and appending each page to the list. A request starts on create, on each
 * pull-up at the list's end, and on an "action.refreshResult" broadcast, which first empties the
 * list and returns to page 1. All replies come back to one Handler. It parses result pages,
 * reports follow results coming from the adapter, and shows any message with code 1000 or higher
 * as an error text. These paths share the isThread flag and pageIndex_surrend, which decide
 * whether a request may start and which page it asks for.
 */
package com.sybetia.pczylove.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.SurrendAdapter;
import com.sybetia.pczylove.model.SurrendList;
import com.sybetia.pczylove.thread.SearchThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends DefaultActivity {
	private Context context = this;
	private PullToRefreshListView pulllistView;
	private ListView listView;
	/**
	 * Next page to request, starting at 1; it grows by one only after a non-empty page is added.
	 */
	private int pageIndex_surrend = 1;
	private RefreshListener freshListener;
	private ArrayList<SurrendList> arrayList = new ArrayList<SurrendList>();
	private SurrendAdapter adapter;
	private Button btn_one;
	private TextView tv_title;
	private Boolean isThread = false;
	private JSONObject jsonObject;
	/**
	 * IfMatchmaker read from the criteria, passed to SearchThread as its own argument in addition
	 * to the full JSON.
	 */
	private String isMatch;
	private JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrend);
		initView();
		setThread();
	}

	private void initView() {
		freshListener = new RefreshListener();
		pulllistView = (PullToRefreshListView) findViewById(R.id.lv_surrend);
		// Only a pull-up from the list's end triggers loading, so onPullDownToRefresh is left
		// empty.
		pulllistView.setMode(Mode.PULL_FROM_END);
		pulllistView.setOnRefreshListener(freshListener);
		listView = pulllistView.getRefreshableView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_one = (Button) findViewById(R.id.btn_one);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("搜索结果");
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		// The adapter gets the same handler, so its follow replies arrive as message 1 in
		// handleMessage.
		adapter = new SurrendAdapter(context, arrayList, handler);
		listView.setAdapter(adapter);
		try {
			jsonObject = new JSONObject(bundle.getString("json"));
			isMatch = jsonObject.getString("IfMatchmaker");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshResult");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		btn_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class RefreshListener implements OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number advances when a page arrives, so the first pull-up asks for page 2.
			if (isThread) {
				refreshView.onRefreshComplete();
				return;
			}
			setThread();
		}
	}

	private void setThread() {
		// isThread keeps a single request in flight. The handler clears it on every message
		// except follow results from the adapter.
		if (!isThread) {
			ProgressDialogOperate.showProgressDialog(context);
			isThread = true;
			// Passes the handler for the reply, the application's cook code, the criteria string,
			// the current page, page size 30 and the matchmaker flag.
			startThread(new SearchThread(handler, context,
					GSApplication.getInstance().getCookCode(), jsonObject
							.toString(), String.valueOf(pageIndex_surrend),
					"30", isMatch), context);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed on every message, whatever its code.
			ProgressDialogOperate.dismissProgressDialog();
			if (msg.what != 1 && msg.what != 2) {
				isThread = false;
			}
			// Codes below 1000 are results. Codes of 1000 and above carry a text in obj that is
			// shown as a long toast, and the pull is then ended.
			if (msg.what < 1000) {
				switch (msg.what) {
				case 50:
					try {
						if (msg.obj != null) {
							JSONObject json = new JSONObject(msg.obj.toString());
							String isNull = json.getString("Data");
							// Data may come back as the text null or as an empty array. Then a
							// toast asks the user to widen the conditions, and the page number is
							// not advanced.
							if (isNull.equals("null") || isNull.equals("[]")) {
								Toast.makeText(context, "无会员到达要求，请放宽条件再搜索！",
										Toast.LENGTH_SHORT).show();
								pulllistView.onRefreshComplete();
							} else {
								// Each entry's fields are read with getString or getBoolean, so a
								// missing field throws and ends the loop. The entries already
								// added stay in the list, and the page number is not advanced.
								jsonArray = json.getJSONArray("Data");
								for (int i = 0; i < jsonArray.length(); i++) {
									SurrendList surrendList = new SurrendList();
									JSONObject json2 = jsonArray
											.getJSONObject(i);
									surrendList.setCusId(json2
											.getString("CusId"));
									surrendList.setNickName(json2
											.getString("NickName"));
									surrendList.setGender(json2
											.getString("Gender"));
									surrendList.setAge(json2.getString("Age"));
									surrendList.setEdu(json2.getString("Edu"));
									surrendList.setSalary(json2
											.getString("Salary"));
									surrendList
											.setHigh(json2.getString("High"));
									surrendList.setWeight(json2
											.getString("Weight"));
									surrendList.setCity(json2.getString("City"));
									surrendList
											.setLocal(json2.getString("Local"));
									surrendList.setIsIdentity(json2
											.getBoolean("IsIdentity"));
									surrendList.setIsUnit(json2
											.getBoolean("IsUnit"));
									surrendList.setLevel(json2
											.getString("Level"));
									surrendList.setAvatar(json2
											.getString("Avatar"));
									surrendList.setFocused(json2
											.getBoolean("Focused"));
									surrendList.setIfMatchmaker(json2
											.getString("IfMatchmaker"));// 是否为红娘
									arrayList.add(surrendList);
								}
								pageIndex_surrend++;
								adapter.notifyDataSetChanged();
								pulllistView.onRefreshComplete();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:// 关注或者取消关注
					JSONObject json;
					try {
						json = new JSONObject(msg.obj.toString());
						int ResultCode = json.getInt("ResultCode");
						// On ResultCode 1000 the server's Message is shown, action.MyFragment is
						// broadcast and the list is redrawn; any other code shows a failure toast.
						if (ResultCode == 1000) {
							String message = json.getString("Message");
							Toast.makeText(context, message, Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent("action.MyFragment");
							sendBroadcast(intent);
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			} else {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
				pulllistView.onRefreshComplete();
			}
		}
	};

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshResult")) {
				// Starts over from page 1 with an empty list; the adapter is refreshed at once
				// and again when the reply arrives.
				pageIndex_surrend = 1;
				arrayList.clear();
				adapter.notifyDataSetChanged();
				setThread();
			}
		}
	};

	protected void onDestroy() {
		super.onDestroy();
		if (null != mRefreshBroadcastReceiver)
			unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
