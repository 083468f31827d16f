/*
 * Shows one row per activity object in the given JSONArray and reads its fields straight from the
 * JSON on every bind. A ViewHolder in the row's tag saves repeated view lookups. Each bind sets a
 * new click listener that carries that row's JSON to the detail screen.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.AbInfoActivity;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城活动列表（ListAbThread 返回的 CityEvents）。点击一行打开活动详情 AbInfoActivity（"abInfo" 为这一项的 json）。
 */
public class MyAbAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;

	public MyAbAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// opt gives null for a position out of range instead of throwing.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_ab, null);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_ab_name = (TextView) convertView.findViewById(R.id.tv_ab_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_local = (TextView) convertView.findViewById(R.id.tv_local);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_people_num = (TextView) convertView.findViewById(R.id.tv_people_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			final JSONObject json = jsonArray.getJSONObject(position);
			// A missing key throws JSONException. Filling then stops at that field and the
			// exception is only printed.
			String fileAddress = json.getString("FileAddress");

			holder.tv_ab_name.setText(json.getString("Title"));
			// The start date is formatted by MUtil.getStringDyTime before it is shown.
			holder.tv_time.setText(MUtil.getStringDyTime(json.getString("StartDate")));
			holder.tv_local.setText(json.getString("CeLocation"));
			holder.tv_type.setText(json.getString("CeCategory"));
			// The participant count is shown with "人" added, for example "12人".
			holder.tv_people_num.setText(json.getString("Partor") + "人");
			holder.iv_head.setTag(fileAddress);
			// The tag holds the address this view is loading.
			ImageLoader.getInstance().displayImage(fileAddress, holder.iv_head, ImageLoaderInit.setActivityHeadOptions());

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, AbInfoActivity.class);
					// The detail screen gets the whole object as a JSON string, not just an id.
					intent.putExtra("abInfo", json.toString());
					context.startActivity(intent);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_head;
		TextView tv_ab_name, tv_time, tv_local, tv_type, tv_people_num;
	}
}
