package com.sybetia.pczylove.util.album;

import android.content.Context;

/**
 * Album access for the photo picker. The picker reads its pictures from its caller's list, so
 * init has nothing to keep.
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
	}
}
