/*
 * Builds a multipart/form-data POST body by hand and sends it to the app's server. post adds
 * Contents.BASE_URL to the path and turns any IOException into the string "上传失败".
 * HttpUtils.updateImage calls upload directly and so gets the exception instead. upload opens the
 * connection through HttpUtils.open, writes every field part, then every picture part, then the
 * closing boundary, and reads the reply with HttpUtils.read.
 */
package com.sybetia.pczylove.util;

import com.sybetia.pczylove.model.PhotoBean;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

/**
 * multipart/form-data upload: one text part per field and one part named "file" per picture.
 */
public class HttpFormData {
	/**
	 * Computed once, when the class loads, so every upload in the process uses the same boundary.
	 */
	private static final String BOUNDARY = "----pczylove" + Long.toHexString(System.currentTimeMillis());

	/** 上传到 BASE_URL + path，失败时返回"上传失败" */
	public static String post(ArrayList<PhotoBean> files, Map<String, String> fields,
			String path) {
		try {
			return upload(files, fields, Contents.BASE_URL + path);
		} catch (IOException e) {
			e.printStackTrace();
			return "上传失败";
		}
	}

	static String upload(ArrayList<PhotoBean> files, Map<String, String> fields,
			String url) throws IOException {
		HttpURLConnection conn = HttpUtils.open(url);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			try {
				if (fields != null) {
					for (Map.Entry<String, String> e : fields.entrySet()) {
						// A null value is sent as an empty part rather than as the text "null".
						String value = e.getValue() == null ? "" : e.getValue();
						write(out, "--" + BOUNDARY + "\r\n"
								+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
								+ value + "\r\n");
					}
				}
				if (files != null) {
					for (PhotoBean photo : files) {
						write(out, "--" + BOUNDARY + "\r\n"
								+ "Content-Disposition: form-data; name=\"file\"; filename=\""
								+ photo.getFileName() + "\"\r\n"
								+ "Content-Type: image/jpeg\r\n\r\n");
						// The raw bytes go out as they are; the part header always says
						// image/jpeg, whatever the file holds.
						out.write(photo.getFileByte());
						write(out, "\r\n");
					}
				}
				// The final boundary ends with "--" and must come after every part, or the server
				// cannot find the end of the body.
				write(out, "--" + BOUNDARY + "--\r\n");
			} finally {
				// The body stream is closed before the reply is read.
				out.close();
			}
			return HttpUtils.read(conn);
		} finally {
			// HttpUtils.read disconnects as well; this call also covers failures that happen
			// before read is reached.
			conn.disconnect();
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
