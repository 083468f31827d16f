/*
 * Shows a paged, pull-to-refresh list of activities that a background thread loads. onCreateView
 * sets the title and builds the list, then starts a fetch for page 1. The result arrives on the
 * handler as a message with code 61, which parses the JSON "Data" array into DataActivityList
 * items and refreshes the adapter. Pulling down reloads from page 1 and pulling up asks for the
 * next page, with the shared pageidex field tracking which page the list has reached.
 */
package com.sybetia.pczylove.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TopView;
import com.sybetia.pczylove.activity.ApplyActivity;
import com.sybetia.pczylove.adapter.ActiveAdapter_New;
import com.sybetia.pczylove.model.DataActivityList;
import com.sybetia.pczylove.thread.ActivieThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveFragment extends PublicFragment {
	private View view;
	private TopView topView;
	private PullToRefreshListView pulllistView;
	private ListView listView;
	private ArrayList<DataActivityList> arrayList;
	private ActiveAdapter_New adapter;
	private JSONArray jsonArray;
	private TextView tv_title;
	private RefreshListener freshListener = new RefreshListener();
	private ImageView iv_right;
	private TextView btn_apply;
	/**
	 * Current page number, starting at 1; it is raised before a pull-up fetch and lowered again
	 * when that page comes back empty.
	 */
	int pageidex=1;
	private ListView mCurrentListView;
	private String shibie="0";
	SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_active, null);
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(getActivity());
		topView = new TopView(view);
		topView.setTitileText(getActivity().getResources().getStringArray(
				R.array.tabNames)[1]);
		arrayList = new ArrayList<DataActivityList>();
		initView();
		// initValue's parameter shadows this field, so the request uses only the string passed
		// here.
		initValue(pageidex+"");
		mCurrentListView=listView;

		return view;
	}

	@SuppressLint("NewApi")
	private void initView() {
		GSApplication.getInstance().setPageIndex(pageidex+"");
		pulllistView = (PullToRefreshListView) view
				.findViewById(R.id.lv_activie);
		// Mode BOTH enables both the pull-down and the pull-up gesture, which map to the two
		// RefreshListener callbacks.
		pulllistView.setMode(PullToRefreshBase.Mode.BOTH);
		pulllistView.setOnRefreshListener(freshListener);
		pulllistView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		listView = pulllistView.getRefreshableView();
		
		// The adapter is given the same arrayList instance that the handler fills, so new rows
		// appear after notifyDataSetChanged.
		adapter = new ActiveAdapter_New(getActivity(), arrayList, shibie);
		listView.setAdapter(adapter);

	}

	private void initValue(String pageidex) {
		// The request carries the stored "CookCode" preference, the page number and the
		// application-wide page size, together with the handler that receives the result.
		startThread(
				new ActivieThread(handler, getActivity(), sharedPreferencesHelper
						.getStringValue("CookCode"), pageidex,GSApplication.getInstance().getPageSize()),
				getActivity());
	}

	@Override
	protected void ClickListener(View v) {

	}

	@SuppressLint("NewApi")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every message, whatever its code.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 61:
					JSONObject json1 = new JSONObject(msg.obj.toString());
					String jsonactive = json1.getString("Data");
					// A "Data" value whose string form is "null" means there are no more results.
					// The page counter is stepped back so the next pull-up asks for the same page
					// again: at page 3 an empty reply sets pageidex to 2, and the next pull-up
					// requests 3 again.
					if(jsonactive.equals("null")){
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "没有更多的活动了！", Toast.LENGTH_SHORT).show();
						}
						pageidex--;
						adapter.notifyDataSetChanged();
						pulllistView.onRefreshComplete();
					}else{
						jsonArray = json1.getJSONArray("Data");
						// Only page 1 replaces the list; later pages append, so moving from page 1
						// to page 2 keeps the first page's rows.
						if(pageidex==1){
							arrayList.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							DataActivityList activeData = new DataActivityList();
							JSONObject json = jsonArray.getJSONObject(i);
							// Each getString throws JSONException if its key is missing. That ends
							// the loop, leaves the items already added in the list, and skips the
							// refresh completion below.
							activeData.setAvatar(json.getString("Avatar"));
							activeData.setActivityID(json.getString("ActivityID"));
							activeData.setName(json.getString("Name"));
							activeData.setCategory(json.getString("Category"));
							activeData.setDateType(json.getString("DateType"));
							activeData.setMaleCount(json.getString("MaleCount"));
							activeData.setFemaleCount(json.getString("FemaleCount"));
							activeData.setAppliedMaleCount(json.getString("AppliedMaleCount"));
							activeData.setAppliedFemaleCount(json
									.getString("AppliedFemaleCount"));
							activeData.setDateFrom(json.getString("DateFrom"));
							activeData.setDateTo(json.getString("DateTo"));
							activeData.setPublishNickName(json.getString("PublishNickName"));
							activeData.setAddress(json.getString("Address"));
							activeData.setFee(json.getString("Fee"));
							activeData.setFeeType(json.getString("FeeType"));
							activeData.setMark(json.getString("Mark"));
							activeData.setPublishDate(json.getString("PublishDate"));
							activeData.setApplyEndDate(json.getString("ApplyEndDate"));
							activeData.setShareUrl(json.getString("ShareUrl"));
							activeData.setUrl(json.getString("Url"));
							arrayList.add(activeData);
						}
					adapter.notifyDataSetChanged();
					pulllistView.onRefreshComplete();
					}
					
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	

	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			// Clears the rows at once, so the list shows empty while page 1 loads.
			arrayList.clear();
			adapter.notifyDataSetChanged();
			initValue("1");
			// The handler runs on the same thread after this method returns, so by the time the
			// reply is handled it sees page 1 and clears the list before adding.
			pageidex=1;
		
		}

		@Override
		public void onPullUpToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			// The counter is raised before the request, so it already names the requested page
			// when the result arrives.
			pageidex++;
			initValue(pageidex+"");
		}

	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(getActivity(),ApplyActivity.class);
			startActivity(intent);
		}
	};
}
