// Stand-in for JPush's JPushInterface (the push service, which no registry serves): init() does
// nothing and no push ever arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	public static void init(Context context) {
	}
}
