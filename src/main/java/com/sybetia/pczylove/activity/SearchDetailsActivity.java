/*
 * Runs a search for the JSON string passed as Search_json and shows the SearchPersonal results as
 * rows in ll_list, one page at a time. startThread launches a SeekThread with code 38. The handler
 * clears isthread and hands a non-empty reply to dealSeekResult, which replaces the list on page 0
 * and appends on later pages. Pulling the header reloads page 0. Pulling the footer requests
 * paper+1 until an empty later page sets isNull.
 */
package com.sybetia.pczylove.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.PeoPleViewAdapter;
import com.sybetia.pczylove.thread.SeekThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.view.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索详细资料
 *
 */
public class SearchDetailsActivity extends Activity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private String result;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Current page index; 0 is the first page, and it is set before each request so the reply can
	 * be matched to it.
	 */
	private int paper = 0;
	/**
	 * Set when a later page comes back empty; it blocks further footer loads and is reset when
	 * page 0 is loaded.
	 */
	private boolean isNull = false;
	/**
	 * True while a request is outstanding, so overlapping pulls do not start a second thread.
	 */
	private boolean isthread = false;
	private LinearLayout ll_list;
	private JSONArray jsonArraylove;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_details);
		GSApplication.getInstance().addActivity(this);
		ProgressDialogOperate.showProgressDialog(this);
		initView();
		initcontents();
	}
	private void initView() {
		ll_list = (LinearLayout) findViewById(R.id.ll_search_list);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		findViewById(R.id.detailts_btn_one).setOnClickListener(this);//返回首页
		findViewById(R.id.detailts_btn_two).setOnClickListener(this);//搜索
		pullToRefreshView.setOnHeaderRefreshListener(this);// 头部刷新事件
		pullToRefreshView.setOnFooterRefreshListener(this);// 底部刷新事件
	}
	private void initcontents() {
		result = getIntent().getStringExtra("Search_json");
		System.out.println("result------"+result);
		// With a missing or empty extra no request is sent, and the progress dialog shown in
		// onCreate stays up.
		if (!TextUtils.isEmpty(result)) {
			startThread(0);
		}
	}
	
	private void startThread(int papers){
		// Page 0 is allowed even after the end was reached, so a refresh still works. With isNull
		// true, page 3 is skipped but page 0 runs. Any page is skipped while isthread is set.
		if (!isthread&&(!isNull||papers==0)) {
			paper = papers;
			isthread = true;
			new SeekThread(handler, this,GSApplication.getInstance().getCuid() , result, 38,paper).start();
		}
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			// Cleared for every message code, not just 38, before the reply is handled.
			isthread =false;
			switch (msg.what) {
			case 38:{
				String s = msg.obj.toString();
				if (!TextUtils.isEmpty(s)) {
					dealSeekResult(s);
				}
				}
				break;
			}
		};
	};
	
	private void dealSeekResult(String s){
		System.out.println("seek_result------"+s);
		try {
			jsonArraylove = new JSONObject(s).getJSONArray("SearchPersonal");
			// Page 0 replaces the rows and resets footer state to 2. A later page appends its
			// rows, or, if empty, marks the end with footer state 5.
			if (paper ==0) {
				isNull = false;
				pullToRefreshView.setmFooterState(2);
				ll_list.removeAllViews();
				PeoPleViewAdapter peoPleViewAdapter = new PeoPleViewAdapter(jsonArraylove, ll_list, this, handler);
				peoPleViewAdapter.start();
			}else {
				if (jsonArraylove.length() == 0) {
					isNull = true;
					pullToRefreshView.setmFooterState(5);
				}else {
					PeoPleViewAdapter peoPleViewAdapter = new PeoPleViewAdapter(jsonArraylove, ll_list, this, handler);
					peoPleViewAdapter.start();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detailts_btn_one:{
			Intent intent = new Intent(this,HomeActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.detailts_btn_two:{
			Intent intent = new Intent(this,SearchActivity.class);
			startActivity(intent);
		}
			break;
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isNull) {
			// The next page is requested after a one-second delay, and only if
			// onFooterRefreshComplete returns true.
			pullToRefreshView.postDelayed(new Runnable() {
				public void run() {
					if (pullToRefreshView.onFooterRefreshComplete()) {
						startThread(paper+1);
					}
				}
			}, 1000);
		}else {
			pullToRefreshView.noMoreDataFooterRefresh();
			pullToRefreshView.setmFooterState(5);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After one second, requests page 0 again; dealSeekResult then clears the old rows when
		// the reply arrives.
		pullToRefreshView.postDelayed(new Runnable() {
			public void run() {
				startThread(0);
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
