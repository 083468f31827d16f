/*
 * Shows the members of one unit as a list that grows a page at a time when the user pulls up from
 * the bottom. The unit id and title arrive as intent extras, and setThread starts a
 * GetUnitAuthenList request for the current page of ten rows. The shared handler appends the
 * parsed rows to arrayList, which the adapter reads. The isThread flag keeps one page request in
 * flight at a time, and pageIndex_surrend is raised before a fetch and lowered again if the reply
 * is an error. The adapter posts to the same handler, so handleMessage sorts replies by message
 * code.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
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
import com.sybetia.pczylove.adapter.UnitMemberAdapter;
import com.sybetia.pczylove.model.SurrendList;
import com.sybetia.pczylove.thread.GetUnitAuthenList;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitMemberActivity extends DefaultActivity {
	private Context context = this;
	private ListView listView;
	private UnitMemberAdapter adapter;
	private JSONArray jsonArray;
	/**
	 * True while a page request is running. setThread checks it and the handler clears it, which
	 * stops a second pull from starting a duplicate load.
	 */
	private Boolean isThread = false;
	/**
	 * Page number sent to the server, starting at 1. A pull-up raises it before fetching, and an
	 * error reply lowers it so the same page is asked for again.
	 */
	private int pageIndex_surrend = 1;
	private PullToRefreshListView pulllistView;
	private TextView tv_title;
	private Button btn_one;
	private RefreshListener freshListener = new RefreshListener();
	/**
	 * Rows shown by the list. The adapter holds this same list, so rows are added here and then
	 * announced with notifyDataSetChanged.
	 */
	private ArrayList<SurrendList> arrayList = new ArrayList<SurrendList>();
	private String UnitId;
	private String unitName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrend);
		initView();
		setThread();
	}

	private void initView() {
		pulllistView = (PullToRefreshListView) findViewById(R.id.lv_surrend);
		// Only pull-from-end is enabled, so new pages come from pulling up and the pull-down
		// callback does no work.
		pulllistView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pulllistView.setOnRefreshListener(freshListener);
		listView = pulllistView.getRefreshableView();
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_one = (Button) findViewById(R.id.btn_one);
		tv_title.setVisibility(View.VISIBLE);
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		// getExtras returns null when the intent has no extras, so this screen must be started
		// with UnitId and name set.
		Bundle bundle = getIntent().getExtras();
		UnitId = bundle.getString("UnitId");
		unitName = bundle.getString("name");
		tv_title.setText(unitName);
		// The adapter gets the handler so that actions on a row report back through handleMessage.
		adapter = new UnitMemberAdapter(context, arrayList, handler);
		listView.setAdapter(adapter);
		

		btn_one.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setThread() {
		// Skips the request while one is already running. The flag is set before the thread
		// starts, so a second call made meanwhile is ignored.
		if (!isThread) {
			ProgressDialogOperate.showProgressDialog(context);
			isThread = true;
			GetUnitAuthenList unitAuthenList = new GetUnitAuthenList(handler, context, GSApplication.getInstance().getCookCode(),UnitId,
					String.valueOf(pageIndex_surrend), "10");
			startThread(unitAuthenList, context);
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// Records whether a page load was running before the flag is cleared, so the error
			// branch can tell whether to undo the page increment.
			boolean wasPaging = isThread;
			// Replies with codes 1 and 2 leave the flag alone, so such a reply arriving mid-load
			// cannot unlock a second page request.
			if (msg.what != 1 && msg.what != 2) {
				isThread = false;
			}
			// Codes below 1000 carry a JSON body. Any code from 1000 up is treated as an error,
			// and its object is shown as text.
			if (msg.what < 1000) {
				switch (msg.what) {
				case 76:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
								// Data is read as a string first, so an empty page sent as null or
								// as an empty array ends paging with a toast instead of failing in
								// getJSONArray.
								String isNull = jsonObject.getString("Data");
								if (!isNull.equals("null") && !isNull.equals("[]")) {
									jsonArray = jsonObject.getJSONArray("Data");
									for (int i = 0; i < jsonArray.length(); i++) {
										SurrendList surrendList = new SurrendList();
										JSONObject json = jsonArray.getJSONObject(i);
										surrendList.setCusId(json.getString("CusId"));
										surrendList.setNickName(json.getString("NickName"));
										surrendList.setGender(json.getString("Gender"));
										surrendList.setAge(json.getString("Age"));
										surrendList.setEdu(json.getString("Edu"));
										surrendList.setSalary(json.getString("Salary"));
										surrendList.setHigh(json.getString("High"));
										surrendList.setWeight(json.getString("Weight"));
										surrendList.setCity(json.getString("City"));
										surrendList.setLocal(json.getString("Local"));
										// IsIdentity, IsUnit and Focused must be JSON booleans. A
										// missing or mistyped key throws JSONException, and the
										// catch below stops the spinner; rows added earlier in
										// this loop stay in arrayList.
										surrendList.setIsIdentity(json.getBoolean("IsIdentity"));
										surrendList.setIsUnit(json.getBoolean("IsUnit"));
										surrendList.setLevel(json.getString("Level"));
										surrendList.setAvatar(json.getString("Avatar"));
										surrendList.setFocused(json.getBoolean("Focused"));
										surrendList.setIfMatchmaker(json.getString("IfMatchmaker"));
										arrayList.add(surrendList);
									}
									adapter.notifyDataSetChanged();
									// Each outcome of this case calls onRefreshComplete, so the
									// pull-up spinner is released.
									pulllistView.onRefreshComplete();
								} else {
									Toast.makeText(context, "无更多！", Toast.LENGTH_SHORT).show();
									pulllistView.onRefreshComplete();
								}
					} catch (JSONException e1) {
						e1.printStackTrace();
						pulllistView.onRefreshComplete();
					}
					break;
				case 1:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						int IntResult=jsonObject.getInt("ResultCode");
						// A ResultCode of 1000 counts as success. The server's Message is shown
						// and the rows are redrawn; any other code shows the failure toast.
						if(IntResult==1000){
							Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				default:
					break;
				}
			}else{
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
				// Example: pulling up on page 2 sets the index to 3. If that request fails, this
				// lowers it back to 2, so the next pull asks for page 3 again. The guard keeps the
				// index from dropping below 1.
				if (wasPaging && pageIndex_surrend > 1) {
					pageIndex_surrend--;
				}
				pulllistView.onRefreshComplete();
			}

		}
	};

	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// While a load is running, the pull is dismissed at once and the page index stays
			// unchanged.
			if (isThread) {
				refreshView.onRefreshComplete();
				return;
			}
			pageIndex_surrend++;
			setThread();
		}
	}
}
