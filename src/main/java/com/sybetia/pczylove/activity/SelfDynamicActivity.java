/*
 * Shows one customer's posts in a list that loads more when pulled up: onCreate reads the intent
 * extras and builds the list and adapter, then initValue starts DynamicPersonalThread for page
 * mPageIndex of mPageSize items. The thread and the adapter report back through the shared
 * handler, whose msg.what picks the action. Page results become Dynamic objects in arrayList;
 * like, comment and delete results edit that list, or the JSONArrays its items hold, in place
 * before notifying the adapter. mPageIndex is shared state: a pull-up increments it before the
 * request, and an empty later page or an error during a refresh rolls it back by one.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.DynamicAdapter;
import com.sybetia.pczylove.dialog.SimpleDialog;
import com.sybetia.pczylove.dialog.SimpleDialog.ClickListener;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.thread.DynamicDelete;
import com.sybetia.pczylove.thread.DynamicPersonalThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfDynamicActivity extends DefaultActivity {
	private JSONArray jsonArray;
	private Context context = this;
	private ArrayList<Dynamic> arrayList = new ArrayList<Dynamic>();
	private PullToRefreshListView lv_dyna;
	private RefreshListener freshListener = new RefreshListener();
	private String cusID;
	DynamicAdapter adapter;
	private ListView listView;
	/**
	 * Page number sent to the server, starting at 1; page 1 replaces arrayList and later pages
	 * append to it.
	 */
	private int mPageIndex = 1;
	int mPageSize;
	SharedPreferencesHelper sharedPreferencesHelper;
	private LinearLayout ll_sur;
	private int FLAG_IN, FLAG_IN2;
	/**
	 * "0" or "1" from the extras; it picks the title, and with "1" the title is later replaced by
	 * the poster's nickname.
	 */
	private String nima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surround);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		// addTitleView must run before initView, because initView uses tv_title and btn_one.
		addTitleView();
		initView();
		initValue();
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		cusID = bundle.getString("cusID");
		nima = bundle.getString("nima");
		FLAG_IN = bundle.getInt("FLAG_IN");
		FLAG_IN2 = bundle.getInt("FLAG_IN2");
		lv_dyna = (PullToRefreshListView) findViewById(R.id.lv_dynamic);
		// Only the pull-up gesture is enabled, so loading more happens in onPullUpToRefresh.
		lv_dyna.setMode(Mode.PULL_FROM_END);
		lv_dyna.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		lv_dyna.setOnRefreshListener(freshListener);
		listView = lv_dyna.getRefreshableView();
		// The adapter gets this same arrayList instance, so handler edits to the list show after
		// notifyDataSetChanged; it also gets the handler to post messages to.
		adapter = new DynamicAdapter(SelfDynamicActivity.this, arrayList,
				handler, false, 1,FLAG_IN2);
		listView.setAdapter(adapter);
		// Set before initValue, which sends it as the page size.
		mPageSize = 8;
		if (nima.equals("0")) {
			tv_title.setText("个人动态");
		} else if (nima.equals("1")) {
			tv_title.setText("好友动态");
		}

		
		tv_title.setVisibility(View.VISIBLE);
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SelfDynamicActivity.this.finish();
			}
		});
	}

	private void initValue() {
		ProgressDialogOperate.showProgressDialog(SelfDynamicActivity.this);
		// Page index and size are sent as strings, with the CookCode value kept in shared
		// preferences.
		new DynamicPersonalThread(handler, context, cusID,
				sharedPreferencesHelper.getStringValue("CookCode"),
				mPageIndex + "", mPageSize + "").start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, including ones the adapter posts, so any open progress
			// dialog is closed.
			ProgressDialogOperate.dismissProgressDialog();
			// Codes below 1000 are results; any other code is an error whose obj text is shown in
			// a toast.
			if (msg.what < 1000) {
				switch (msg.what) {
				// A ResultCode of 1000 shows the server's Message; any other code shows a fixed
				// failure text.
				case 1:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						// 判断是否成功
						if (jsonObject.getInt("ResultCode") == 1000) {
							Toast.makeText(context,
									jsonObject.getString("Message"),
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Cases that return skip the notifyDataSetChanged after the switch.
					return;

				case 2:

					break;
				case 50:// 动态列表请求成功
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// Data is read as a string first, so a JSON null arrives as the text
						// "null" and an empty page can be told apart from an array.
						String isNull = jsonObject.getString("Data");
						// Example: pages 1 and 2 are loaded and a pull-up asks for page 3; Data is
						// null, so mPageIndex drops back to 2, the list stays as it is, and the
						// next pull asks for page 3 again.
						if (isNull.equals("null") && mPageIndex != 1) {
							if (mPageIndex != 1){
								mPageIndex = mPageIndex - 1;}
							lv_dyna.onRefreshComplete();
							return;
						}
						if (!isNull.equals("null")) {
							jsonArray = jsonObject.getJSONArray("Data");
							// The first page replaces the list; later pages are appended after the
							// existing items.
							if (mPageIndex == 1) {
								arrayList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								Dynamic activeData = new Dynamic();
								JSONObject json = jsonArray.getJSONObject(i);
								activeData.setCommnets(json
										.getJSONArray("Commnets"));
								activeData.setLikes(json.getJSONArray("Likes"));
								activeData.setDcID(json.getString("DcID"));
								activeData.setCusID(json.getString("CusID"));
								activeData.setNickName(json.getString("NickName"));
								// With "1", the title is rewritten for each item, so it ends with
								// the last item's nickname.
								if(nima.equals("1")){
									tv_title.setText(json.getString("NickName")+"的动态");
								}
								activeData.setCusAvartar(json
										.getString("CusAvartar"));
								activeData.setDyContent(json
										.getString("DyContent"));
								activeData.setReplyno(json.getString("Replyno"));
								activeData.setViewCount(json
										.getString("ViewCount"));
								activeData.setGoodNum(json.getString("GoodNum"));
								activeData.setImages(json.getString("Images"));
								activeData
										.setCreateTime(json.getString("CreateTime"));
								activeData.setHigh(json.getString("recHigh"));
								activeData.setCity(json.getString("recCity"));
								activeData.setProvince(json
										.getString("recProvince"));// 省区
								activeData.setRegion(json.getString("recRegion"));// 地区
								activeData.setSex(json.getString("recSex"));
								activeData.setRelation(json
										.getString("recRelation"));// 关系
								activeData.setAge(json.getString("recAge"));
								activeData.setIsMatchmaker(json
										.getBoolean("IsMatchmaker"));
								arrayList.add(activeData);
							}
							adapter.notifyDataSetChanged();
							lv_dyna.onRefreshComplete();
						} else if (isNull.equals("null") && mPageIndex == 1) {
							arrayList.clear();
							adapter.notifyDataSetChanged();
							lv_dyna.onRefreshComplete();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				case 11:// 删除动态
					// arg1 is the item's index in arrayList.
					int position = msg.arg1;
					deleteDynamicUI(position);
					return;
				case 52:
					int position1 = msg.arg1;
					// arg2 is the flag: nonzero removes the user's like, zero adds one.
					int flag = msg.arg2;
					try {
						updateLikeUi(position1, flag);// 更新点赞
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 102:
					int position2 = msg.arg1;
					String deleteID = msg.obj.toString();
					try {
						deleteCommemtUI(position2, deleteID);// 删除评论
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				case 104:
					int position3 = msg.arg1;
					String st = msg.obj.toString();
					try {
						addCommentUI(position3, st);// 增加评论
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				default:
					return;
				}
				// Reached only by cases 2 and 52, the two that break instead of returning.
				adapter.notifyDataSetChanged();
			} else {
				// The page is rolled back only while a pull-up is in progress, so an error on the
				// first load keeps page 1.
				if (lv_dyna.isRefreshing()) {
					mPageIndex = mPageIndex - 1;
					lv_dyna.onRefreshComplete();
				}
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
			}

		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A tap on one of the user's own posts, matched by the stored CusID, asks for confirmation and
	 * then starts DynamicDelete with the item's ids and its realPosition.
	 */
	private void setListeners() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int headCount = listView.getHeaderViewsCount();
				// Header rows shift adapter positions, so a realPosition of -1 is the header row
				// and is ignored.
				final int realPosition = position - headCount;
				if (realPosition == -1) {
					return;
				}
				Dynamic dynamic = arrayList.get(realPosition);
				final String cusId = dynamic.getCusID();
				final String dynamicId = dynamic.getDcID();

				if (cusId
						.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
					new SimpleDialog(context, new ClickListener() {

						@Override
						public void yesClick(int item) {
							startThread(new DynamicDelete(handler, context,
									cusId,
									GSApplication.getInstance().getCookCode(),
									dynamicId, realPosition), context);
						}

						@Override
						public void noClick() {
						}
					}, "温馨提示", "您确认要删除该动态").show();
				}

			}

		});
	}

	class RefreshListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced before the request; the handler undoes this if the page is
			// empty or the request fails.
			mPageIndex = mPageIndex + 1;
			GSApplication.getInstance().setPagedynamicsSize(mPageIndex + "");
			initValue();

		}

	}

	/**
	 * position must be a valid index; removing it shifts later items down by one.
	 */
	protected void deleteDynamicUI(int position) {
		arrayList.remove(position);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Finds the comment or reply with CommentID deleteID. With j at -1, a comment's own id is
	 * checked; if it has replies, j becomes 0 and the same comment is revisited to scan them, then
	 * i advances. Example: comments A (no replies) and B (replies r1, r2), deleting r2: A fails
	 * and i becomes 1; B fails and j becomes 0; the scan then finds r2, so index1 = 1 and index2 =
	 * 1.
	 */
	protected void deleteCommemtUI(int position, String deleteID)
			throws JSONException {
		JSONArray jsonComment = arrayList.get(position).getCommnets();
		int index1 = -1;
		int index2 = -1;
		int j = -1;
		JSONArray jsonReply = new JSONArray();
		for (int i = 0; i < jsonComment.length();) {

			jsonReply = jsonComment.getJSONObject(i).getJSONArray("Replies");

			if (jsonReply.length() != 0 && j != -1) {
				for (; j < jsonReply.length(); j++) {
					if (((JSONObject) jsonReply.get(j)).getString("CommentID")
							.equals(deleteID + "")) {
						index1 = i;
						index2 = j;
						break;
					}
				}

				i++;
				j = -1;

			} else {
				if (((JSONObject) jsonComment.get(i)).getString("CommentID")
						.equals(deleteID + "")) {
					index1 = i;
					break;
				}
				if (jsonReply.length() == 0) {
					i++;
				} else if (j == -1) {
					j = 0;
				}
			}
		}

		// JSONArray has no remove on older APIs, so edit its backing list directly
		Field valuesField = null;
		try {
			valuesField = JSONArray.class.getDeclaredField("values");
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}
		valuesField.setAccessible(true);
		Log.i("feng", "index1 = " + index1 + "   index2 = " + index2);
		Log.i("feng123", jsonReply.toString());
		try {
			// An index2 of -1 means a top-level comment matched, so the whole comment and its
			// replies are removed.
			if (index2 == -1) {
				List<Object> values = (List<Object>) valuesField.get(jsonComment);
				values.remove(index1);
			} else {
				// Re-read here, because jsonReply still holds whichever Replies array the search
				// loop read last.
				jsonReply = jsonComment.getJSONObject(index1).getJSONArray("Replies");
				List<Object> values = (List<Object>) valuesField.get(jsonReply);
				values.remove(index2);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		Prints.i("feng", jsonComment.toString());
		adapter.notifyDataSetChanged();

	}

	/**
	 * st is the server's JSON for the new comment. A ReplyCommentID of "0" adds a top-level
	 * comment with an empty Replies array; otherwise the comment goes into the Replies of the
	 * parent found by countIndex. Avatar and CommentTime are left empty, and the user's CusID and
	 * nickname are filled in locally.
	 */
	protected void addCommentUI(int position, String st) throws JSONException {
		JSONArray jsonComment = arrayList.get(position).getCommnets();
		JSONObject json = new JSONObject();
		JSONObject jsonReturn = new JSONObject(st);
		if (jsonReturn.getString("ReplyCommentID").equals("0")) {
			json.put("Avatar", "");
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(position).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());
			json.put("CommentID", jsonReturn.getString("CommentID") + "");
			json.put("Content", jsonReturn.getString("Content"));
			json.put("CommentTime", "");
			json.put("ReplyCommentID", jsonReturn.getString("ReplyCommentID"));
			json.put("ReplyNickName", jsonReturn.getString("ReplyNickName"));
			JSONArray replies = new JSONArray();
			json.put("Replies", replies);

			// Putting at index length appends to the end of the array.
			jsonComment.put(jsonComment.length(), json);
		} else {

			int index = countIndex(jsonComment,
					jsonReturn.getString("ReplyCommentID"));
			JSONArray jsonReply = jsonComment.getJSONObject(index)
					.getJSONArray("Replies");
			json.put("Avatar", "");
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(position).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());
			json.put("CommentID", jsonReturn.getString("CommentID") + "");
			json.put("Content", jsonReturn.getString("Content"));
			json.put("CommentTime", "");
			json.put("ReplyCommentID", jsonReturn.getString("ReplyCommentID"));
			json.put("ReplyNickName", jsonReturn.getString("ReplyNickName"));

			jsonReply.put(jsonReply.length(), json);

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Linear scan by CommentID; a JSON error on one item skips it, and when nothing matches it
	 * returns 0, the first comment.
	 */
	private int countIndex(JSONArray jsonComment, String st) {
		for (int i = 0; i < jsonComment.length(); i++) {
			try {
				if (jsonComment.getJSONObject(i).getString("CommentID")
						.equals(st)) {
					return i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * A nonzero flag removes the current user's entry from the Likes array, falling back to index
	 * 0 when no CusID matches. A zero flag appends a new like built from local user data, with
	 * empty LikeID and LikeTime.
	 */
	protected void updateLikeUi(int position, int flag) throws JSONException {
		Prints.i("feng", position + "=========");
		JSONArray jsonLike = arrayList.get(position).getLikes();

		if (flag != 0) {
			int index = 0;
			for (int i = 0; i < jsonLike.length(); i++) {

				if (((JSONObject) jsonLike.get(i)).getString("CusID").equals(
						sharedPreferencesHelper.getStringValue("CusID"))) {
					index = i;
					break;
				}
			}
			Field valuesField = null;
			try {
				valuesField = JSONArray.class.getDeclaredField("values");
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}
			valuesField.setAccessible(true);
			List<Object> values = null;
			try {
				values = (List<Object>) valuesField.get(jsonLike);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Removal goes through the reflected backing list, as in deleteCommemtUI.
			values.remove(index);

		} else {
			JSONObject json = new JSONObject();
			json.put("Avatar", GSApplication.getInstance().getAvatar());
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(position).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());
			json.put("LikeID", "");
			json.put("LikeTime", "");
			Prints.i("feng", json.toString());
			jsonLike.put(jsonLike.length(), json);
		}
		Prints.i("feng", jsonLike.toString());
		adapter.notifyDataSetChanged();
	}
}
