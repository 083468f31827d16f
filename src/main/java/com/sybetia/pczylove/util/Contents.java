package com.sybetia.pczylove.util;

import android.os.Environment;

/**
 * Server address and local folders.
 * HOST defaults to the app's server and can be replaced with the system property "server.host";
 * "server.port" adds a port to the HTTP base (the default is port 80). Every HTTP URL the app
 * names is built on BASE_URL. The XMPP server is HOST, port 5222.
 */
public class Contents {
	public static final String HOST = System.getProperty("server.host", "203.0.113.10");
	public static final String PORT = System.getProperty("server.port");
	/** "http://HOST[:PORT]", without the trailing slash */
	public static final String SERVER = "http://" + HOST + (PORT == null ? "" : ":" + PORT);
	/** API base: relative paths such as "api/Person/UserLogin2?" are appended to it */
	public static final String BASE_URL = SERVER + "/";

	/** 应用目录，更新包下载到这里 */
	public static final String HOME_DIR = Environment.getExternalStorageDirectory()
			.getPath() + "/pczylove";
	/** 图片目录，以分隔符结尾 */
	public static final String imagepath = HOME_DIR + "/image/";
}
