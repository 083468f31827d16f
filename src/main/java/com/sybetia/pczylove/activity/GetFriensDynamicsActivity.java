/*
 * Shows friends' latest dynamics as a list that loads one more page each time the user pulls up
 * from its end. onCreate sets the layout and title bar, then initView wires the pull-to-refresh
 * list and passes a GetFriendsDynamicList request, built with the stored CusID, the cookie code,
 * the page index and size 8, to startThread together with handler. The reply reaches handler:
 * message 0x01 parses each Data entry into a Dynamic and appends it to arrayList, which is then
 * shown through a fresh adapter.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.DynamicAdapter11;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.thread.GetFriendsDynamicList;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取好友最新的活动信息
 * */
public class GetFriensDynamicsActivity extends DefaultActivity {
	private Context mContext = null;
	private Context context=this;
	private Button btn_one;
	private PullToRefreshListView lv_dynamic;	
	
	ArrayList<Object> dynamicList = new ArrayList<Object>();
	DynamicAdapter11 adapter11;
	private ListView listView;
	/**分页*/	
	private RefreshListener freshListener = new RefreshListener();
	/**
	 * Starts at 1 and only ever grows: each pull-up adds one, so the third request asks for page
	 * 3.
	 */
	private int mPageIndex = 1;
	int mPageSize;
	JSONArray jsonArray;
	private ArrayList<Dynamic> arrayList;
	SharedPreferencesHelper sharedPreferencesHelper;
	private View view_header;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_dynamic_11);
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(this);
		mContext = this;
		// Collects every page received; entries from each successful response are appended and
		// never removed here.
		arrayList=new ArrayList<Dynamic>();
		GSApplication.getInstance().addActivity(this);
		addTitleView();
		setTopAll(R.drawable.back, R.string.dynamicas_ab, 0);
		initView();
	}

	

	private void initView() {

		/**-------------------返回按钮------------------------*/
		btn_one = (Button) findViewById(R.id.btn_one);
		btn_one.setBackgroundResource(R.drawable.back);	
		btn_one.setVisibility(View.VISIBLE);
		/**-------------------listview-------------------*/
		lv_dynamic = (PullToRefreshListView) findViewById(R.id.lv_dynamic);
		// With PULL_FROM_END only onPullUpToRefresh fires, so the list can load more but never
		// reloads from the top.
		lv_dynamic.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
        lv_dynamic.setOnRefreshListener(freshListener);
        listView = lv_dynamic.getRefreshableView();
        
		/****请求数据****/
        mPageSize = 8;
        System.out.println("mPageIndex = " + mPageIndex);
        // Index and size go out as strings, so the second page is requested as "2" with size "8".
        startThread(new GetFriendsDynamicList(handler,GetFriensDynamicsActivity.this,sharedPreferencesHelper.getStringValue("CusID"),GSApplication.getInstance().getCookCode(),mPageIndex+"",mPageSize+""),GetFriensDynamicsActivity.this);	

	}

	/*** 上拉加载更多 */
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The new index is also stored in GSApplication as a string before the request is
			// made.
			mPageIndex++;
			GSApplication.getInstance().setPageIndex_dynamics(mPageIndex+"");
			// Reruns the whole setup: it finds the views again, re-registers the listener, resets
			// mPageSize to 8, then requests the page at the new index.
			initView();
		}
	}	


	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is dismissed for every message, before its type is checked.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {	
			
			case 0x01:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// A Data value that reads as the text null marks the end of the pages, so only
					// the toast and the end of the refresh follow.
					if (jsonObject.getString("Data").equals("null")) {
						Toast.makeText(GetFriensDynamicsActivity.this, "没有更多的活动了！", Toast.LENGTH_SHORT).show();
						lv_dynamic.onRefreshComplete();
					} else {
						jsonArray = jsonObject.getJSONArray("Data");
						for (int i = 0; i < jsonArray.length(); i++) {
							Dynamic activeData = new Dynamic();
							JSONObject json = jsonArray.getJSONObject(i);
							activeData.setCommnets(json.getJSONArray("Commnets"));
							activeData.setLikes(json.getJSONArray("Likes"));
							
							activeData.setDcID(json.getString("DcID"));
							activeData.setCusID(json.getString("CusID"));
							activeData.setNickName(json.getString("NickName"));
							activeData.setCusAvartar(json.getString("CusAvartar"));
							activeData.setDyContent(json.getString("DyContent"));
							activeData.setReplyno(json.getString("Replyno"));
							activeData.setViewCount(json.getString("ViewCount"));
							activeData.setGoodNum(json.getString("GoodNum"));
							activeData.setImages(json.getString("Images"));
							activeData.setCreateTime(json.getString("CreateTime"));
							arrayList.add(activeData);
						}
						// A new adapter over the whole accumulated list is bound for each page, so
						// the list shows every page loaded so far.
						adapter11 = new DynamicAdapter11(arrayList, context);
						lv_dynamic.setAdapter(adapter11);
						adapter11.notifyDataSetChanged();
						lv_dynamic.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0x02:
				// Only refreshes the current adapter, so it depends on an earlier 0x01 message
				// having created adapter11.
				adapter11.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	
	
	
}
