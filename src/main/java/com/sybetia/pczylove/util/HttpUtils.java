/*
 * Sends GET and form-encoded POST requests to Contents.BASE_URL, including older endpoints looked
 * up by number in legacyPath. Every request goes through open, which sets both timeouts, and read,
 * which throws on a non-2xx status and decodes the body as UTF-8. encode builds both query strings
 * and form bodies. Image uploads are handed to HttpFormData.upload, and isWiFiActive checks
 * connectivity without any request.
 */
package com.sybetia.pczylove.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybetia.pczylove.model.PhotoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests to the app's server (Contents.BASE_URL). Every request method returns the reply body.
 * Map values that are null are sent as "".
 */
public class HttpUtils {
	/**
	 * Milliseconds, used for both the connect and the read timeout, so each phase may take up to
	 * 30 seconds.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * The older endpoints, chosen by the number their threads pass. Their replies use the older
	 * format ({"result":..,"msg":..}).
	 */
	private static String legacyPath(int code) {
		// Each path ends with "?". A number not listed here, such as 3, throws
		// IllegalArgumentException before any connection is opened.
		switch (code) {
		case 1:
			return "api/Legacy/SendPhone?";
		case 2:
			return "api/Legacy/PhoneCode?";
		case 7:
			return "api/Legacy/UpdateImage?";
		case 8:
			return "api/Legacy/Listdynamic?";
		case 11:
			return "api/Legacy/DeteleDynamic?";
		case 12:
			return "api/Legacy/GoodDynamic?";
		case 13:
			return "api/Legacy/AllQuType?";
		case 14:
			return "api/Legacy/AllQu?";
		case 15:
			return "api/Legacy/Answer?";
		case 16:
			return "api/Legacy/ListLove?";
		case 18:
			return "api/Legacy/RecDy?";
		case 19:
			return "api/Legacy/News?";
		case 21:
			return "api/Legacy/ListAb?";
		case 22:
			return "api/Legacy/AbInfo?";
		case 23:
			return "api/Legacy/AddAbPeople?";
		case 24:
			return "api/Legacy/AbPeople?";
		case 25:
			return "api/Legacy/AddAb?";
		case 27:
			return "api/Legacy/ChangePassword?";
		case 28:
			return "api/Legacy/QaPeople?";
		case 29:
			return "api/Legacy/AddDyRec?";
		case 30:
			return "api/Legacy/QaShow?";
		case 31:
			return "api/Legacy/InterShow?";
		case 32:
			return "api/Legacy/JobTest?";
		case 33:
			return "api/Legacy/Friends?";
		case 34:
			return "api/Legacy/WorkUnitList?";
		case 36:
			return "api/Legacy/RepliseInfo?";
		case 38:
			return "api/Legacy/Seek?";
		default:
			throw new IllegalArgumentException("no endpoint " + code);
		}
	}

	/** POST，参数以表单提交到 BASE_URL + path */
	public static String post(Context context, Map<String, String> params,
			String path) throws Exception {
		// The params go into the body; nothing is added to the URL.
		return dopost(Contents.BASE_URL + path, null, params);
	}

	/** POST到旧接口 */
	public static String post(Context context, Map<String, String> params,
			int code) throws Exception {
		// For example, code 27 posts the form to BASE_URL + "api/Legacy/ChangePassword?".
		return post(context, params, legacyPath(code));
	}

	/** GET，参数编码后接在 BASE_URL + path 之后 */
	public static String get(Context context, Map<String, String> params,
			String path) throws Exception {
		// encode adds no "?", so path must already end with its own separator, as the legacy paths
		// do.
		return sendGet(Contents.BASE_URL + path, encode(params));
	}

	/**
	 * POST to a full URL: query params go into the URL (may be null), form params into the
	 * body.
	 */
	public static String dopost(String url, Map<String, String> query,
			Map<String, String> form) throws Exception {
		// URL joining: "x/a?" plus {id=5} becomes "x/a?id=5", "x/a?b=1" becomes "x/a?b=1&id=5",
		// and "x/a" becomes "x/a?id=5".
		if (query != null && !query.isEmpty()) {
			if (!url.endsWith("?") && !url.endsWith("&")) {
				url = url + (url.contains("?") ? "&" : "?");
			}
			url = url + encode(query);
		}
		HttpURLConnection conn = open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				// A null form encodes to "", so an empty body is still written.
				out.write(encode(form).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** GET url + query; the query is sent as given (callers encode it) */
	public static String sendGet(String url, String query) throws Exception {
		// The two strings are joined with no separator added between them.
		HttpURLConnection conn = open(url + query);
		return read(conn);
	}

	/** 上传图片（旧接口，multipart），vtype: 0头像，1先压缩，2高清照 */
	public static String updateImage(Context context, String filePath, int code,
			String cuid, String vtype) throws Exception {
		PhotoBean photo = new PhotoBean();
		photo.setFileName(new File(filePath).getName());
		// The whole file is read into memory. A missing file throws FileNotFoundException before
		// any connection is opened.
		photo.setFileByte(readAll(new FileInputStream(filePath)));
		ArrayList<PhotoBean> files = new ArrayList<PhotoBean>();
		files.add(photo);
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("CusID", cuid);
		fields.put("vtype", vtype);
		// The reply comes from the legacy endpoint for code, which needs a number known to
		// legacyPath.
		return HttpFormData.upload(files, fields, Contents.BASE_URL + legacyPath(code));
	}

	/** 是否有可用的网络连接（不限于WiFi） */
	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Any connected network counts, mobile as well as Wi-Fi.
		return info != null && info.isConnected();
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** Reads the body of a 2xx reply; any other status throws. */
	static String read(HttpURLConnection conn) throws IOException {
		try {
			// getResponseCode sends the request if it has not been sent yet, and it waits for the
			// status line.
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				// On an error status the body is not read; callers get only the status code in the
				// message.
				throw new IOException("HTTP " + status);
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			// Disconnecting here is what closes the connection for sendGet, which has no finally
			// of its own.
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// "&" is placed only between pairs, never at the start or end.
				if (sb.length() > 0) {
					sb.append('&');
				}
				String value = e.getValue() == null ? "" : e.getValue();
				// URLEncoder uses form encoding, so {"name":"a b"} becomes "name=a+b". Pairs
				// follow the map's iteration order.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** The whole stream, which is then closed. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// Reads 4 KB at a time until read returns -1.
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}
}
