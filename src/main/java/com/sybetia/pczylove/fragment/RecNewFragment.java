/*
 * Shows a recommended feed of dynamics in a ListView with a banner image list, and keeps the feed
 * in step with edits made elsewhere. Creating the view registers a refresh receiver and starts a
 * banner thread. The banner reply (what 77) fills imagelist, builds the adapter, registers the
 * friend receiver and starts the feed thread, whose reply (what 17) fills arrayList. Both threads
 * and the adapter report back through one Handler, which also applies like, comment and delete
 * edits to the cached Dynamic objects and redraws the list. A refresh broadcast replaces one item
 * with a Dynamic parsed from the JSON the broadcast carries.
 */
package com.sybetia.pczylove.fragment;

import android.annotation.SuppressLint;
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
import android.widget.ListView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.adapter.RecDynamicAdapter;
import com.sybetia.pczylove.dbhelper.News;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.model.ImageH5;
import com.sybetia.pczylove.receiver.OpenfireFriendChangeReceiver;
import com.sybetia.pczylove.receiver.OpenfireFriendMsgReadReceiver;
import com.sybetia.pczylove.thread.RecPeopleThread;
import com.sybetia.pczylove.thread.RecommendedTopBannerThread;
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

/**
 * 推荐
 * 
 */
public class RecNewFragment extends PublicFragment {
	private ListView listView;
	private View view;
	SharedPreferencesHelper sharedPreferencesHelper;

	private ArrayList<News> listnews = new ArrayList<News>();
	private OpenfireFriendChangeReceiver openfireFriendChangeReceiver;
	/**
	 * Passed to the adapter but never assigned here, so both flags are 0.
	 */
	private int FLAG_IN;
	private int FLAG_IN2;
	/**
	 * Feed items shown by the adapter. The list is null until initView runs on the banner reply.
	 */
	private ArrayList<Dynamic> arrayList;

	/**
	 * Static, so every instance shares it; onDestroy sets it to false.
	 */
	public static boolean isLoop = true;

	ArrayList<Dynamic> dynamicList = new ArrayList<Dynamic>();
	ArrayList<ImageH5> imagelist = new ArrayList<ImageH5>();
	/**
	 * One-based position from the refresh broadcast: position 1 means arrayList index 0.
	 */
	private int mIndex;
	/**
	 * Replacement item parsed from the refresh broadcast's JSON and used by actValue.
	 */
	private Dynamic jsonPosition;

	/**
	 * Holds the Data array from the most recent feed reply.
	 */
	JSONArray jsonArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_find, null);

		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshRecFragment");
		// Registered here and unregistered in onDestroy, so it covers the fragment's whole life.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);

		// Only the banner request starts here. The list, the adapter and the feed request wait for
		// the banner reply in the handler, so the adapter exists before any feed data arrives.
		new RecommendedTopBannerThread(handler, getActivity()).start();

		return view;
	}

	private void init() {
		// Drops any earlier registration first, so a repeated banner reply does not register the
		// receiver a second time.
		if (openfireFriendChangeReceiver != null) {
			getActivity().unregisterReceiver(openfireFriendChangeReceiver);
		}
		openfireFriendChangeReceiver = new OpenfireFriendChangeReceiver(
				openfriend);
		getActivity().registerReceiver(openfireFriendChangeReceiver,
				new IntentFilter("Intent_Action_Openfire_friend"));

	}

	/**
	 * 获取朋友改变的广播
	 */
	OpenfireFriendChangeReceiver.OpneFireFrieng openfriend = new OpenfireFriendChangeReceiver.OpneFireFrieng() {

		// Friend-change callbacks are received but ignored.
		@Override
		public void item(ArrayList<String> lists) {

		}

	};

	/**
	 * 获取消息信息的广播
	 */
	OpenfireFriendMsgReadReceiver.OpneFireMsg openfireMsgRead = new OpenfireFriendMsgReadReceiver.OpneFireMsg() {

		@Override
		public void item(String user) {
			// Marks the first News whose Cuid matches user as read and sets its count to zero; the
			// loop stops at that match.
			for (News n : listnews) {
				if (n.getCuid().equals(user)) {
					n.setIsnews(false);
					n.setNum(0);
					break;
				}
			}

		}
	};

	/**
	 * 广播，用来刷新首页布局。
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshRecFragment")) {
				Bundle bundle = intent.getExtras();
				// Broadcasts without extras or without a json string are ignored.
				if (bundle == null) {
					return;
				}
				mIndex = bundle.getInt("position");
				String st = bundle.getString("json");
				if (st == null) {
					return;
				}
				try {
					JSONObject json = new JSONObject(st);
					jsonPosition = jsonToDyna(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Swaps the item at mIndex only if mIndex is in range.
				actValue();
			}

		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView(View view) {
		arrayList = new ArrayList<Dynamic>();
		listView = (ListView) view.findViewById(R.id.lv_dynamic_fragment_find);
		// The adapter receives this handler and the live lists, so later changes to those lists
		// show after notifyDataSetChanged.
		adapter = new RecDynamicAdapter(getActivity(), imagelist, arrayList,
				handler, true, FLAG_IN, FLAG_IN2);
		listView.setAdapter(adapter);
	}

	private void initValue() {
		// The dialog stays up until the handler gets its next message, because handleMessage
		// dismisses it first thing.
		ProgressDialogOperate.showProgressDialog(getActivity());
		new RecPeopleThread(handler, getActivity(),
				sharedPreferencesHelper.getStringValue("CusID"),
				sharedPreferencesHelper.getStringValue("CookCode")).start();
	}

	/**
	 * Builds a Dynamic from one feed item, using the same key mapping as the what 17 branch. A
	 * missing or mistyped key throws JSONException, which is only logged. The fields read before
	 * that key are set, and the rest keep their defaults.
	 */
	private Dynamic jsonToDyna(JSONObject json) {
		Dynamic activeData = new Dynamic();
		try {
			activeData.setCommnets((json.getJSONArray("Commnets")));
			activeData.setLikes((json.getJSONArray("Likes")));
			activeData.setCusID((json.getString("CusID")));
			activeData.setAge(json.getString("Age"));
			activeData.setEdu(json.getString("Edu"));
			activeData.setHigh(json.getString("High"));
			activeData.setSalary(json.getString("Salary"));
			activeData.setIsUnit((json.getBoolean("IsUnit")));

			activeData.setIsOfficial((json.getBoolean("IsOfficial")));
			activeData.setIsMatchmaker((json.getBoolean("IsMatchmaker")));
			// The rec fields are read only for matchmaker items.
			if (json.getBoolean("IsMatchmaker")) {
				JSONObject object = json;
				activeData.setRelation(object.getString("recRelation"));
				activeData.setSex(object.getString("recSex"));
				activeData.setProvince(object.getString("recProvince"));
				activeData.setCity(object.getString("recCity"));
				activeData.setRegion(object.getString("recRegion"));

			}

			activeData.setDcID((json.getString("DcID")));
			activeData.setNickName((json.getString("NickName")));
			activeData.setCusAvartar((json.getString("CusAvartar")));
			activeData.setDyContent((json.getString("DyContent")));
			activeData.setReplyno((json.getString("Replyno")));
			activeData.setViewCount((json.getString("ViewCount")));
			activeData.setGoodNum((json.getString("GoodNum")));
			activeData.setImages((json.getString("Images")));
			activeData.setCreateTime((json.getString("CreateTime")));
			activeData.setShareUrl(json.getString("DynamicShare"));
			activeData.setJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activeData;
	}

	private void actValue() {

		// Range check for a one-based index. With 5 items, mIndex 5 replaces index 4, while mIndex
		// 6 or 0 does nothing.
		if (arrayList != null && adapter != null && mIndex >= 1
				&& mIndex <= arrayList.size()) {
			arrayList.remove(mIndex - 1);
			arrayList.add(mIndex - 1, jsonPosition);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void ClickListener(View v) {
		switch (v.getId()) {
		case R.id.btn_two:
			Intent intent = new Intent(getActivity(), AddDynamicActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * position is zero-based and must lie inside arrayList.
	 */
	protected void deleteDynamicUI(int position) {
		arrayList.remove(position);
		adapter.notifyDataSetChanged();
	}

	protected void deleteCommemtUI(int position, String deleteID)
			throws JSONException {
		// Looks for the comment whose CommentID text equals deleteID and stops at the first match;
		// index starts at 0.
		JSONArray jsonComment = arrayList.get(position).getCommnets();
		int index = 0;
		for (int i = 0; i < jsonComment.length(); i++) {
			if (((JSONObject) jsonComment.get(i)).getString("CommentID").equals(
					deleteID + "")) {
				index = i;
				break;
			}
		}

		// Reads the JSONArray's private values field by reflection as a List and removes the entry
		// from that list, so jsonComment itself shrinks.
		Field valuesField = null;
		try {
			valuesField = JSONArray.class.getDeclaredField("values");
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}
		valuesField.setAccessible(true);
		List values = null;
		try {
			values = (List) valuesField.get(jsonComment);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		values.remove(index);
		Prints.i("feng", jsonComment.toString());
		adapter.notifyDataSetChanged();
	}

	RecDynamicAdapter adapter;

	/**
	 * 手动创建评论json对象，并追加到该动态的评论jsonArray中
	 * 
	 * @param position
	 * @param st
	 * @param id
	 * @throws JSONException
	 */
	protected void addCommentUI(int position, String st, int id)
			throws JSONException {
		// Builds the comment from the current user's CusID and nickname, with an empty avatar and
		// time. The id is stored as text so that deleteCommemtUI can later match it by CommentID.
		JSONArray jsonComment = arrayList.get(position).getCommnets();
		// 开始创建json对象
		JSONObject json = new JSONObject();
		json.put("Avatar", "");
		json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
		json.put("DynamicID", arrayList.get(position).getDcID());
		json.put("NickName", GSApplication.getInstance().getNickName());
		json.put("CommentID", id + "");
		json.put("Content", st);
		json.put("CommentTime", "");

		Prints.i("feng", json.toString());
		// 将json加到jsonArray中
		jsonComment.put(jsonComment.length(), json);

		Prints.i("feng", jsonComment.toString());
		adapter.notifyDataSetChanged();
	}

	/**
	 * flag 0 appends a like for the current user; any other flag removes the current user's like.
	 */
	protected void updateLikeUi(int position, int flag) throws JSONException {
		Prints.i("feng", position + "=========");
		// 通过反射获得jsonArray内部的values列表，从而移除其中的元素
		JSONArray jsonLike = arrayList.get(position).getLikes();
		if (flag != 0) {
			// 通过遍历寻找要移除元素的位置
			int index = 0;
			// Stops at the first like whose CusID is the current user's; index starts at 0.
			for (int i = 0; i < jsonLike.length(); i++) {
				if (((JSONObject) jsonLike.get(i)).getString("CusID").equals(
						sharedPreferencesHelper.getStringValue("CusID"))) {
					index = i;
					break;
				}
			}

			// Same reflective removal as in deleteCommemtUI, applied to the likes array.
			Field valuesField = null;
			try {
				valuesField = JSONArray.class.getDeclaredField("values");
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}
			valuesField.setAccessible(true);
			List values = null;
			try {
				values = (List) valuesField.get(jsonLike);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			values.remove(index);
		} else {
			// 开始创建json对象
			JSONObject json = new JSONObject();
			json.put("Avatar", GSApplication.getInstance().getAvatar());
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(position).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());
			// LikeID and LikeTime are left empty in this locally built entry.
			json.put("LikeID", "");
			json.put("LikeTime", "");

			Prints.i("feng", json.toString());
			// 将json加到jsonArray中
			jsonLike.put(jsonLike.length(), json);
		}

		Prints.i("feng", jsonLike.toString());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Every message first dismisses the progress dialog. Branches that return skip the notify
	 * after the switch. what 2 and what 52 break out to that notify, so 52 redraws twice, because
	 * updateLikeUi has already notified once.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 17:
				// Clears the list before parsing, so a bad reply leaves an empty list, which the
				// catch still redraws.
				arrayList.clear();
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					jsonObject.getString("Data");
					jsonArray = jsonObject.getJSONArray("Data");
					for (int i = 0; i < jsonArray.length(); i++) {
						Dynamic activeData = new Dynamic();
						JSONObject json = jsonArray.getJSONObject(i);
						activeData.setCommnets((json
								.getJSONArray("Commnets")));
						activeData.setLikes((json
								.getJSONArray("Likes")));
						activeData.setCusID((json
								.getString("CusID")));
						activeData.setAge(json.getString("Age"));
						activeData.setEdu(json.getString("Edu"));
						activeData.setHigh(json.getString("High"));
						activeData.setSalary(json
								.getString("Salary"));
						activeData.setIsUnit((json
								.getBoolean("IsUnit")));

						activeData
								.setIsOfficial((json
										.getBoolean("IsOfficial")));
						activeData
								.setShareUrl(json
										.getString("DynamicShare"));
						activeData
								.setIsMatchmaker((json
										.getBoolean("IsMatchmaker")));
						if (json.getBoolean("IsMatchmaker")) {
							activeData.setRelation(json
									.getString("recRelation"));
							activeData.setSex(json
									.getString("recSex"));
							activeData.setProvince(json
									.getString("recProvince"));
							activeData.setCity(json
									.getString("recCity"));
							activeData.setRegion(json
									.getString("recRegion"));

						}

						activeData.setDcID((json
								.getString("DcID")));
						activeData.setNickName((json
								.getString("NickName")));
						activeData.setCusAvartar((json
								.getString("CusAvartar")));
						activeData.setDyContent((json
								.getString("DyContent")));
						activeData.setReplyno((json
								.getString("Replyno")));
						activeData.setViewCount((json
								.getString("ViewCount")));
						activeData.setGoodNum((json
								.getString("GoodNum")));
						activeData.setImages((json
								.getString("Images")));
						activeData.setCreateTime((json
								.getString("CreateTime")));
						activeData.setJson(json);
						arrayList.add(activeData);
					}
					adapter.notifyDataSetChanged();
					// Scrolls back to the top after each fresh load.
					listView.setSelection(0);

				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}
				return;
			case 77:
				// Ignores the reply if the fragment is no longer attached to an activity.
				if (getActivity() == null) {
					return;
				}
				JSONObject jsonImage;
				try {
					jsonImage = new JSONObject(msg.obj.toString());
					JSONArray jsonData = jsonImage.getJSONArray("Data");
					imagelist.clear();
					for (int i = 0; i < jsonData.length(); i++) {
						ImageH5 image = new ImageH5();
						image.setH5(jsonData.getJSONObject(i)
								.getString("H5Url"));
						image.setImageUrl(jsonData.getJSONObject(i).getString(
								"ImagUrl"));
						imagelist.add(image);
					}
					// Order matters. initView creates arrayList and the adapter that the feed
					// reply fills, init registers the friend receiver, and only then does
					// initValue start the feed request.
					initView(view);
					init();
					initValue();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return;
			case 2:
				break;
			case 104:
				// arg1 is the zero-based item position, arg2 the new comment id and obj the
				// comment text.
				int position12 = msg.arg1;
				int id = msg.arg2;
				String st = msg.obj.toString();
				try {
					addCommentUI(position12, st, id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			case 52:
				// arg1 is the item position and arg2 the like flag passed to updateLikeUi.
				int position1 = msg.arg1;
				int flag = msg.arg2;

				try {
					updateLikeUi(position1, flag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 102:

				// arg1 is the item position and obj the id of the comment to remove.
				int position2 = msg.arg1;
				String deleteID = msg.obj.toString();
				try {
					deleteCommemtUI(position2, deleteID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			case 11:
				// arg1 is the zero-based position of the dynamic to drop from the list.
				int position3 = msg.arg1;
				deleteDynamicUI(position3);
				return;
			default:
				return;
			}
			adapter.notifyDataSetChanged();
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (openfireFriendChangeReceiver != null) {
			getActivity().unregisterReceiver(openfireFriendChangeReceiver);
		}
		// Drops pending thread replies so that none of them reaches the views after destroy.
		handler.removeCallbacksAndMessages(null);
		if (mRefreshBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		}
		isLoop = false;
	}

}
