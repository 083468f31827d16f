/*
 * Backs a list of activity rows, each showing one image loaded through the Universal Image Loader
 * from the entry's URL. Tapping the image opens ActiveDetailsActivity with the entry's ID, image
 * URL, share URL and name as extras. Rows are recycled through an ItemView holder kept as the row
 * view's tag, so inflation and the findViewById lookup happen once per row view.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.ActiveDetailsActivity;
import com.sybetia.pczylove.model.DataActivityList;
import com.sybetia.pczylove.util.ImageLoaderInit;

import java.util.ArrayList;

public class ActiveAdapter_New extends BaseAdapter {
	private Context context;
	private ArrayList<DataActivityList> arrayList;
	private String shibie;

	public ActiveAdapter_New(Context fragmentActivity,
			ArrayList<DataActivityList> arrayList, String shibie) {
		this.context = fragmentActivity;
		this.arrayList = arrayList;
		this.shibie = shibie;
	}

	@Override
	public int getCount() { // 获取adapter里面元素个数
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) { // 获取相应位置数据
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) { // 获取相应id
		// The position doubles as the ID, so IDs follow list order rather than the entries
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemView holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// ImageView cached in a new holder; otherwise the cached holder is reused.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.activity_active_item_new, null);
			holder = new ItemView();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ItemView) convertView.getTag();
		}
		// Any exception while binding, such as an index past the end of the list, is printed and
		// the row view is still returned.
		try {
			DataActivityList json = arrayList.get(position);
			// Values are copied into final locals so the click listener captures this row's data
			// when the row is bound.
			final String activityId = json.getActivityID();
			final String image_head_path = json.getUrl();
			final String shareUrl = json.getShareUrl();
			final String name = json.getName();
			
			// The holder lives on convertView's tag, so this ImageView's own tag is free to hold
			// the URL.
			holder.iv_head.setTag(image_head_path);
			DisplayImageOptions options = ImageLoaderInit.setActivityOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(image_head_path, holder.iv_head, options);
			// Each bind sets a new listener that replaces the old one, so a recycled view opens
			// the entry it currently shows.
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ActiveDetailsActivity.class);
					intent.putExtra("ActivityID", activityId);
					intent.putExtra("Avatar", image_head_path);
					intent.putExtra("ShareUrl", shareUrl);
					intent.putExtra("Name", name);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ItemView{
		private ImageView iv_head;
		
	}
}
