// Stand-in for ShareSDK's entry class (the sign-in and share service, which no registry serves):
// hands out one Platform per name, so a name from Platform.getName() finds the same account.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up: the stand-in has no app key and no server. */
	public static void initSDK(Context context) {
	}

	/** The platform of that name, or null for a name no stand-in platform has. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
