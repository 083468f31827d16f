/*
 * Builds Universal Image Loader display options. Each of the three presets passes one drawable to
 * customOptions, which uses it as the placeholder while loading, for an empty URI, and on failure
 * alike.
 */
package com.sybetia.pczylove.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;

/**
 * Display options for Universal Image Loader (initialised in GSApplication).
 */
public class ImageLoaderInit {

	/** 一般图片 */
	public static DisplayImageOptions setOptions() {
		return customOptions(R.drawable.image_default, R.drawable.image_default,
				R.drawable.image_default);
	}

	/** 头像 */
	public static DisplayImageOptions setActivityHeadOptions() {
		return customOptions(R.drawable.image_registration_head,
				R.drawable.image_registration_head, R.drawable.image_registration_head);
	}

	/** 活动、单位的图片 */
	public static DisplayImageOptions setActivityOptions() {
		return customOptions(R.drawable.image_recfragment_hear,
				R.drawable.image_recfragment_hear, R.drawable.image_recfragment_hear);
	}

	/**
	 * Each call builds a new options object. Images are cached in memory and on disk.
	 * IN_SAMPLE_INT decodes at a reduced size by an integer factor, and RGB_565 stores 2 bytes per
	 * pixel with no alpha, half of what ARGB_8888 needs.
	 */
	public static DisplayImageOptions customOptions(int loadingRes, int emptyRes, int failRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes).showImageOnFail(failRes)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
