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
	private Context context;
	private JSONArray jsonArray;

	public MyAbPeopleAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return jsonArray.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
			final String cusID = json.getString("CusID");
			String fileAddress = json.getString("FileAddress");

			holder.tv_name.setText(json.getString("NickName"));
			holder.iv_image.setTag(fileAddress);
			ImageLoader.getInstance().displayImage(fileAddress, holder.iv_image, ImageLoaderInit.setActivityHeadOptions());
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.ll_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("cusID", cusID);
					context.startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_info;
		ImageView iv_image;
		TextView tv_name;
	}
}
