/*
 * Binds one image address per cell of a GridView. getView sizes each cell from the screen width
 * and loads the image through ImageLoader. The cell's click hands the whole address list to
 * ImageShowActivity as one joined string.
 */
package com.sybetia.pczylove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.ImageShowActivity;
import com.sybetia.pczylove.util.ImageLoaderInit;

import java.util.ArrayList;

/**
 * 动态里的图片九宫格：每个地址一格（一张图时占半屏宽，多张时每格 width*10/39），
 * 点任一格用 ImageShowActivity 浏览全部图片。
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> urls;

	public GridViewAdapter(Context context, ArrayList<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, null);
			holder.ll_ll = (LinearLayout) convertView.findViewById(R.id.ll_ll);
			holder.image = (ImageView) convertView.findViewById(R.id.gridview_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Example: on a 1080-pixel-wide screen a single image is 540 square; with several images
		// each cell is 1080*10/39 = 276 after integer division.
		int size = urls.size() == 1 ? width / 2 : width * 10 / 39;
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image view's tag is the address being shown in it now.
		holder.image.setTag(urls.get(position));
		ImageLoader.getInstance().displayImage(urls.get(position), holder.image, ImageLoaderInit.setOptions());
		// A new listener is set on each bind, so a recycled cell still opens the current list.
		holder.ll_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 所有图片用 '#' 连起来，从第一张开始看
				Intent intent = new Intent(context, ImageShowActivity.class);
				// Example: two addresses a and b are passed as "a#b".
				intent.putExtra("filename", TextUtils.join("#", urls));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_ll;
		ImageView image;
	}
}
