/*
 * Shows the activities the signed-in user has applied to, loaded one page at a time. onCreate
 * resets the page index to 1 in GSApplication and requests the first page. Each pull-up raises the
 * index and requests the next page. ActivieApplyThread reports back to the handler, which appends
 * each returned item to arrayList and rebuilds the list adapter, or shows a toast when the server
 * returns no data.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.ActiveAdapter_New;
import com.sybetia.pczylove.model.DataActivityList;
import com.sybetia.pczylove.thread.ActivieApplyThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyActivity extends DefaultActivity {
	/**
	 * One-based page number; copied into GSApplication as a string because initValue reads the
	 * page from there.
	 */
	int pageidex_apply = 1;
	private String shibie = "1";
	private LinearLayout ll_back_apply;
	private JSONArray jsonArray;
	private PullToRefreshListView lv_activie_apply;
	private ListView listView;
	private ArrayList<DataActivityList> arrayList;
	private ActiveAdapter_New adapter;
	private ImageView iv_back_apply;
	SharedPreferencesHelper sharedPreferencesHelper;

	private RefreshListener freshListener = new RefreshListener();
	/**
	 * Both back controls start HomeActivity rather than only finishing this screen.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(ApplyActivity.this, HomeActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_apply);
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(ApplyActivity.this);
		initView();
		GSApplication.getInstance().setPageIndex_apply("" + pageidex_apply);
		jsonArray = new JSONArray();
		arrayList = new ArrayList<DataActivityList>();
		initValue();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen ends it, so coming back always reloads from page 1.
		finish();
	}

	/****************************************************************************/
	/**
	 * 获取数据
	 */
	private void initValue() {
		 // Session cookie and customer id come from shared preferences; page index and page size
		 // come from GSApplication.
		 ApplyActivity.this.startThread(new ActivieApplyThread(handler,
		 ApplyActivity.this, sharedPreferencesHelper.getStringValue("CookCode"),
					sharedPreferencesHelper.getStringValue("CusID"), GSApplication
							.getInstance().getPageIndex_apply(), GSApplication
							.getInstance().getPageSize_apply()),
					ApplyActivity.this);
	}

	/****************************************************************************/
	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back_apply = (ImageView) findViewById(R.id.iv_back_apply);
		ll_back_apply = (LinearLayout) findViewById(R.id.ll_back_apply);
		iv_back_apply.setOnClickListener(myOnClickListener);
		ll_back_apply.setOnClickListener(myOnClickListener);
		lv_activie_apply = (PullToRefreshListView) findViewById(R.id.lv_activie_apply);
		// Only pulling from the end is enabled, which is why onPullDownToRefresh does nothing.
		lv_activie_apply.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_activie_apply.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		lv_activie_apply.setOnRefreshListener(freshListener);
		listView = lv_activie_apply.getRefreshableView();
	}

	/****************************************************************************/
	/**
	 * 上拉下拉监听
	 */
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		/**
		 * 下拉刷新
		 */
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
		}

		/**
		 * 上拉加载刷新
		 */
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The index advances before each request, so the first pull-up asks for page 2, the
			// next for page 3.
			pageidex_apply++;
			GSApplication.getInstance().setPageIndex_apply("" + pageidex_apply);
			initValue();
		}
	}

	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				JSONObject json = null;
				switch (msg.what) {
				// 65 is the reply code for the applied-activities request.
				case 65:
					json = new JSONObject(msg.obj.toString());
					// The server marks an empty page with the string "null" in Data. With an empty
					// list this means nothing has been applied for; otherwise the last page was
					// already loaded. A duration of 0 is Toast.LENGTH_SHORT.
					if (json.getString("Data").equals("null")) {
						if (arrayList.size() > 0) {
							Toast.makeText(getApplicationContext(),
									"没有更多活动了！", 0).show();
						}else {
							Toast.makeText(getApplicationContext(),
									"你还没有参加活动！", 0).show();
						}
						// Ends the pull-up loading state so the list can be pulled again.
						lv_activie_apply.onRefreshComplete();
					} else {
						// Items are appended, so arrayList holds every page loaded so far; a
						// missing key throws and stops the page at that item, leaving earlier
						// items in the list.
						jsonArray = json.getJSONArray("Data");
						for (int i = 0; i < jsonArray.length(); i++) {
							DataActivityList activeData = new DataActivityList();
							json = jsonArray.getJSONObject(i);
							activeData.setAvatar(json.getString("Avatar"));
							activeData.setActivityID(json
									.getString("ActivityID"));
							activeData.setName(json.getString("Name"));
							activeData.setCategory(json.getString("Category"));
							activeData.setDateType(json.getString("DateType"));
							activeData.setMaleCount(json
									.getString("MaleCount"));
							activeData.setFemaleCount(json
									.getString("FemaleCount"));
							activeData.setAppliedMaleCount(json
									.getString("AppliedMaleCount"));
							activeData.setAppliedFemaleCount(json
									.getString("AppliedFemaleCount"));
							activeData
									.setDateFrom(json.getString("DateFrom"));
							activeData.setDateTo(json.getString("DateTo"));
							activeData.setPublishNickName(json
									.getString("PublishNickName"));
							activeData.setAddress(json.getString("Address"));
							activeData.setFee(json.getString("Fee"));
							activeData.setFeeType(json.getString("FeeType"));
							activeData.setMark(json.getString("Mark"));
							activeData.setPublishDate(json
									.getString("PublishDate"));
							activeData.setApplyEndDate(json
									.getString("ApplyEndDate"));
							activeData.setShareUrl(json.getString("ShareUrl"));
							activeData.setUrl(json.getString("Url"));
							arrayList.add(activeData);
						}
						// A new adapter over the whole accumulated list is set for every page.
						adapter = new ActiveAdapter_New(ApplyActivity.this,
								arrayList, shibie);
						adapter.notifyDataSetChanged();
						listView.setAdapter(adapter);
						lv_activie_apply.onRefreshComplete();
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
