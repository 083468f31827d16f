/*
 * Singleton that decodes a file in two passes, bounds first and then with a power-of-two sample
 * size, and finally scales the result exactly to the requested width.
 */
package com.sybetia.pczylove.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local picture scaled to a width; every call returns a new bitmap.
 */
public class BitmapCache {
	private static BitmapCache instance;

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/** 按宽度（屏幕宽）缩放图片，宽不超过width */
	public Bitmap getimage(String path, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the sampled width is at most twice the target. Example with a
		// 3000-wide file and width 720: sample 1 gives 3000 > 1440, sample 2 gives 1500 > 1440,
		// sample 4 gives 750 and stops, and 750 is then scaled down to 720.
		while (options.outWidth / sample > width * 2) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// A width of 0 or less skips scaling, and a failed decode returns null.
		if (bitmap != null && bitmap.getWidth() > width && width > 0) {
			int height = bitmap.getHeight() * width / bitmap.getWidth();
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// createScaledBitmap can return the same object when the size already matches, so only
			// a different bitmap is recycled.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}
}
