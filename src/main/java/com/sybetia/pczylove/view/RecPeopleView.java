/*
 * Shows a list of recommended people, loaded off the UI thread. getView inflates the layout once,
 * and initView clears the list and starts a RecPeopleThread. That thread reports back through
 * handler, which parses the JSON reply and hands the "Data" array to a PeoPleViewAdapter that
 * fills ll_list. getView also registers the static broadcast receiver, which shows or hides the
 * like button on a row chosen by position. close unregisters it and drops the view only when a
 * view exists, so it pairs with an earlier getView.
 */
package com.sybetia.pczylove.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.PeoPleViewAdapter;
import com.sybetia.pczylove.thread.RecPeopleThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.view.PullToRefreshView.OnFooterRefreshListener;
import com.sybetia.pczylove.view.PullToRefreshView.OnHeaderRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecPeopleView implements PublicViewInterface, OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {
	private Context context;
	private View view;
	private Button btn_refresh;
	/**
	 * Static so the static receiver can reach it; it holds the list of the most recently inflated
	 * RecPeopleView.
	 */
	private static LinearLayout ll_list;
	private PullToRefreshView pullToRefreshView;
	private JSONArray jsonArray;
	private int paper=0;
	private boolean isthread = false;
	private boolean isNull = false;
	PeoPleViewAdapter peoPleViewAdapter;
	SharedPreferencesHelper sharedPreferencesHelper;

	
	public RecPeopleView(Context context) {
		this.context = context;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
	}

	@Override
	public View getView() {
		if (view == null) {
			this.view = LayoutInflater.from(context).inflate(
					R.layout.view_rec_people, null);
			initView();
			initValue();
			IntentFilter filter = new IntentFilter();  
			filter.addAction("action.MyFragment"); 
			filter.addAction("action.MyFragment1"); 
			context.registerReceiver(broadcastReceiver, filter);
		}
		return view;
	}
	 /**
	  * Both actions read the row index from "position1"; when that extra is missing the index
	  * defaults to 2, so the third row changes. MyFragment hides that row's like button and
	  * MyFragment1 shows it again.
	  */
	 public static BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
			@Override 
			public void onReceive(Context context, Intent intent) {  
				String action=intent.getAction();
				if("action.MyFragment".equals(action)){
					int position=intent.getIntExtra("position1", 2);
					View view=ll_list.getChildAt(position);
					((Button)view.findViewById(R.id.btn_like)).setVisibility(View.INVISIBLE);
				}else if("action.MyFragment1".equals(action)){
					int position=intent.getIntExtra("position1", 2);
					View view=ll_list.getChildAt(position);
					((Button)view.findViewById(R.id.btn_like)).setVisibility(View.VISIBLE);
				}
			}  
	    };
	@Override
	public void initView() {
		ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
		btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
		// Loading starts here, during the first getView, before the receiver is registered.
		setThread();
		btn_refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setThread();
			}
		});

	}

	@Override
	public void initValue() {

	}

	
	@Override
	public void close() {
		if (view != null) {
			context.unregisterReceiver(broadcastReceiver);
			view = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Clears the current rows before the request, so a refresh replaces the list rather than
	 * adding to it; the request sends the current user's ID and the stored "CookCode" value.
	 */
	private void setThread() {
		ProgressDialogOperate.showProgressDialog(context);
		ll_list.removeAllViews();
		new RecPeopleThread(handler, context, GSApplication.getInstance()
				.getCuid(), sharedPreferencesHelper.getStringValue("CookCode"))
				.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply, success or error, closes the progress dialog opened by setThread.
			ProgressDialogOperate.dismissProgressDialog();
			isthread = false;
			// Codes of 1000 and above only show a network error toast; for example, what = 1000
			// skips the switch entirely.
			if (msg.what < 1000) {
				try {
					JSONObject jsonObject;
					switch (msg.what) {
					case 1:
						// 关注
						jsonObject = new JSONObject(msg.obj.toString());
						// A ResultCode of 1000 means success and the server's Message is shown;
						// any other code shows a generic failure toast.
						if (jsonObject.getInt("ResultCode") == 1000) {
							Toast.makeText(context,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT)
									.show();
						}
						break;
					case 17:
						//推荐
						jsonObject = new JSONObject(msg.obj.toString());
						jsonArray=jsonObject.getJSONArray("Data");
						// With paper at 0 the list is cleared again and rebuilt from the array;
						// otherwise an empty array only sets isNull, and a non-empty one is added
						// by a new adapter.
						if(paper==0){
							ll_list.removeAllViews();
							peoPleViewAdapter=new PeoPleViewAdapter(jsonArray,ll_list,context,handler);
							peoPleViewAdapter.start();
						}else{
							if(jsonArray.length()==0){
								isNull=true;
							}else{
							peoPleViewAdapter=new PeoPleViewAdapter(jsonArray,ll_list,context,handler);
							peoPleViewAdapter.start();
							}
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setThread();
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setThread();
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
}
