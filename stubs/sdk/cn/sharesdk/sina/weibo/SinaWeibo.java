// Stand-in for ShareSDK's SinaWeibo platform
// (the sign-in and share service, which no registry serves).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME);
	}
}
