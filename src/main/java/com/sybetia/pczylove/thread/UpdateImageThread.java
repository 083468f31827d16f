/*
 * Uploads an image file. When vtype is "1", run first loads the file through BitmapCache.getimage
 * with the screen width and writes the result back to the same path as a JPEG at quality 90.
 * HttpUtils.updateImage then sends the path with type 7, cuid and vtype. The reply goes to
 * sendMessage as code 7; any failure sends fail + 7 with a fixed text instead of the exception
 * message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.sybetia.pczylove.util.BitmapCache;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;

import java.io.FileOutputStream;

/**
 * 上传图片的线程类
 * 
 */
public class UpdateImageThread extends PublicTread {
	private String path;
	private String vtype;
	private String cuid;
	private Context context;

	public UpdateImageThread(Handler handler, Context context, String cuid,
			String path, String vtype) {
		this.path = path;
		this.cuid = cuid;
		this.vtype = vtype;
		this.context = context;
		this.handler = handler;
	}

	public void run() {
		super.run();
		try {
			Prints.i("vtype===" + vtype + "         cuid" + cuid + "    path"
					+ path);
			if (vtype.equals("1")) {
				Bitmap b = BitmapCache.getInstance().getimage(path,
						GSApplication.getInstance().getScreenWidth());
				// The original file is overwritten, so the upload below sends the re-encoded copy,
				// not the one the caller picked.
				FileOutputStream out = new FileOutputStream(path);
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				b.recycle();
			}
			String s = HttpUtils.updateImage(context, path, 7, cuid, vtype);
			sendMessage(7, s);
		} catch (Exception e) {
			sendMessage(PublicTread.fail + 7, "亲，网络不太给力哦！！");
			e.printStackTrace();
		}
	}

}
