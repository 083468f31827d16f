/*
 * Lists people matched by habit-test type and level. On start AllQuTypeThread fetches the types
 * (what 13) into allqaArray. Choosing a type through OnePickerDialog loads its ChatRecord levels
 * into levelArray, and choosing a level requests page 0 of matches through setThread. Each
 * QaPeopleThread reply passes through a per-request handler that drops replies of superseded lists
 * before the shared handler's what-28 branch replaces the list for page 0 or appends later pages.
 * Pulling down reloads page 0 and pulling up asks for the next page; a type with an empty
 * JudgeTitle instead offers to open QaInfoActivity for that test.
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

/**
 * 习惯配
 */
public class HabActivity extends DefaultActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	SharedPreferencesHelper sharedPreferencesHelper;
	private ListView listview;
	private PeopleAdapter pAdapter;
	private PullToRefreshView pullToRefreshView;
	private TextView tv_type, tv_level;

	private int paper = 0;

	private LinearLayout ll_type, ll_level;

	/**
	 * Rows on screen; replaced by a page-0 reply and appended to by later pages.
	 */
	private JSONArray peoplejsonArray = new JSONArray();
	/**
	 * Type list from the what-13 reply; itemtype indexes it.
	 */
	private JSONArray allqaArray = new JSONArray();
	/**
	 * Levels of the selected type; itemlevel indexes it.
	 */
	private JSONArray levelArray = new JSONArray();

	/**
	 * QcID of a type picked before its test was taken, handed to QaInfoActivity.
	 */
	private String qcid;
	private int itemtype = 0;
	private int itemlevel = 0;
	private PeopleAdapter peopleAdapter;
	/**
	 * Page last requested, then page of the last applied reply; a footer refresh asks for Paper +
	 * 1.
	 */
	private int Paper = 0;
	/** Counts page-0 requests; each reply carries the count and page of its own request. */
	private int listSeq = 0;
	/**
	 * listSeq of the page-0 list now on screen; later pages are accepted only for this sequence.
	 */
	private int shownSeq = -1;
	/**
	 * Page of the reply being handled, set by its reply handler just before forwarding.
	 */
	private int replyPage = 0;
	private boolean isThread = false;
	/**
	 * Set when a reply brings zero rows; setThread then ignores requests for pages other than 0
	 * until a page-0 reply clears it.
	 */
	private boolean isNull = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cha);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		setTopAll(R.drawable.image_back, R.string.hab, 0);
		initView();
		initValue();

	}

	/**
	 * Passed to QaInfoActivity as joinType.
	 */
	private String joinType="Hab";
	
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_level = (LinearLayout) findViewById(R.id.ll_level);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_level = (TextView) findViewById(R.id.tv_level);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
	}

	private void initValue() {
		ll_type.setOnClickListener(this);
		ll_level.setOnClickListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		// The type list is requested with "0"; its reply arrives as what 13.
		startThread(new AllQuTypeThread(handler, this, sharedPreferencesHelper.getStringValue("CusID"), "0"), this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_type:
			ArrayList<String> lists = new ArrayList<String>();
			// Entries lacking ClassName are skipped, and no picker opens while the list is empty,
			// as before the what-13 reply.
			for (int i = 0; i < allqaArray.length(); i++) {
				try {
					lists.add(allqaArray.getJSONObject(i).getString("ClassName"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (lists.size() > 0) {
				new OnePickerDialog(this, "习惯配", lists, qaClickListener, tv_type).show();
			}

			break;
		case R.id.ll_level:

			ArrayList<String> listslevel = new ArrayList<String>();
			// Empty until a type with levels has been chosen, so no picker opens before then.
			for (int i = 0; i < levelArray.length(); i++) {
				try {
					listslevel.add(levelArray.getJSONObject(i).getString("JudgeTitle"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (listslevel.size() > 0) {
				new OnePickerDialog(this, "级别", listslevel, levelClickListener, tv_level).show();
			}

			break;
		default:

			break;
		}
	}

	OnePickerDialog.ClickListener qaClickListener = new OnePickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org1, int item) {
			try {
				JSONObject json = allqaArray.getJSONObject(item);
				// An empty JudgeTitle leads to the prompt to take that type's test, and the
				// selection is not applied.
				if (TextUtils.isEmpty(json.getString("JudgeTitle"))) {
					qcid = json.getString("QcID");
					new QaPeopleRemDialog(HabActivity.this, "\n你还没做过该项测试\n去完成该类型一项的测试\n尝试寻找与你匹配的那个TA\n", "马上去测试", "取消", qapClickListener)
							.show();
				} else {
					itemtype = item;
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

	QaPeopleRemDialog.ClickListener qapClickListener = new QaPeopleRemDialog.ClickListener() {

		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1:
				// Opens the test with the user id, qatype "0", the chosen QcID and joinType, then
				// closes this screen.
				Intent intent = new Intent(HabActivity.this, QaInfoActivity.class);
				intent.putExtra("cusID", GSApplication.getInstance().getCuid());
				intent.putExtra("qatype", "0");
				intent.putExtra("qcid", qcid);
				intent.putExtra("joinType", joinType);
				startActivity(intent);
				finish();
				break;
			default:

				break;
			}
		}

		@Override
		public void noClick() {

		}

	};

	private void changeLevel() {
		// Changing type starts again at the first level of that type's ChatRecord list and reloads
		// page 0. A type without levels clears the level label and the list.
		itemlevel = 0;
		try {
			levelArray = allqaArray.getJSONObject(itemtype).getJSONArray("ChatRecord");
			if (levelArray.length() == 0) {
				tv_level.setText("");
				// Raising listSeq makes reply handlers still pending for the previous list drop
				// their what-28 replies.
				listSeq++;
				peoplejsonArray = new JSONArray();
				peopleAdapter = new PeopleAdapter(HabActivity.this, peoplejsonArray, handler);
				listview.setAdapter(peopleAdapter);
				return;
			}
			startLevel();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	OnePickerDialog.ClickListener levelClickListener = new OnePickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String org1, int item) {
			// Picking the level already selected sends no request.
			if (itemlevel != item) {
				itemlevel = item;
				startLevel();
			}

		}

		@Override
		public void noClick() {

		}

	};

	private void startLevel() {
		try {
			// The level label is set before the page-0 request is sent.
			tv_level.setText(levelArray.getJSONObject(itemlevel).getString("JudgeTitle"));
			setThread(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 隐藏loading
			ProgressDialogOperate.dismissProgressDialog();

			switch (msg.what) {
			// Looks for the first type with a JudgeTitle and preselects it only when itemtype is
			// -1; the reminder below is shown after every type-list reply.
			case 13:
				JSONObject jsonObject1;
				try {
					jsonObject1 = new JSONObject(msg.obj.toString());
					allqaArray = jsonObject1.getJSONArray("Classify");

					for (int i = 0; i < allqaArray.length(); i++) {
						JSONObject json = allqaArray.getJSONObject(i);
						if (!TextUtils.isEmpty(json.getString("JudgeTitle"))) {
							if (itemtype == -1) {
								itemtype = i;
								tv_type.setText(json.getString("ClassName"));
								changeLevel();
								break;
							}

						}

					}
					
					new QaPeopleRemDialog(HabActivity.this, "\n请选择一种习惯类型\n寻找与你匹配的TA\n", "确定", "取消", remindDialog).show();
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				break;

			// 红娘推荐情侣
			case 17:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					peoplejsonArray = jsonObject.getJSONArray("recommended");
					pAdapter = new PeopleAdapter(HabActivity.this, peoplejsonArray, handler);
					listview.setAdapter(pAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 28:
				JSONArray jsonA;
				try {
					jsonA = new JSONObject(msg.obj.toString()).getJSONArray("Question");
					// An empty page sets isNull; a page-0 reply clears it again below.
					if (jsonA.length() == 0) {
						isNull = true;
					}
					// Example: with listSeq 3, a page-0 reply sets shownSeq to 3 and replaces the
					// list, and a later page-1 reply of sequence 3 appends to it.
					Paper = replyPage;
					if (Paper == 0) {
						shownSeq = listSeq;
						isNull = false;
						peoplejsonArray = jsonA;
						peopleAdapter = new PeopleAdapter(HabActivity.this, peoplejsonArray, handler);
						listview.setAdapter(peopleAdapter);
					} else {
						for (int i = 0; i < jsonA.length(); i++) {
							// Appends into the same array object that peopleAdapter was built
							// with, so notifying it shows the new rows.
							peoplejsonArray.put(jsonA.getJSONObject(i));
						}
						peopleAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			
			}

		};
	};

	/**
	 * 设置数据
	 * 
	 * @param pag
	 */
	private void setThread(int pag) {
		if (!isThread) {
			// Example: after an empty page, isNull is true, so a footer request for page 2 is
			// ignored while a reload of page 0 still goes out.
			if (isNull && pag != 0) {
			} else {
				// Each reply goes through its own handler, so the what-28 branch decides between
				// replace and append by the page of that reply. Replies of an older list are dropped.
				Paper = pag;
				if (pag == 0) {
					// Only page 0 starts a new list sequence; later pages reuse the current one.
					listSeq++;
				}
				final int seq = listSeq;
				final int page = pag;
				Handler replyHandler = new Handler() {
					public void handleMessage(Message msg) {
						// Only what-28 replies are filtered. Example: a request captured seq 4; if
						// the type changed since (listSeq 5) it is dropped, and a page-2 reply is
						// also dropped while shownSeq is still 3.
						if (msg.what == 28 && (seq != listSeq || (page != 0 && shownSeq != seq))) {
							ProgressDialogOperate.dismissProgressDialog();
							return;
						}
						// replyPage must be set before forwarding, because the what-28 branch
						// reads it to choose between replace and append.
						replyPage = page;
						handler.handleMessage(msg);
					}
				};
				try {
					// Sends the user id, the type's QcID, the page as text and the level's SiID;
					// an index out of range throws a JSONException, caught below, and no request
					// is sent.
					startThread(new QaPeopleThread(replyHandler, this, sharedPreferencesHelper.getStringValue("CusID"), allqaArray.getJSONObject(itemtype)
							.getString("QcID"), String.valueOf(Paper), levelArray.getJSONObject(itemlevel).getString("SiID")), this);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// After a one-second delay the next page is requested, and the footer animation ends right
		// away rather than when the reply arrives.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				setThread(Paper + 1);
				pullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Reloading page 0 raises listSeq, so replies still pending for pages of the old
				// list are dropped.
				setThread(0);
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	/**
	 * Neither button changes any state here.
	 */
	QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {

		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1:
				
				break;
			default:

				break;
			}
		}

		@Override
		public void noClick() {

		}

	};

}
