/*
 * Shows a paged list of people matched by a chosen question type and level. On start it requests
 * the type list, which arrives as message 13 and fills allqaArray. Picking a type loads its
 * ChatRecord levels into levelArray, and picking a level calls setThread(0). Each QaPeopleThread
 * reply passes through its own handler, which drops stale replies and forwards the rest to the
 * shared handler; that handler replaces the list on page 0 and appends on later pages. Pull-down
 * reloads page 0 and pull-up asks for Paper+1, both after a one-second delay.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.PeopleAdapter;
import com.sybetia.pczylove.dialog.OnePickerDialog;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.thread.AllQuTypeThread;
import com.sybetia.pczylove.thread.QaPeopleThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.view.PullToRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaActivity extends DefaultActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private ListView listview;
	private PeopleAdapter peopleAdapter;
	private LinearLayout ll_type,ll_level;
	private TextView tv_type,tv_level;
	/**
	 * Backs the current adapter; later pages are appended into this same object, while each page-0
	 * reply replaces it and builds a new adapter.
	 */
	private JSONArray jsonArray=new JSONArray();
	/**
	 * Type entries from the "Classify" reply; itemtype indexes it, and entries are read for
	 * ClassName, JudgeTitle, QcID and ChatRecord.
	 */
	private JSONArray allqaArray=new JSONArray();
	/**
	 * Levels of the selected type; itemlevel indexes it, with JudgeTitle used for the label and
	 * SiID for the request.
	 */
	private JSONArray levelArray=new JSONArray();
	/**
	 * Paper is the page index of the latest request, and of the latest reply once it is handled.
	 * Page 0 replaces the list and higher pages are appended to it.
	 */
	private int itemtype=0,itemlevel=0,Paper=0;
	/** Counts page-0 requests; each reply carries the count and page of its own request. */
	private int listSeq=0,shownSeq=-1,replyPage=0;
	/**
	 * isNull is set by an empty reply and blocks later-page requests until a page-0 reply clears
	 * it; isThread blocks every request while true.
	 */
	private boolean isThread=false,isNull=false;
	private PullToRefreshView pullToRefreshView;
	/**
	 * qcid holds the type picked without a JudgeTitle, so it can be passed to QaInfoActivity.
	 */
	private String  qcid,joinType="Cha";
	SharedPreferencesHelper sharedPreferencesHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cha);
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(ChaActivity.this);
		addTitleView();
		setTopAll(R.drawable.back, R.string.cha, 0);
		initView();
		initValue();
	}
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		ll_type=(LinearLayout) findViewById(R.id.ll_type);
		ll_level=(LinearLayout) findViewById(R.id.ll_level);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_level=(TextView) findViewById(R.id.tv_level);
		pullToRefreshView=(PullToRefreshView) findViewById(R.id.pull_refresh_view);
	}
	private void initValue() {
		ll_type.setOnClickListener(this);
		ll_level.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// Requests the type list; the reply comes back as message 13 on handler.
		startThread(new AllQuTypeThread(handler,ChaActivity.this,sharedPreferencesHelper.getStringValue("CusID"),"2"),this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_type:
			ArrayList<String> lists=new ArrayList<String>();
			// The picker's index is used directly as an allqaArray index, so positions line up
			// only while every entry has a ClassName.
			for(int i=0;i<allqaArray.length();i++)
			{
				try {
					lists.add(allqaArray.getJSONObject(i).getString("ClassName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Before the type list arrives, or when it is empty, tapping opens no dialog.
			if(lists.size()>0)
			{
				new OnePickerDialog(ChaActivity.this, "个性配", lists, qaClickListener,tv_type).show();
			}
			break;
		case R.id.ll_level:
			ArrayList<String> listslevel=new ArrayList<String>();
			// Levels stay empty until a type with a non-empty ChatRecord is chosen, so no level
			// dialog appears before that.
			for(int i=0;i<levelArray.length();i++)
			{
				try {
					listslevel.add(levelArray.getJSONObject(i).getString("JudgeTitle"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(listslevel.size()>0)
			{
				new OnePickerDialog(ChaActivity.this, "级别", listslevel, levelClickListener,tv_level).show();
			}
			break;
		}
	}
	OnePickerDialog.ClickListener qaClickListener=new OnePickerDialog.ClickListener() {
		
		@Override
		public void yesClick(TextView textview,String org1,int item) {
			try {
				JSONObject json = allqaArray.getJSONObject(item);
				// An empty JudgeTitle keeps the current type and label and offers the test screen
				// instead of loading levels.
				if(TextUtils.isEmpty(json.getString("JudgeTitle")))
				{
					qcid=json.getString("QcID");
					new QaPeopleRemDialog(ChaActivity.this, "\n你还没做过该项测试\n去完成该类型一项的测试\n尝试寻找与你匹配的那个TA\n", "马上去测试", "取消", qapClickListener).show();
				}
				else
				{
					itemtype=item;
					textview.setText(org1);
					changeLevel();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void noClick() {
			
		}
	};
	private void changeLevel()
	{
		// Every type change restarts at the first level. If ChatRecord is empty, the level label
		// and people list are cleared and no request is sent.
		itemlevel=0;
		try {
			levelArray = allqaArray.getJSONObject(itemtype).getJSONArray("ChatRecord");
			if(levelArray.length()==0)
			{
				tv_level.setText("");
				listSeq++;
				jsonArray=new JSONArray();
				peopleAdapter = new PeopleAdapter(ChaActivity.this, jsonArray,handler);
				listview.setAdapter(peopleAdapter);
				return;
			}
			startLevel();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void startLevel()
	{
		try {
			tv_level.setText(levelArray.getJSONObject(itemlevel).getString("JudgeTitle"));
			setThread(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	OnePickerDialog.ClickListener levelClickListener=new OnePickerDialog.ClickListener() {
		
		@Override
		public void yesClick(TextView textview,String org1,int item) {
			// Picking the level already shown sends no request; a pull-down reload is the way to
			// refetch it.
			if(itemlevel!=item)
			{
				itemlevel=item;
				startLevel();
			}
		}
		
		@Override
		public void noClick() {
			
		}
	};
	/**
	 * Every message dismisses the progress dialog first; 28 is a people page, 13 the type list,
	 * and 17 a recommended list that replaces the current one.
	 */
	Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 28:
				try {
					// This is the paged people list under "Question". replyPage holds the page of
					// the request this reply answers.
					JSONArray jsonA  = new JSONObject(msg.obj.toString()).getJSONArray("Question");
					// Page-0 replies reset isNull below, so only an empty later page stops paging:
					// if page 2 returns [], setThread(3) returns early until page 0 is loaded
					// again.
					if(jsonA.length()==0)
					{
						isNull=true;
					}
					// Paper follows the page actually shown, so the next pull-up asks for the page
					// after it.
					Paper=replyPage;
					if(Paper==0)
					{
						// Marks which list is on screen, so that later-page replies started under
						// another list are dropped.
						shownSeq=listSeq;
						isNull=false;
						jsonArray=jsonA;
						peopleAdapter = new PeopleAdapter(ChaActivity.this, jsonArray,handler);
						listview.setAdapter(peopleAdapter);
					}
					else
					{
						for(int i=0;i<jsonA.length();i++)
						{
							jsonArray.put(jsonA.getJSONObject(i));
						}
						peopleAdapter.notifyDataSetChanged();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 13:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					allqaArray = jsonObject.getJSONArray("Classify");
					for(int i=0;i<allqaArray.length();i++)
					{
						JSONObject json = allqaArray.getJSONObject(i);
						// Only while itemtype is -1, selects the first type with a non-empty
						// JudgeTitle and loads its levels.
						if(!TextUtils.isEmpty(json.getString("JudgeTitle"))&&itemtype==-1)
						{
							 itemtype=i;
							 tv_type.setText(json.getString("ClassName"));
							 changeLevel();
							 break;
						}
					}
					// The reminder dialog is shown after every type-list reply, whether or not a
					// type was selected.
					new QaPeopleRemDialog(ChaActivity.this, "\n请选择一种性格类型\n寻找与你匹配的TA\n", "确定", "取消", remindDialog).show();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 17:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Replaces the list without changing listSeq or Paper, so a later page still
					// appends to this array.
					jsonArray = jsonObject.getJSONArray("recommended");
					peopleAdapter = new PeopleAdapter(ChaActivity.this, jsonArray,handler);
					listview.setAdapter(peopleAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	QaPeopleRemDialog.ClickListener qapClickListener = new QaPeopleRemDialog.ClickListener() {
		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1:
				Intent intent = new Intent(ChaActivity.this,QaInfoActivity.class);
				intent.putExtra("cusID", GSApplication.getInstance().getCuid());
				intent.putExtra("qatype","2");
				intent.putExtra("qcid",qcid);
				intent.putExtra("joinType", joinType);
				startActivity(intent);
				// finish() closes this screen after starting the test screen.
				finish();
				break;
			}
		}
		@Override
		public void noClick() {
		}
	};
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// onHeaderRefreshComplete runs right after the request starts, not when its reply arrives.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				setThread(0);
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	private void setThread(int pag)
	{
		// A page-0 request passes even when isNull is true; for example, with isNull true,
		// setThread(3) returns here while setThread(0) goes on.
		if(isThread||(isNull&&pag!=0))
		{
			return;
		}
		// Each reply goes through its own handler, so the handler replaces or appends according
		// to the page of that reply. Replies of an older list are dropped.
		Paper=pag;
		if(pag==0)
		{
			listSeq++;
		}
		// Example: picking level A sets listSeq to 1 and picking level B sets it to 2, so A's late
		// reply fails seq==listSeq and is dropped; a page-1 reply under seq 2 is also dropped
		// until page 0 of seq 2 has been shown.
		final int seq=listSeq,page=pag;
		Handler replyHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Only message 28 is filtered; any other message goes straight to the shared
				// handler.
				if(msg.what==28&&(seq!=listSeq||(page!=0&&shownSeq!=seq)))
				{
					ProgressDialogOperate.dismissProgressDialog();
					return;
				}
				replyPage=page;
				handler.handleMessage(msg);
			}
		};
		try {
			// Both itemtype and itemlevel must index valid entries; otherwise the JSONException
			// stops the request after Paper and listSeq have already changed.
			startThread(new QaPeopleThread(replyHandler, ChaActivity.this, sharedPreferencesHelper.getStringValue("CusID"), allqaArray.getJSONObject(itemtype).getString("QcID"), String.valueOf(Paper),levelArray.getJSONObject(itemlevel).getString("SiID")), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Paper already holds the last requested page, so two quick pulls ask for pages 1
				// and 2 before either reply arrives.
				setThread(Paper+1);
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	/**
	 * Neither button starts any action here.
	 */
	QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {
		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1:
				break;
			}
		}
		@Override
		public void noClick() {
		}
	};
}
