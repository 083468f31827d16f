// Stand-in for ShareSDK's PlatformActionListener (the sign-in and share service, which no
// registry serves): what a platform reports a sign-in or share with.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
