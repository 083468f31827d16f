/*
 * Checks for a newer app release by comparing the installed versionName with the version before
 * the first '#' in a text file downloaded from the server. Handler code 202 carries the whole file
 * text when the server version is strictly higher, and an empty string otherwise. Code 202 + fail
 * means the text had no '#' or an exception occurred.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateThread extends PublicTread {
	Context mContext;

	/**
	 * 版本检查更新 context 上下文，以便获取版本号 handler 主线程的handler，以便发消息拿到主线程处理
	 * */
	public UpdateThread(Context context, Handler h) {
		mContext = context;
		this.handler = h;
	}

	@Override
	public void run() {
		super.run();
		try {
			// 1.获取当前版本号
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			String version_now = info.versionName;
			// 2.读取升级地址,获取升级包版本号
			String str = isNewVer(mContext);
			//3.比较版本
			if (str.contains("#")) {
				String version_new = str.split("#")[0];
				if (compareVersion(version_new, version_now)>0) {
					sendMessage(202, str);
					return;
				}else {
					sendMessage(202, "");
					return;
				}
			} else {
				sendMessage(202+fail, "");
				return;
			}
		} catch (Exception e) {
			sendMessage(202+fail, "");
			e.printStackTrace();
		}

	}

	/**
	 * 是否是新版本
	 * */

	public static String isNewVer(Context context) throws Exception {
		String path = Contents.BASE_URL + "mobile/android/update.txt";
		URL url = new URL(path);
		// 获取联网对象
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);
		InputStream is = null;
		try {
			// 必须连接上服务器
			conn.connect();
			// 成功连接到服务器，就会产生一个输入源
			is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The body is decoded as GBK, so any non-ASCII text in the file must be GBK-encoded.
			return new String(out.toByteArray(), "gbk");
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				conn.disconnect();
			}
		}
	}

	/**
	 * Compares dot-separated versions part by part, and a missing part counts as "0". Parts that
	 * are all digits compare as numbers and others compare as text, so only the sign of the result
	 * matters. For example, "1.10" against "1.9" gives a positive result, since 10 > 9, and "1.0"
	 * against "1" gives 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0";
			String q = i < y.length ? y[i] : "0";
			int c;
			if (p.matches("\\d+") && q.matches("\\d+")) {
				c = new BigInteger(p).compareTo(new BigInteger(q));
			} else {
				c = p.compareTo(q);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

}
