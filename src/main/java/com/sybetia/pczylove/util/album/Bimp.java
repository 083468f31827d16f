/*
 * Shrinks a picture file while decoding it and encodes Bitmaps as JPEG bytes. revitionImageSize
 * decodes twice: first only the bounds, to choose a sample size, then the pixels at that size.
 */
package com.sybetia.pczylove.util.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Picture helpers for uploads.
 */
public class Bimp {
	/** 解码后的边长上限 */
	private static final int MAX_SIDE = 1000;

	/** 按2的倍数缩小，使宽高都不超过1000 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A file that cannot be decoded leaves the bounds at -1, so the method throws before the
		// full decode is tried.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IOException("cannot read " + path);
		}
		int sample = 1;
		// For example, 3000x2000 tries sample 1 (3000 > 1000), then 2 (1500 > 1000), then 4 (750,
		// 500), and decodes at about 750x500.
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** JPEG 90 */
	public static byte[] getByteFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 90 of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return baos.toByteArray();
	}
}
