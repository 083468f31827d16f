package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.sybetia.pczylove.thread.LoginByOtherPlatformThread;

/**
 * 第三方登录后的注册：不显示注册页面，直接用授权得到的账号登录本应用的服务器。
 * initData() takes the account of the authorized platform and starts LoginByOtherPlatformThread
 * with the handler given here; its reply arrives as what 3 (fail + 3 on error). The account stays
 * in the static fields, which BindMobileThread sends when the user then binds a phone number.
 */
public class SignupNopage {

	/** 第三方账号名 */
	public static String accountName;
	/** 平台编号：0 QQ，1 微信，2 新浪微博 */
	public static String platformId;
	/** 第三方账号的用户id */
	public static String userId;

	private Context context;
	private Handler handler;
	private String platform;

	public SignupNopage(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** The page signs in without asking the user, so it has no step to report to the listener. */
	public void setOnLoginListener(OnLoginListener loginListener) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void initData() {
		Platform plat = ShareSDK.getPlatform(platform);
		accountName = plat.getDb().getUserName();
		userId = plat.getDb().getUserId();
		if (QQ.NAME.equals(platform)) {
			platformId = "0";
		} else if (Wechat.NAME.equals(platform)) {
			platformId = "1";
		} else if (SinaWeibo.NAME.equals(platform)) {
			platformId = "2";
		}
		new LoginByOtherPlatformThread(handler, context, accountName, userId, platformId).start();
	}

	/**
	 * 退出第三方登录账号：去掉三个平台保存的授权。
	 */
	public static void clearPlatfor() {
		ShareSDK.getPlatform(QQ.NAME).removeAccount();
		ShareSDK.getPlatform(Wechat.NAME).removeAccount();
		ShareSDK.getPlatform(SinaWeibo.NAME).removeAccount();
	}
}
