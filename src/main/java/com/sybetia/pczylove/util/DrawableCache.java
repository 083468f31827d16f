/*
 * Singleton mapping file paths to downsampled Drawables. The first request for a path decodes the
 * file and stores the result, and later requests return the stored drawable whatever size they ask
 * for. Entries stay until clearCache. toRoundBitmap works on its own, cutting the centre square of
 * a bitmap into a circle.
 */
package com.sybetia.pczylove.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Small previews of local pictures, kept until clearCache(), and the round avatar.
 */
public class DrawableCache {
	private static DrawableCache instance;

	private HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

	public static synchronized DrawableCache getInstance() {
		if (instance == null) {
			instance = new DrawableCache();
		}
		return instance;
	}

	/** 本地图片缩小到约size像素后缓存；读不出时返回null */
	public Drawable getDrawableSh(String path, int size) {
		// The key is the path alone, so a later call with a different size gets the first result.
		Drawable drawable = cache.get(path);
		if (drawable == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// Doubles the sample while both halved sides stay at least size, so neither side falls
			// below size. Example with 1000x600 and size 150: sample 2 gives 500x300, sample 4
			// gives 250x150, and sample 8 would give 125, so it stops at 4 and decodes 250x150.
			while (options.outWidth / (sample * 2) >= size
					&& options.outHeight / (sample * 2) >= size) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			// A failed decode is not cached, so the next call tries the file again.
			if (bitmap == null) {
				return null;
			}
			drawable = new BitmapDrawable(GSApplication.getInstance().getResources(), bitmap);
			cache.put(path, drawable);
		}
		return drawable;
	}

	public void clearCache() {
		cache.clear();
	}

	/** 裁成圆形（取中间的正方形） */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first, and SRC_IN then keeps bitmap pixels only where the circle is.
		// Example with 200x100: size is 100, left is 50 and top is 0.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
