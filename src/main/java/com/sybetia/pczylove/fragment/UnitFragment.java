/*
 * Shows a paged list of units and opens a unit's member screen when a row is tapped. initValue
 * starts a UnitListThread for one page of 20 rows, and that thread posts its JSON reply to the
 * handler. The handler parses the reply into arrayLists, which both the adapter and the row-click
 * listener read. pageIndex is shared state. A pull-up moves it forward, an empty reply moves it
 * back, and an "action.refreshUnitList" broadcast resets it to 1 so the list is rebuilt from the
 * first page.
 */
package com.sybetia.pczylove.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TopView;
import com.sybetia.pczylove.activity.UnitMemberActivity;
import com.sybetia.pczylove.model.UnitList;
import com.sybetia.pczylove.thread.UnitListThread;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @abastract 单位列表
 * */
public class UnitFragment extends PublicFragment{

	private TopView topView;//标题栏
	private View view;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Holds only the "Data" array of the most recent reply; it is replaced on every successful
	 * response.
	 */
	private JSONArray jsonArray;//单位列表
	private UnitListAdapter adapter;
	private UnitList unitList;
	/**
	 * Rows from every page loaded so far, in arrival order; the adapter and the click listener
	 * index straight into it, so it must be changed only on the main thread before
	 * notifyDataSetChanged.
	 */
	private ArrayList<UnitList> arrayLists=new ArrayList<UnitList>() ;
	/**
	 * One-based page number of the last page requested; the handler uses it to decide whether to
	 * clear the list (page 1) or roll back on an empty page.
	 */
	private int pageIndex=1;//页码
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_unit, null);
		topView = new TopView(view);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
		initView();
		// The first page is requested before the refresh receiver is registered, so a broadcast
		// sent during this call is not seen.
		initValue(pageIndex+"");
	 	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshUnitList");
		// Registered on the host activity, so it must be removed in onDestroy; without that the
		// receiver would outlive the fragment.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		return view;
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshUnitList")) {
				// Resetting to 1 makes the handler clear the old rows instead of appending the
				// first page again.
				pageIndex = 1;
				initValue(pageIndex+"");
			}
		}
		
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView; the same activity must be used for both.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}
	
	private void initView() {
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_activie);

        // Only the pull-from-end gesture is enabled, so RefreshListener's pull-down callback is
        // never reached and only onPullUpToRefresh fires.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new RefreshListener());
        
        // The (false, true) arguments select the end-of-list loading layout, which is the one
        // shown for the pull-up gesture.
        ILoadingLayout startLabels=refreshListView.getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel("上拉刷新");
        
        listView  = refreshListView.getRefreshableView();   
         
        adapter = new UnitListAdapter();
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int number =listView.getHeaderViewsCount();  
				// Header rows shift list positions. For example, with one header, tapping position
				// 3 reads arrayLists index 2.
				int indexTrue =position-number;
				String name=arrayLists.get(indexTrue).getName();
				int unitID =arrayLists.get(indexTrue).getUnitID();
				Intent intent=new Intent(getActivity(), UnitMemberActivity.class);
				intent.putExtra("name", name);
				// The unit id is sent as a String extra under "UnitId", not as an int.
				intent.putExtra("UnitId", unitID+"");
				getActivity().startActivity(intent);
			}
		});
	}
	
	/**
	 * @next 适配器 
	 * 
	 * **/
	class UnitListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return arrayLists.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UnitItem unitItem=null;
			// Builds a UnitItem holder only for a new row view and stores it in the tag; recycled
			// views reuse it, so findViewById runs once per row view.
			if (convertView==null) {
				unitItem=new UnitItem();
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.item_unitlist, null);
				unitItem.layout=(LinearLayout) convertView.findViewById(R.id.ll_unit);
				unitItem.imageUnit=(ImageView) convertView.findViewById(R.id.imag_unit);
				unitItem.unitName=(TextView) convertView.findViewById(R.id.unitName);
				unitItem.maleCount=(TextView) convertView.findViewById(R.id.authenMaleCount);
				unitItem.femaleCount=(TextView) convertView.findViewById(R.id.authenFemaleCount);
				convertView.setTag(unitItem);
			}else {
				unitItem=(UnitItem) convertView.getTag();
			}
			UnitList unitList=arrayLists.get(position);
			String logo=unitList.getLogo();
			String name=unitList.getName();
			int unitId=unitList.getUnitID();
			int authenMaleCount=unitList.getAuthenMaleCount();
			int authenFemaleCount=unitList.getAuthenFemaleCount();
			
			DisplayImageOptions options =ImageLoaderInit.setActivityOptions();
			ImageLoader imageLoader =ImageLoader.getInstance();
			// The image loader binds the logo URL to this ImageView, so a recycled row shows the
			// new unit's logo instead of the old one.
			imageLoader.displayImage(logo, unitItem.imageUnit, options);
			unitItem.unitName.setText(name);
			// The counts are prefixed with a single character. For example, AuthenMaleCount 3
			// shows as "男3".
			unitItem.maleCount.setText("男"+authenMaleCount);
			unitItem.femaleCount.setText("女"+authenFemaleCount);
			
			return convertView;
		}
		
	}

	/**
	 * 
	 * @next 存放控件
	 * **/
	class UnitItem{
		LinearLayout layout;
		ImageView imageUnit;
		TextView unitName;
		TextView maleCount;
		TextView femaleCount;
		public void setOnClickListener(View.OnClickListener onClickListener) {
			
		}
		
	}
	
	/**
	 * @abastract 上拉刷新
	 * **/
	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView>{

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		 	// The page is advanced before the request is made; if the server returns no data, the
		 	// handler moves it back.
		 	pageIndex=pageIndex+1;
			initValue(pageIndex+"");
		}
		
	}
	
	Handler handler =new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The progress dialog is dismissed for every message, including any what value other
			// than 120, which is otherwise ignored.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 120:
				try {
					JSONObject jsonObject=new JSONObject(msg.obj.toString());
					String Data =jsonObject.getString("Data");
					// A JSON null under "Data" reads back from getString as the text "null", which
					// is how an empty page is detected here.
					if(Data.equals("null")){
						Toast.makeText(getActivity(), "没有更多单位了！", Toast.LENGTH_SHORT).show();
						// An empty first page empties the list. An empty later page steps
						// pageIndex back: if page 3 is empty, pageIndex returns to 2 and the next
						// pull asks for 3 again.
						if(pageIndex==1){
							arrayLists.clear();
						}else{
							pageIndex=pageIndex-1;
						}
						adapter.notifyDataSetChanged();
						// Ends the pull-up animation on every exit path; without it the list would
						// stay in its loading state.
						refreshListView.onRefreshComplete();
						return;
					}
				 	jsonArray=jsonObject.getJSONArray("Data");
					// Only page 1 clears the rows; later pages are appended after the existing
					// ones.
					if(pageIndex==1){
						arrayLists.clear();
					}
					for(int i=0;i<jsonArray.length();i++){
						UnitList unitList =new UnitList();
						JSONObject object=jsonArray.getJSONObject(i);
						// A missing key throws JSONException part-way through, leaving the rows
						// already added for this page in the list.
						unitList.setUnitID(object.getInt("UnitID"));
						unitList.setLogo(object.getString("Logo"));
						unitList.setName(object.getString("Name"));
						unitList.setBrief(object.getString("Brief"));
						unitList.setAuthenMaleCount(object.getInt("AuthenMaleCount"));
						unitList.setAuthenFemaleCount(object.getInt("AuthenFemaleCount"));
						unitList.setSummary(object.getString("Summary"));
						arrayLists.add(unitList);
					}
					adapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					// After a parse failure the list is still refreshed and the loading indicator
					// stopped, so earlier rows stay visible.
					adapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
				}
				break;
			}
		};
	};
	
	@Override
	protected void ClickListener(View v) {
		
	}
	
	/**
	 * 初始化值
	 * 
	 * */
	private void initValue(String page) {
		ProgressDialogOperate.showProgressDialog(getActivity());
		// Requests the given page with a page size of "20", passing the stored "CookCode"
		// preference and the handler that receives the reply.
		UnitListThread listThread =new UnitListThread(sharedPreferencesHelper.getStringValue("CookCode"), handler, page, "20", getActivity());
		listThread.start();
	}
	
}
