/*
 * Wraps one ImageH5 as a full-size, center-cropped ImageView that loads its picture through the
 * shared image loader and opens the item's H5 link on a tap.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.model.ImageH5;
import com.sybetia.pczylove.util.ImageLoaderInit;

/**
 * 推荐页顶部轮播的一页：显示 ImageH5 的图片，点击在 ImageRecActivity 里打开它的 H5 页面（extra "url"）。
 * 每个实例给出一个新的 View。
 */
public class ImageUrlView implements OnClickListener {
	private Context context;
	private ImageH5 imageH5;
	private ImageView view;

	public ImageUrlView(Context context, ImageH5 imageH5) {
		this.context = context;
		this.imageH5 = imageH5;
	}

	public View getView() {
		// The view is built on the first call and the same one is returned afterwards, so it is
		// loaded and given its click listener only once.
		if (view == null) {
			view = new ImageView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setTag(imageH5.getImageUrl());
			ImageLoader.getInstance().displayImage(imageH5.getImageUrl(), view, ImageLoaderInit.setOptions());
			view.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Empty text and the literal string "null" count as no link too, not only a null value.
		String h5 = imageH5.getH5();
		// 没有链接的图只展示
		if (h5 == null || h5.equals("") || h5.equals("null")) {
			return;
		}
		Intent intent = new Intent(context, ImageRecActivity.class);
		intent.putExtra("url", h5);
		context.startActivity(intent);
	}
}
