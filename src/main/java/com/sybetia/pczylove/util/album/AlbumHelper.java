package com.sybetia.pczylove.util.album;

import android.content.Context;

/**
 * Album access for the photo picker; it only keeps the context it is given.
 */
public class AlbumHelper {
	private static AlbumHelper instance;

	private Context context;

	public static synchronized AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}
}
