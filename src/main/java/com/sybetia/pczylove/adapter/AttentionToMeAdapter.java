package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.util.ImageLoaderInit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注我的人（GetAttentionMeThread 返回的 Data）：每行头像和昵称，点击打开关注者（FromID）的个人中心。
 */
public class AttentionToMeAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;
	private Handler handler;

	public AttentionToMeAdapter(Context context, JSONArray jsonArray, Handler handler) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.handler = handler;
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
			final String cusID = json.getString("FromID");
			final String NickName = json.getString("nickname");
			final String filetop = json.getString("head_pic");

			holder.tv_name.setText(NickName);
			holder.iv_image.setTag(filetop);
			ImageLoader.getInstance().displayImage(filetop, holder.iv_image, ImageLoaderInit.setActivityHeadOptions());
			holder.iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			holder.ll_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, IndividualCenterActivity.class);
					intent.putExtra("cusID", cusID);
					intent.putExtra("NickName", NickName);
					intent.putExtra("FileImg", filetop);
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
