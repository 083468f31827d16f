/*
 * Shows one feed post with its likes and comments in a single-row list and keeps that post's JSON
 * in step with user actions. initView parses the post from the launching intent, may open a reply
 * dialog at once, and gives the adapter a one-element list plus the handler. Messages posted to
 * the handler edit the post's Likes or Commnets arrays in place and refresh the list. The handler
 * then broadcasts the post's JSON so another screen can update the row at the index it passed in.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.DynamicAdapter;
import com.sybetia.pczylove.dialog.EditDialog;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.thread.ReplyDynamicThread;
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

public class DetailDynamicActivity extends DefaultActivity {

	private Context context = this;
	private ListView listView;
	/**
	 * Holds the single post added in initView; the positions carried in handler messages index
	 * into this list.
	 */
	private ArrayList<Dynamic> arrayList = new ArrayList<Dynamic>();
	DynamicAdapter adapter;
	private JSONArray jsonArray;
	
	SharedPreferencesHelper sharedPreferencesHelper;
	private LinearLayout ll_sur;
	
	/**
	 * The caller's list position for this post, read from the "position" extra and sent back
	 * unchanged in each refresh broadcast.
	 */
	private int mIndex;
	private int FLAG_IN;
    private PullToRefreshListView lv_dyna;
    
    /**
     * Read from the "FLAG_IN2" extra and passed straight to the adapter.
     */
    private int FLAG_IN2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_dyna);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		initView();
	}
	
	/**
	 * Runs on the main thread, and every message first dismisses the shared progress dialog
	 * whatever its code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			
			// Codes above 999 are errors whose obj is the text to show; they skip the broadcast at
			// the end.
			if (msg.what > 999)
			{
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
			else {
				switch (msg.what) {
				case 1:
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						// ResultCode 1000 means success and shows the server's Message; any other
						// code shows a fixed failure text.
						if (jsonObject.getInt("ResultCode") == 1000) {
							Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					adapter.notifyDataSetChanged();
					break;
				// Removes the row at arg1 and returns early, so a deleted post sends no refresh
				// broadcast.
				case 11:
					deleteDynamicUI(msg.arg1);
					return;
				// arg1 is the list position and arg2 the like ID; a non-zero arg2 removes the
				// user's like and zero adds one.
				case 52:
					try {
						int position = msg.arg1;
						int deletelikeId = msg.arg2;
						updateLikeUi(position, deletelikeId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
					break;
				// arg1 is the list position and obj the CommentID of the comment or reply to
				// remove.
				case 102:
						int position = msg.arg1;
						String deleteID = msg.obj.toString();
					try {
						deleteCommemtUI(position, deleteID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// obj carries the server's JSON for the new comment, which addCommentUI parses.
				case 104:
					try {
					    int position2 = msg.arg1;
					    String st = msg.obj.toString();
						addCommentUI(position2,st);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				}
				// Every code other than 11 and the error codes ends here, including codes the
				// switch does not match. The first post's JSON goes out so the caller can replace
				// its copy at mIndex, which needs arrayList to be non-empty.
				Dynamic dyna = arrayList.get(0);
				Intent intent = new Intent("action.refreshRecFragment");
				intent.putExtra("position", mIndex);
				intent.putExtra("json", dyna.getJson().toString());
				sendBroadcast(intent);
			}
		};
	};

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		mIndex = bundle.getInt("position");
		String dyna = bundle.getString("dynas");
		final Dynamic dynastic = jsonToDyna(dyna);
		
		// The "flag" extra must be present; "1" opens the reply dialog at once, anchored to the
		// bottom centre of the screen.
		if (bundle.getString("flag").equals("1"))
		{
			EditDialog editDialog = new EditDialog(context, mclickListener,dynastic.getDcID(),
					dynastic.getCusID());
			editDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			editDialog.show();
		}
		
		FLAG_IN2 = bundle.getInt("FLAG_IN2");
		listView = (ListView) findViewById(R.id.lv_detail);
		arrayList.add(dynastic);
		// The adapter receives the handler, so any messages it posts are handled above.
		adapter = new DynamicAdapter(DetailDynamicActivity.this, arrayList, handler, false, 0,FLAG_IN2);
		
		listView.setAdapter(adapter);
		
		tv_title.setText("动态详情");
		tv_title.setVisibility(View.VISIBLE);
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Called when the dialog submits text. It starts a reply thread with the stored CookCode and
	 * CusID, the post ID, the text, "0" and the nickname, and gives it the handler for its result.
	 */
	EditDialog.ClickListener mclickListener = new EditDialog.ClickListener() {

		@Override
		public void onClick(String content, String dcid, String cuid) {
			new ReplyDynamicThread(handler, context,
					sharedPreferencesHelper.getStringValue("CookCode"),
					sharedPreferencesHelper.getStringValue("CusID"), dcid,
					content, "0", GSApplication.getInstance().getNickName())
					.start();
		}
	};

	/**
	 * Copies each field of the post JSON into a Dynamic and keeps the JSONObject itself. Any
	 * missing key or wrong value type throws, and the method then returns null.
	 */
	private Dynamic jsonToDyna(String dyna)
	{
		Dynamic dynamic = null;
		try {
			JSONObject json = new JSONObject(dyna);
			dynamic = new Dynamic();
			dynamic.setCommnets(json.getJSONArray("Commnets"));
			dynamic.setLikes(json.getJSONArray("Likes"));
			dynamic.setCusID(json.getString("CusID"));
			dynamic.setAge(json.getString("Age"));
			dynamic.setEdu(json.getString("Edu"));
			dynamic.setHigh(json.getString("High"));
			dynamic.setSalary(json.getString("Salary"));
			dynamic.setIsUnit(json.getBoolean("IsUnit"));
			dynamic.setDcID(json.getString("DcID"));
			dynamic.setNickName(json.getString("NickName"));
			dynamic.setIsOfficial(json.getBoolean("IsOfficial"));
			dynamic.setIsMatchmaker(json.getBoolean("IsMatchmaker"));
			dynamic.setCusAvartar(json.getString("CusAvartar"));
			dynamic.setDyContent(json.getString("DyContent"));
			dynamic.setReplyno(json.getString("Replyno"));
			dynamic.setViewCount(json.getString("ViewCount"));
			dynamic.setGoodNum(json.getString("GoodNum"));
			dynamic.setImages(json.getString("Images"));
			dynamic.setCreateTime(json.getString("CreateTime"));
			dynamic.setJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			dynamic = null;
		}
		return dynamic;
	}
	
	/**
	 * The parameter is a list position, not an ID.
	 */
	protected void deleteDynamicUI(int delDynamicId) {
		arrayList.remove(delDynamicId);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除评论或回复
	 * 
	 * @param delLikeId
	 * @param deleteID
	 * @throws JSONException
	 */
	protected void deleteCommemtUI(int delLikeId, String deleteID)
			throws JSONException {
		// Finds deleteID among the top-level comments and their replies, then removes that entry
		// in place. Example: comments A (no replies) and B (replies b1, b2), deleting b2. A's ID
		// fails and i moves to 1; B's ID fails and j becomes 0. The next pass scans B's replies,
		// finds b2 at j = 1, and sets index1 = 1 and index2 = 1.
		JSONArray jsonComment = arrayList.get(delLikeId).getCommnets();
		
		int index1 = -1;
		int index2 = -1;
		int j = -1;
		JSONArray jsonReply = new JSONArray();
		int i = 0;
		// Each comment is visited twice: first its own ID (j == -1), then its replies (j >= 0)
		while (i < jsonComment.length()) {
			jsonReply = jsonComment.getJSONObject(i).getJSONArray("Replies");
			// Reply-scan pass. Afterwards the loop moves on to the next comment whatever it found,
			// so a later match would overwrite index1 and index2.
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
				continue;
			}
			// A top-level match stops the search at once, with index2 still -1.
			if (((JSONObject) jsonComment.get(i)).getString("CommentID")
					.equals(deleteID + "")) {
				index1 = i;
				break;
			}
			if (jsonReply.length() == 0) {
				i++;
			} else {
				j = 0;
			}
		}
		// The element is removed through JSONArray's private values list by reflection. This needs
		// a JSONArray implementation that declares that field.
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
			// index2 of -1 means a top-level comment, which is removed together with its replies;
			// otherwise the reply is removed from the matched comment's Replies array.
			if (index2 == -1) {
				@SuppressWarnings("unchecked")
				List<Object> values = (List<Object>) valuesField
						.get(jsonComment);
				values.remove(index1);
			} else {

				jsonReply = jsonComment.getJSONObject(index1).getJSONArray(
						"Replies");
				@SuppressWarnings("unchecked")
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
	 * 添加评论
	 * 
	 * @param addCommentId
	 * @param st
	 * @throws JSONException
	 */
	
	protected void addCommentUI(int addCommentId, String st) throws JSONException {
		// Builds a local entry for the new comment from the server response st plus the stored
		// CusID and nickname, with Avatar and CommentTime left blank.
		JSONArray jsonComment = arrayList.get(addCommentId).getCommnets();
		JSONObject json = new JSONObject();
		
		Log.i("detail", st);
		JSONObject jsonReturn = new JSONObject(st);
		// ReplyCommentID "0" marks a top-level comment, appended with an empty Replies array; any
		// other value is the ID of the comment being replied to.
		if (jsonReturn.getString("ReplyCommentID").equals("0")) {
			json.put("Avatar", "");
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(addCommentId).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());

			json.put("CommentID", jsonReturn.getString("CommentID")+"");
			json.put("Content", jsonReturn.getString("Content"));
			json.put("CommentTime", "");
			json.put("ReplyCommentID", jsonReturn.getString("ReplyCommentID"));
			json.put("ReplyNickName",
					jsonReturn.getString("ReplyNickName"));

			JSONArray replies = new JSONArray();
			json.put("Replies", replies);
			jsonComment.put(jsonComment.length(), json);
		} else {
			// countIndex falls back to 0, so a reply whose parent is not found is appended under
			// the first comment.
			int index = countIndex(jsonComment, jsonReturn.getString("ReplyCommentID"));
			JSONArray jsonReply = jsonComment.getJSONObject(index)
					.getJSONArray("Replies");

			json.put("Avatar", "");
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(addCommentId).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());

			json.put("CommentID",
					jsonReturn.getString("CommentID")+"");
			json.put("Content", jsonReturn.getString("Content"));
			json.put("CommentTime", "");
			json.put("ReplyCommentID",
					jsonReturn.getString("ReplyCommentID"));
			json.put("ReplyNickName",
					jsonReturn.getString("ReplyNickName"));
			jsonReply.put(jsonReply.length(), json);
		}

		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Linear search for the comment whose CommentID equals st. Entries lacking that key are logged
	 * and skipped, and 0 is returned when none matches.
	 */
	private int countIndex(JSONArray jsonComment, String st) {
		for (int i = 0; i < jsonComment.length(); i ++)
		{
			try {
				if (jsonComment.getJSONObject(i).getString("CommentID").equals(st))
				{					
					return i;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 处理点赞
	 * 
	 * @param position
	 * @param likeID
	 * @throws JSONException
	 */
	
	protected void updateLikeUi(int position, int likeID) throws JSONException {
		Prints.i("feng", position + "=========");

		// A non-zero likeID removes the current user's entry from Likes; zero appends a new entry
		// for them.
		JSONArray jsonLike = arrayList.get(position).getLikes();;
		if (likeID != 0) {
			
			// Stays 0 if no entry has the stored CusID, and in that case the first like is
			// removed.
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
			values.remove(index);
		} else {
			JSONObject json = new JSONObject();
			json.put("Avatar", GSApplication.getInstance().getAvatar());
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(position).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());
			// LikeID and LikeTime are left blank in the local entry.
			json.put("LikeID", "");
			json.put("LikeTime", "");
			Prints.i("feng", json.toString());
			jsonLike.put(jsonLike.length(), json);
		}

		Prints.i("feng", jsonLike.toString());
		adapter.notifyDataSetChanged();
	}
}
