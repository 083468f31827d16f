// Stand-in for ShareSDK's Platform (the sign-in and share service, which no registry serves).
// Signing in succeeds at once as one local account per platform; a share sends nothing.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** There is no platform client to hand the sign-in to, so the setting changes nothing. */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Signs in as this platform's local account and reports it to the listener at once, on the
	 * caller's thread: onComplete(this, ACTION_USER_INFOR, {"userId", "userName"}).
	 */
	public void showUser(String account) {
		db.setUser("local_" + name, name + "_user");
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("userId", db.getUserId());
		res.put("userName", db.getUserName());
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** Sends nothing and reports onComplete(this, ACTION_SHARE, empty map) at once. */
	public void share(ShareParams params) {
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** Signs the local account out: getDb() answers null until the next showUser. */
	public void removeAccount() {
		db.setUser(null, null);
	}

	/** What a share would carry; the stand-in sends none of it, so it keeps none of it. */
	public static class ShareParams {

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setImageData(Bitmap imageData) {
		}
	}
}
