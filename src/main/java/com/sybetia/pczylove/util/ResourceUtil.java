package com.sybetia.pczylove.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads an array resource whose items are references (drawables, strings) as resource ids.
 */
public class ResourceUtil {

	/** ids: the caller's earlier result, reused when it has the same length (null at first) */
	public static int[] getResourceArray(int arrayId, Context context, int[] ids) {
		TypedArray array = context.getResources().obtainTypedArray(arrayId);
		if (ids == null || ids.length != array.length()) {
			ids = new int[array.length()];
		}
		for (int i = 0; i < ids.length; i++) {
			ids[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		return ids;
	}
}
