/*
 * Holds a map from emoticon text to drawable id, built once from two resource arrays.
 * getExpressionString uses the map to place an ImageSpan over every match. getInstace gives the
 * shared instance, and releaseFaceUtil drops it, so the next getInstace starts with an empty map
 * that is rebuilt on first use.
 */
package com.sybetia.pczylove.util.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sybetia.pczylove.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat emoticons: R.array.expressionTextArray holds the text of each emoticon and
 * R.array.expressionNameArray, at the same index, the name of its drawable (smiley_N).
 */
public class FaceConversionUtil {
	/** 表情显示大小 dp */
	private static final int FACE_SIZE_DP = 20;

	/**
	 * Cleared by releaseFaceUtil; the next getInstace then creates a new instance.
	 */
	private static FaceConversionUtil mFaceConversionUtil;

	/** 表情文字 -> 图片资源id */
	private volatile Map<String, Integer> emojiMap = new HashMap<String, Integer>();

	public static synchronized FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	public static synchronized void releaseFaceUtil() {
		mFaceConversionUtil = null;
	}

	/** 读取表情表，已读过则不再读 */
	public void getFileText(Context context) {
		// Only a non-empty map counts as loaded, so a load that found nothing is tried again on
		// the next call.
		if (!emojiMap.isEmpty()) {
			return;
		}
		try {
			Resources res = context.getResources();
			String[] names = res.getStringArray(R.array.expressionNameArray);
			String[] texts = res.getStringArray(R.array.expressionTextArray);
			Map<String, Integer> map = new HashMap<String, Integer>();
			// Items are paired by index and the loop stops at the shorter array. A name with no
			// drawable (id 0) or an empty text is skipped, and for a repeated text the later index
			// wins.
			for (int i = 0; i < names.length && i < texts.length; i++) {
				int id = res.getIdentifier(names[i], "drawable", context.getPackageName());
				if (id != 0 && texts[i].length() > 0) {
					map.put(texts[i], id);
				}
			}
			// The map is filled completely before it is assigned to the volatile field, so readers
			// see either the old map or the complete new one.
			emojiMap = map;
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/** 把文字中的表情换成图片 */
	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		getFileText(context);
		// 20 dp in pixels; at density 2 this is 40 px.
		int size = (int) (FACE_SIZE_DP * context.getResources().getDisplayMetrics().density);
		// Each key is matched on its own, so a key found inside a longer key's text gets a span as
		// well.
		for (Map.Entry<String, Integer> entry : emojiMap.entrySet()) {
			String key = entry.getKey();
			int start = str.indexOf(key);
			while (start >= 0) {
				// Fetched for each match, so every span gets its own Drawable object with its own
				// bounds.
				Drawable drawable = context.getResources().getDrawable(entry.getValue());
				drawable.setBounds(0, 0, size, size);
				spannableString.setSpan(new ImageSpan(drawable), start, start + key.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching resumes after the match, so back-to-back repeats each get a span,
				// while overlapping repeats do not.
				start = str.indexOf(key, start + key.length());
			}
		}
		return spannableString;
	}
}
