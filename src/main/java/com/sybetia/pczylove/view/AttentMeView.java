/*
 * Shows a list of people in one LinearLayout, filled by FriendListAdapter from the "Data" array of
 * a server reply. The constructor's id picks the request: 1 starts GetAttentionMeThread and 2
 * starts GetMyAttentionThread, both with the stored CusID and CookCode, and a RecPeopleThread is
 * started before either. Each thread reports back through handler, which closes the progress
 * dialog, builds an adapter for what 48 or 49, and shows msg.obj as a toast for what of 1000 or
 * more.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.FriendListAdapter;
import com.sybetia.pczylove.thread.GetAttentionMeThread;
import com.sybetia.pczylove.thread.GetMyAttentionThread;
import com.sybetia.pczylove.thread.RecPeopleThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentMeView implements View.OnClickListener {

	private View view;
	private Context context;

	private LinearLayout ll_list;

	private int id;	
	protected JSONArray jsonArray;

	/**
	 * Runs on the thread that created this view. Codes 48 and 49 are handled the same way; other
	 * codes below 1000 match no case and are dropped, and a JSONException is printed while the
	 * list is left as it was.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();

			if (msg.what < 1000) {
				try {
					JSONObject jsonObject = null;
					switch (msg.what) {
					case 48:
						jsonObject = new JSONObject(msg.obj.toString());
						 jsonArray = jsonObject.getJSONArray("Data");
						//初始化 好友列表适配器对象
						FriendListAdapter peoPleViewAdapter = new FriendListAdapter(jsonArray, ll_list, context,handler,id);
						 peoPleViewAdapter.start();
						 break;
					case 49:
						jsonObject = new JSONObject(msg.obj.toString());
						 jsonArray = jsonObject.getJSONArray("Data");
						//初始化 好友列表适配器对象
						FriendListAdapter peoPleViewAdapter1 = new FriendListAdapter(jsonArray, ll_list, context,handler,id);
						 peoPleViewAdapter1.start();
						 break;
						
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
			}

		}
	};
	SharedPreferencesHelper sharedPreferencesHelper;

	public AttentMeView(Context context, int id) {
		this.context = context;
		this.id=id;
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(this.context);

	}
	
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_public_adapter, null);
			initView();
			initValue();
		}
		return view;
	}

	public void initView() {
		setThread(0);
		ll_list=(LinearLayout) view.findViewById(R.id.ll_adapter);
		// Any id other than 1 or 2 starts no list request, only the RecPeopleThread from
		// setThread.
		if(id==1){
		GetAttentionMeThread thread=new GetAttentionMeThread(handler, context, sharedPreferencesHelper.getStringValue("CusID"),sharedPreferencesHelper.getStringValue("CookCode"));
		thread.start();
		}else if(id ==2){
			GetMyAttentionThread thread=new GetMyAttentionThread(handler, context, sharedPreferencesHelper.getStringValue("CusID"),sharedPreferencesHelper.getStringValue("CookCode"));
			thread.start();
			}	
	}

	public void initValue() {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 请求推荐用户列表
	 */
	private void setThread(int papers) {
		// Uses the cuid held by GSApplication and the stored CookCode; its reply arrives at the
		// same handler as the list requests.
		RecPeopleThread thread = new RecPeopleThread(handler, context, GSApplication.getInstance().getCuid(),sharedPreferencesHelper.getStringValue("CookCode" ));
		thread.start();
	}

}
