/*
 * Shows people from a JSON array as rows of head picture and nickname, reading id, nickname and
 * picture address under keys given at construction (CusID, NickName and FileAddress by default).
 * getView binds each row and gives its info area a click handler that starts the Intent from open
 * with that row's id. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.UserActivity;
import com.sybetia.pczylove.util.ImageLoaderInit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城活动的报名人员（AbPeopleThread 返回的 EventsPersonal）：每行头像和昵称，点击打开此人的资料页 UserActivity（"cusID"）。
 */
public class MyAbPeopleAdapter extends BaseAdapter {
	Context context;
	/**
	 * Held as passed and read again on every getCount and getView call, so edits to it appear
	 * after notifyDataSetChanged.
	 */
	private JSONArray jsonArray;
	private String idKey, nameKey, imageKey;

	public MyAbPeopleAdapter(Context context, JSONArray jsonArray) {
		this(context, jsonArray, "CusID", "NickName", "FileAddress");
	}

	/** Rows whose person's id, nickname and head picture are under these keys (AttentionToMeAdapter). */
	MyAbPeopleAdapter(Context context, JSONArray jsonArray, String idKey, String nameKey, String imageKey) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.idKey = idKey;
		this.nameKey = nameKey;
		this.imageKey = imageKey;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null instead of throwing for a position outside the array.
		return jsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position stands in as the id, so ids shift when the array changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its views; a recycled row gets them back
		// from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_friend_list, null);
			holder.ll_info = (LinearLayout) convertView.findViewById(R.id.ll_info);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			JSONObject json = jsonArray.getJSONObject(position);
			// getString throws JSONException when a key is missing, which skips the rest of this
			// row's binding.
			final String cusID = json.getString(idKey);
			final String fileAddress = json.getString(imageKey);
			final String nickName = json.getString(nameKey);

			holder.tv_name.setText(nickName);
			holder.iv_image.setTag(fileAddress);
			ImageLoader.getInstance().displayImage(fileAddress, holder.iv_image, ImageLoaderInit.setActivityHeadOptions());

			// A new listener is set on every bind, so a recycled row opens the person it now
			// shows.
			holder.ll_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(open(cusID));
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/** The screen a tap on a row opens: this person's page. */
	Intent open(String cusID) {
		Intent intent = new Intent(context, UserActivity.class);
		// The extra's key is "cusID", spelled differently from the default JSON key "CusID".
		intent.putExtra("cusID", cusID);
		return intent;
	}

	class ViewHolder {
		LinearLayout ll_info;
		ImageView iv_image;
		TextView tv_name;
	}
}
