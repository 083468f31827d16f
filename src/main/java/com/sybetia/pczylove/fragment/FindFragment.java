/*
 * Shows friends' posts in a pull-to-refresh list, loaded a page at a time, and updates that list
 * in place when results come back from background threads. onCreateView sets up the title bar,
 * builds the list and adapter in initView, requests a page in initValue, and then wires item
 * clicks. Every result reaches the shared handler, which chooses by msg.what. It either parses a
 * page of JSON into arrayList or changes one row's comments or likes, and then refreshes the
 * adapter. mPageIndex is shared state: a pull-up raises it, onResume resets it to 1, and the
 * handler lowers it when a later page comes back empty.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TopView;
import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.adapter.DynamicAdapter;
import com.sybetia.pczylove.dialog.SimpleDialog;
import com.sybetia.pczylove.model.Dynamic;
import com.sybetia.pczylove.thread.DynamicDelete;
import com.sybetia.pczylove.thread.GetFriendsDynamicList;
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

@SuppressLint("NewApi")
public class FindFragment extends PublicFragment {

	private View view;
	private View view_header;
	/**
	 * Neither field is assigned in this class, so both reach the adapter as 0.
	 */
	private int FLAG_IN,FLAG_IN2;

	private PullToRefreshListView lv_dynamic;
	ArrayList<Dynamic> dynamicList = new ArrayList<Dynamic>();
	private ListView listView;
	/**
	 * Backing list that the adapter also uses; the handler changes it in place so that
	 * notifyDataSetChanged picks up the change, and the row indexes carried in messages point into
	 * it.
	 */
	private ArrayList<Dynamic> arrayList;

	private ImageView iv_right;
	private TextView btn_right;
	private TextView tv_title;
	private RefreshListener freshListener = new RefreshListener();
	 private TopView topView;
	/**
	 * Page number sent with each fetch, counted from 1; page 1 means a fresh load that replaces
	 * the list instead of appending to it.
	 */
	private int mPageIndex = 1;
	/**
	 * Set to 8 in initView, which runs before initValue's first request reads it.
	 */
	int mPageSize;
	DynamicAdapter adapter;
	SharedPreferencesHelper sharedPreferencesHelper;
	JSONArray jsonArray;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_find, null);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
		topView = new TopView(view);
		  topView.setTitileText(getActivity().getResources().getStringArray(R.array.tabNames)[2]);
		   topView.setRightButtonVisible(View.VISIBLE);
		   topView.setRightButtonBackground(null);
		   topView.setRightButtonText(getString(R.string.tv_comment_string));
		   topView.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(getActivity(),AddDynamicActivity.class);
				 startActivity(intent);
				
			}
		});
		   
		// initView must run before initValue and setListeners, because it creates arrayList,
		// adapter and listView, which both of them use.
		initView(view);
		initValue();

		setListeners();
		return view;
	}

	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int headCount = listView.getHeaderViewsCount();
				// ListView positions count header views, so the header count is subtracted to
				// index arrayList; with one header, position 3 maps to item 2.
				final int realPosition = position - headCount;
				Dynamic item = arrayList.get(realPosition);
				final String cusId = item.getCusID();
				final String  dynamicId = item.getDcID();
				// Only the current user's own posts, whose CusID matches the stored CusID, open
				// the delete confirmation; taps on other posts do nothing here.
				if(cusId.equals(sharedPreferencesHelper.getStringValue("CusID")))
				{
					new SimpleDialog(getActivity(), new SimpleDialog.ClickListener() {
						
						@Override
						public void yesClick(int flag) {
							// realPosition travels with the delete request so the result can
							// remove the same row through case 11.
							startThread(new DynamicDelete(handler, getActivity(), cusId,GSApplication.getInstance().getCookCode(), dynamicId, realPosition), getActivity());
						}
						
						@Override
						public void noClick() {
							
						}
					}, "温馨提示", "您确认要删除该动态").show();
				}
				

			}
		});
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every message closes the progress dialog, including messages that never opened one.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			// 动态列表
			case 1:
				try {

					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// "Data" is read as a string first so that a literal "null" can be told apart
					// from an array of posts.
					String isNull = jsonObject.getString("Data");
					// An empty later page shows a toast and steps the page back, so the next pull
					// asks for the same page again; if page 3 is empty, mPageIndex returns to 2
					// and the next pull requests 3.
					if (isNull.equals("null") && mPageIndex != 1) {

						Toast.makeText(getActivity(), "没有更多的动态了！",
								Toast.LENGTH_SHORT).show();
						if (mPageIndex != 1) {
							mPageIndex--;
						}
						lv_dynamic.onRefreshComplete();
						return;
					}
					if (!isNull.equals("null")) {

						jsonArray = jsonObject.getJSONArray("Data");

						// Page 1 replaces the list; later pages are appended.
						if (mPageIndex == 1) {
							arrayList.clear();
						}

						// Each element is mapped field by field. A missing key throws
						// JSONException, which is caught below: posts already added from this page
						// stay, and the notify and onRefreshComplete calls are skipped.
						for (int i = 0; i < jsonArray.length(); i++) {
							Dynamic activeData = new Dynamic();
							JSONObject jsobj = jsonArray.getJSONObject(i);

							activeData.setCommnets(jsobj
									.getJSONArray("Commnets"));
							activeData.setLikes(jsobj.getJSONArray("Likes"));
							activeData.setDcID(jsobj.getString("DcID"));
							activeData.setCusID(jsobj.getString("CusID"));
							activeData.setNickName(jsobj.getString("NickName"));
							activeData.setCusAvartar(jsobj.getString("CusAvartar"));
							activeData.setDyContent(jsobj.getString("DyContent").toString());
							activeData.setReplyno(jsobj.getString("Replyno").toString());
							activeData.setViewCount(jsobj.getString("ViewCount").toString());
							activeData.setGoodNum(jsobj.getString("GoodNum").toString());
							activeData.setImages(jsobj.getString("Images").toString());
							activeData.setCreateTime(jsobj.getString("CreateTime").toString());
							arrayList.add(activeData);
							
						}
						
						adapter.notifyDataSetChanged();
						lv_dynamic.onRefreshComplete();
					} else {
						// An empty first page clears the list, so posts left from a previous load
						// do not stay on screen.
						if (isNull.equals("null") && mPageIndex == 1) {
							arrayList.clear();
							adapter.notifyDataSetChanged();
							lv_dynamic.onRefreshComplete();
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				// Returning skips the shared notifyDataSetChanged at the end, because this case
				// already notifies by itself.
				return;
			//点赞或取消点赞
			case 52:
				// arg1 is the row in arrayList; in arg2, any nonzero value removes the user's like
				// and 0 adds one.
				int pos=msg.arg1;
				int flag=msg.arg2;
				try {
					updateLikeUi(pos,flag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The break reaches the notifyDataSetChanged after the switch, in addition to the
				// one inside updateLikeUi.
				break;
			case 11:
				int index2=msg.arg1;
				deleteDynamicUI(index2);
				
				return;
			case 2:
				
				break;
			//添加评论
			case 104:
				// arg1 is the row, arg2 the new comment's id and obj the comment text.
				int pos3=msg.arg1;
				int commentId=msg.arg2;
				String st=msg.obj.toString();
				try {
					addCommentUI(pos3,st,commentId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			//删除评论
			case 102:
				// arg1 is the row and obj the id of the comment to remove.
				int index=msg.arg1;
				String deleteID=msg.obj.toString();
				try {
					deleteCommemtUI(index,deleteID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return;
			default:
				return;
			}
			adapter.notifyDataSetChanged();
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

	@Override
	public void onResume() {
		super.onResume();
			// The reset makes each resume reload page 1 and replace the list. On first display
			// this request runs in addition to the one from initValue, because onResume follows
			// onCreateView.
			mPageIndex = 1;
			startThread(new GetFriendsDynamicList(handler, getActivity(),
					sharedPreferencesHelper.getStringValue("CusID"), GSApplication.getInstance().getCookCode(),
					String.valueOf(mPageIndex), String.valueOf(mPageSize)), getActivity());
	}


	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView(View view) {
		
		arrayList = new ArrayList<Dynamic>();
		lv_dynamic = (PullToRefreshListView) view.findViewById(R.id.lv_dynamic_fragment_find);
		// Only a pull-up at the bottom of the list starts a refresh; the pull-down callback below
		// is empty.
		lv_dynamic.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv_dynamic.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
		lv_dynamic.setOnRefreshListener(freshListener);
		listView = lv_dynamic.getRefreshableView();

		// The adapter receives the same handler, so messages handled above and the rows it shows
		// share arrayList.
		adapter = new DynamicAdapter(getActivity(), arrayList, handler, false,FLAG_IN,FLAG_IN2);
		listView.setAdapter(adapter);
		mPageSize = 8;

	}

	private void initValue() {
		// The handler closes this dialog when the next message arrives.
		ProgressDialogOperate.showProgressDialog(getActivity());
			startThread(new GetFriendsDynamicList(handler, getActivity(),
					sharedPreferencesHelper.getStringValue("CusID"), GSApplication.getInstance().getCookCode(),
					String.valueOf(mPageIndex), String.valueOf(mPageSize)), getActivity());
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			// The page is raised before the fetch and is also stored in the application object as
			// a string.
			mPageIndex++;
			GSApplication.getInstance().setPageIndex_dynamics(mPageIndex+"");
			initValue();
		}
	}

	@Override
	protected void ClickListener(View v) {
		switch (v.getId()) {
		
		case R.id.btn_two:
			Intent addDynamic = new Intent(getActivity(),AddDynamicActivity.class);
			startActivity(addDynamic);
			break;

		default:
			
			break;
		}
	}
	
	  //删除动态
	  protected void deleteDynamicUI(int index) {

		
		// index must still match the row that was picked when the delete started.
		arrayList.remove(index);
		adapter.notifyDataSetChanged();
	}
	  protected void deleteCommemtUI(int position,String deleteID) throws JSONException {
			JSONArray jsonComment = arrayList.get(position).getCommnets();
			// If no CommentID matches deleteID, indexs stays 0 and the first comment is removed.
			int indexs=0;
			for(int i=0;i<jsonComment.length();i++)
			{
				JSONObject json=(JSONObject) jsonComment.get(i);
				String commentID=json.getString("CommentID");
				if(commentID.equals(deleteID+""))
				{
					indexs=i;
					break;
				}
			}
			// JSONArray 没有 remove 方法，通过反射取内部列表删除元素
			Field valuesField = null;
			try {
				// The list read here belongs to the JSONArray that the Dynamic holds, so removing
				// from it changes that item's comments directly.
				valuesField = JSONArray.class.getDeclaredField("values");
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			valuesField.setAccessible(true);
			List<Object> values = null;
			try {
				values = (List<Object>) valuesField.get(jsonComment);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			values.remove(indexs);
			Prints.i("feng", jsonComment.toString());
			adapter.notifyDataSetChanged();
		}
	  
	  /**
	   * Appends a comment object for the current user with the new id and text; Avatar and
	   * CommentTime are left empty.
	   */
	  protected void addCommentUI(int position, String st,int commentId) throws JSONException {
			JSONArray jsonComment = arrayList.get(position).getCommnets();
			JSONObject json =new JSONObject();
			json.put("Avatar", "");
			json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
			json.put("DynamicID", arrayList.get(position).getDcID());
			json.put("NickName", GSApplication.getInstance().getNickName());
			json.put("CommentID", ""+commentId);
			json.put("Content", st);
			json.put("CommentTime", "");
			Prints.i("feng", json.toString());
			// Putting at index length() appends the object to the end of the array.
			jsonComment.put(jsonComment.length(), json);
			Prints.i("feng", jsonComment.toString());
			adapter.notifyDataSetChanged();
		}

		/**
		 * A nonzero flag removes the current user's like and 0 appends a new like for them; both
		 * change the JSONArray held by the item.
		 */
		protected void updateLikeUi(int position, int flag) throws JSONException {
			Prints.i("feng",position+"=========");
			JSONArray jsonLike = arrayList.get(position).getLikes();
			if(flag!=0)
			{
				// If the user's CusID is not found, index stays 0 and the first like is removed.
				int index=0;
				for(int i=0;i<jsonLike.length();i++)
				{
					JSONObject json=(JSONObject) jsonLike.get(i);
					String id=json.getString("CusID");
					if(id.equals(sharedPreferencesHelper.getStringValue("CusID")))
					{
						index=i;
						break;
					}
				}
				Field valuesField = null;
				try {
					valuesField = JSONArray.class.getDeclaredField("values");
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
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
			}else
			{
				JSONObject json = new JSONObject();
				json.put("Avatar", "");
				json.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
				json.put("DynamicID", arrayList.get(position).getDcID());
				json.put("NickName", GSApplication.getInstance().getNickName());
				// LikeID and LikeTime are left empty because only the local list is being updated.
				json.put("LikeID", "");
				json.put("LikeTime", "");
				Prints.i("feng", json.toString());
				jsonLike.put(jsonLike.length(), json);
			}
			Prints.i("feng", jsonLike.toString());
			adapter.notifyDataSetChanged();

		}


}
