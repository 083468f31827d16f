/*
 * Shows a list of registrant avatars from a JSONArray, one ImageView per row, recycled through a
 * ViewHolder. Each bind first cancels any pending image load for the recycled view and resets it
 * to a placeholder drawable. It then reads the object's "Avatar" URL and loads it only when it is
 * not empty, not the literal "null", and not the default image path under Contents.BASE_URL.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.ImageLoaderInit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetailsAdapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;
	protected static final int FLAG_ACTIVITY_NEW_TAS = 0;

	public ActiveDetailsAdapter(Context context, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.context = context;
	}

	@Override
	public int getCount() { // 获取adapter里面元素个数
		return jsonArray.length();
	}

	/**
	 * If the element can't be read, the position itself is returned as an Integer in place of an
	 * element.
	 */
	@Override
	public Object getItem(int position) { // 获取相应位置数据
		Object object;
		try {
			object = jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			object = position;
		}
		return object;
	}

	@Override
	public long getItemId(int position) { // 获取相应id
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_active_detailshaha, null);
			holder.iv_registration_head = (ImageView) convertView.findViewById(R.id.iv_registration_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cancelling before the reset stops an image still loading for the view's earlier position
		// from replacing this row's placeholder.
		ImageLoader.getInstance().cancelDisplayTask(holder.iv_registration_head);
		holder.iv_registration_head.setImageResource(R.drawable.image_registration_head);
		try {
			JSONObject json = jsonArray.getJSONObject(position);
			// The value is discarded, but getString throws JSONException when "CusID" is absent,
			// so such an object skips the avatar load and keeps the placeholder.
			json.getString("CusID");
			String image_registration_head_path = json.getString("Avatar");

			holder.iv_registration_head.setTag(image_registration_head_path);
			DisplayImageOptions options = ImageLoaderInit.setActivityHeadOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			// the default placeholder avatar is not loaded
			if (!image_registration_head_path.equals("")
					&& !image_registration_head_path.equals("null")
					&& !image_registration_head_path.equals(Contents.BASE_URL + "Content/images/1.png")) {
				// For the skipped values no image is requested, so the row keeps the placeholder.
				imageLoader.displayImage(image_registration_head_path, holder.iv_registration_head, options);
			}
		} catch (JSONException e) {
			// A missing "Avatar" key or a bad position ends up here and leaves the placeholder
			// shown.
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_registration_head;

	}

}
