package com.sybetia.pczylove.util;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads an array resource whose items are references (drawables, strings) as resource ids.
 */
public class ResourceUtil {

	/** ids: the caller's earlier result, which the caller replaces with the one returned */
	public static int[] getResourceArray(int arrayId, Context context, int[] ids) {
		TypedArray array = context.getResources().obtainTypedArray(arrayId);
		ids = new int[array.length()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		return ids;
	}
}
