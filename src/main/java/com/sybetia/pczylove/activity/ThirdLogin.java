/*
 * Bridges ShareSDK platform callbacks to a Handler supplied by the caller. authorize registers
 * this object as the platform's listener and asks for the user's info. Only results for
 * ACTION_USER_INFOR become messages 20 (cancel), 30 (error) or 40 (complete). A complete message
 * carries the platform name and the response map.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.tools.FakeActivity;
import com.sybetia.pczylove.R;

import java.util.HashMap;

public class ThirdLogin extends FakeActivity implements PlatformActionListener {
	/**
	 * The caller's handler must switch on these codes: 20, 30 and 40.
	 */
	private static final int MSG_AUTH_CANCEL = 20;
	private static final int MSG_AUTH_ERROR = 30;
	private static final int MSG_AUTH_COMPLETE = 40;
	private String smssdkAppkey, smssdkAppSecret;
	/**
	 * Every forwarded result is posted here, so it runs on whichever thread this handler is bound
	 * to.
	 */
	private Handler mHandler;
	
	public ThirdLogin(Handler handler){
		mHandler = handler;
	}

	public void setSMSSDKAppkey(String appkey, String appSecret) {
		smssdkAppkey = appkey;
		smssdkAppSecret = appSecret;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate();
	}

	// 执行授权,获取用户信息
	public void authorize(Platform plat) {
		// For a null platform no listener is set and no message is ever sent.
		if (plat == null) {
			return;
		}

		// The listener is set before showUser so the user-info result reaches onComplete, onError
		// or onCancel.
		plat.setPlatformActionListener(this);
		// 关闭SSO授权

		plat.SSOSetting(true);
		plat.showUser(null);
	}

	// 启动分享GUI
	private void showShare() {
		// The SDK is initialised with this object's context before the share UI is built.
		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		 oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(getContext().getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享文本");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
		// url是分享链接
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getContext().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(getContext());
	}

	// ------------------ Platform监听--------------------
	@Override
	public void onCancel(Platform platform, int action) {
		// Cancels of any action other than user info are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// obj is an Object[] holding the platform name String first and the response map
			// second; the receiver must cast in that order.
			msg.obj = new Object[] { platform.getName(), res };
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			mHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, including those that send no message.
		t.printStackTrace();
	}

	// ------------------Platform监听--------------------

	public void initSDK(Context context) {
		ShareSDK.initSDK(context);
	}
}
