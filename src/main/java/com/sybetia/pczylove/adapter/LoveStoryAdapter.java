/*
 * Shows a JSONArray of stories as list rows, each with a title, a summary line and a thumbnail.
 * getView reuses rows through a ViewHolder kept in the view tag and reads news_title,
 * news_keywords and news_picpath from the object at the row's position. The thumbnail URL is a
 * fixed host joined to the relative path and is loaded through the shared ImageLoader. The adapter
 * holds the array by reference, so the row count follows its current length.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.ImageLoaderInit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveStoryAdapter extends BaseAdapter {
	class ViewHolder {
		LinearLayout ll_item_marry_lovebook;
		ImageView iv_item_marry_lovebook;
		TextView tv_item_marry_lovebook_title;
		TextView tv_item_marry_lovebook_details;
	}

	private Context context;
	private JSONArray jsonArray;

	public LoveStoryAdapter(Context context, JSONArray jsonArray) {
		super();
		this.jsonArray = jsonArray;
		this.context = context;
	}

	@Override
	public int getCount() {
		return jsonArray.length(); // 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		Object jsonObject;
		try {
			jsonObject = jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			return position;
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scratch values rewritten on every getView call; nothing in them is carried from one row to
	 * the next.
	 */
	private String image_head_path;
	private String path;
	private String keywords;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_marry_lovebook, null);

			holder.ll_item_marry_lovebook = (LinearLayout) convertView.findViewById(R.id.ll_item_marry_lovebook);
			holder.iv_item_marry_lovebook = (ImageView) convertView.findViewById(R.id.iv_item_marry_lovebook);
			holder.tv_item_marry_lovebook_title = (TextView) convertView
					.findViewById(R.id.tv_item_marry_lovebook_title);
			holder.tv_item_marry_lovebook_details = (TextView) convertView
					.findViewById(R.id.tv_item_marry_lovebook_details);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing key throws and is only logged, so binding stops there and a reused row can
		// keep text or an image from its earlier position.
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			holder.tv_item_marry_lovebook_title.setText(jsonObject.getString("news_title"));

			keywords = jsonObject.getString("news_keywords");
			// An empty keywords string shows a fixed message saying there is no summary yet and
			// that tapping opens the details.
			if (keywords.equals("")) {
				holder.tv_item_marry_lovebook_details.setText("暂没有简介，可直接点击进入查看详情！");
			} else {
				holder.tv_item_marry_lovebook_details.setText(jsonObject.getString("news_keywords"));
			}

			image_head_path = jsonObject.getString("news_picpath");
			// The text "null" counts as no path, just like an empty string. A path "/b.png" yields
			// the fixed host followed directly by "/b.png".
			if (!image_head_path.equals("") && !image_head_path.equals("null")) {

				path = "http://www.images.example" + image_head_path;

				System.out.println("path = " + path);

				DisplayImageOptions options = ImageLoaderInit.setOptions();

				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(path, holder.iv_item_marry_lovebook, options);
			} else {
				System.out.println("image_head_path = " + image_head_path);
				// A pending load for this view's previous row is cancelled first, so it cannot
				// overwrite the default head picture set next.
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_item_marry_lovebook);
				holder.iv_item_marry_lovebook.setImageResource(R.drawable.image_registration_head);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
