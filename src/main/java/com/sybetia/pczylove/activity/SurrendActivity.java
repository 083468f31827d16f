/*
 * Shows a paged list of nearby users and handles follow results for them. setThread starts
 * RecommendedNearbyThread with the user id, cookie code, page number and a page size of 10,
 * guarded by isThread so only one request runs at a time. The thread reads the page number from
 * GSApplication, not from the field, so every change to pageIndex_surrend is copied there first.
 * The handler turns message 17 into SurrendList rows appended to arrayList, treats message 1 as a
 * follow reply, and treats any code of 1000 or more as an error whose text is shown. Pulling up at
 * the list end asks for the next page.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.SurrendAdapter;
import com.sybetia.pczylove.model.SurrendList;
import com.sybetia.pczylove.thread.RecommendedNearbyThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边的人
 */
public class SurrendActivity extends DefaultActivity {
	private ListView listView;
	
	private Button btn_one;
	private TextView tv_title;
	/**
	 * Holds this activity; used as the Context for the request thread and for error toasts.
	 */
	private Context context = SurrendActivity.this;
	private SurrendAdapter adapter;

	private PullToRefreshListView pulllistView;
	/**
	 * Holds only the most recently parsed page; all loaded rows live in arrayList.
	 */
	private JSONArray jsonArray;

	/**
	 * Blocks a second request while one is in flight. The handler clears it on every message
	 * except follow results, including errors.
	 */
	private Boolean isThread = false;
	/**
	 * One-based page counter; it is also stored as a string in GSApplication because that is where
	 * the request reads it.
	 */
	private int pageIndex_surrend = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrend);
		// Page 1 must be stored before setThread runs, since the request takes its page argument
		// from GSApplication.
		GSApplication.getInstance().setPageIndex_surrend(
				pageIndex_surrend + "");
		
		initView();
		setThread();

	}
	
	private void initView() {
		pulllistView = (PullToRefreshListView) findViewById(R.id.lv_surrend);
		// With PULL_FROM_END only onPullUpToRefresh is ever triggered, so the empty pull-down
		// handler does no harm.
		pulllistView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pulllistView.setOnRefreshListener(freshListener);
		listView = pulllistView.getRefreshableView();

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_one = (Button) findViewById(R.id.btn_one);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("附近的人");

		btn_one.setBackgroundResource(R.drawable.back);

		btn_one.setVisibility(View.VISIBLE);

		btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SurrendActivity.this.finish();
			}
		});
	}

	private void setThread() {

		// While a request is in flight this call does nothing and shows no second progress dialog.
		if (!isThread) {
			ProgressDialogOperate.showProgressDialog(SurrendActivity.this);
			isThread = true;
			new RecommendedNearbyThread(handler, context, GSApplication
					.getInstance().getCuid(), GSApplication.getInstance()
					.getCookCode(), GSApplication.getInstance()
					.getPageIndex_surrend(), "10").start();
		}

	}
	
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// Codes 1 and 2 do not clear the busy flag, so only the other codes let a new page
			// request start.
			if (msg.what != 1 && msg.what != 2) {
				isThread = false;
			}
			// Codes below 1000 are handled results; 1000 and above are errors whose msg.obj
			// carries the text to show.
			if (msg.what < 1000) {
				switch (msg.what) {
				case 1:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// ResultCode 1000 means the follow succeeded: the server's Message is
						// shown, an "action.MyFragment" broadcast lets listening receivers
						// refresh, and the list redraws. Any other code shows a failure toast.
						if (jsonObject.getInt("ResultCode") == 1000) {
							Toast.makeText(SurrendActivity.this,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
							
							Intent intent = new Intent("action.MyFragment");
							sendBroadcast(intent);
							
							// The adapter is created only when a page arrives, so this relies on a
							// page having been loaded before a follow reply comes in.
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SurrendActivity.this, "关注失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 17:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// Data is first read as a string to detect an empty result: JSON null
						// reads as "null" and an empty array reads as "[]", and either one ends
						// the pull with a toast.
						String isNull = jsonObject.getString("Data");
						if (isNull.equals("null") || isNull.equals("[]")) {
							Toast.makeText(SurrendActivity.this, "附近没有人了！",
									Toast.LENGTH_SHORT).show();
							pulllistView.onRefreshComplete();
						} else {

							jsonArray = jsonObject.getJSONArray("Data");
							// Every key below is required; a missing key or wrong type throws
							// JSONException and jumps to the catch, which keeps any rows already
							// added from this page.
							for (int i = 0; i < jsonArray.length(); i++) {

								SurrendList surrendList = new SurrendList();
								JSONObject json = jsonArray.getJSONObject(i);
								surrendList.setCusId(json.getString("CusId"));
								surrendList.setNickName(json
										.getString("NickName"));
								surrendList.setGender(json.getString("Gender"));
								surrendList.setAge(json.getString("Age"));
								surrendList.setEdu(json.getString("Edu"));
								surrendList.setSalary(json.getString("Salary"));
								surrendList.setHigh(json.getString("High"));

								surrendList.setWeight(json.getString("Weight"));
								surrendList.setCity(json.getString("City"));
								surrendList.setLocal(json.getString("Local"));
								surrendList.setIsIdentity(json
										.getBoolean("IsIdentity"));
								surrendList.setIsUnit(json.getBoolean("IsUnit"));
								surrendList.setLevel(json.getString("Level"));
								surrendList.setAvatar(json.getString("Avatar"));
								surrendList.setFocused(json
										.getBoolean("Focused"));
								surrendList.setIfMatchmaker(json.getString("IfMatchmaker"));

								// Rows are appended, never replaced, so after two pages of 10 the
								// list holds 20 rows with page 2 after page 1.
								arrayList.add(surrendList);
							}

							// A new adapter is built for each page over the same arrayList and
							// given this handler.
							adapter = new SurrendAdapter(SurrendActivity.this,
									arrayList, handler);

							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							pulllistView.onRefreshComplete();

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// On a parse failure the list still shows every row parsed up to that
						// point.
						adapter = new SurrendAdapter(SurrendActivity.this,
								arrayList, handler);
						listView.setAdapter(adapter);
						pulllistView.onRefreshComplete();
						Toast.makeText(SurrendActivity.this, "数据解析失败",
								Toast.LENGTH_SHORT).show();
					}

					break;
				}
			} else {
				// The page increment is undone only when the error ends a pull-up. For example, a
				// failed page 3 drops the counter back to 2, so the next pull asks for page 3
				// again; an error on the first load leaves it at 1.
				if (pulllistView.isRefreshing()) {
					pageIndex_surrend--;
					GSApplication.getInstance().setPageIndex_surrend(
							pageIndex_surrend + "");
					pulllistView.onRefreshComplete();
				}

				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
			}
		};
	};

	private RefreshListener freshListener = new RefreshListener();
	/**
	 * Collects rows from every page for the life of the activity; each adapter built in the
	 * handler shares this same list.
	 */
	private ArrayList<SurrendList> arrayList = new ArrayList<SurrendList>();

	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上提加载更多
			if (isThread) {
				// If a request is already running, the pull animation ends at once and the page is
				// not advanced, so the counter stays in step with pages actually requested.
				refreshView.onRefreshComplete();
				return;
			}
			// Incremented before setThread because the request reads its page from GSApplication.
			pageIndex_surrend++;
			GSApplication.getInstance().setPageIndex_surrend(
					pageIndex_surrend + "");
			setThread();
		}

	}
}
