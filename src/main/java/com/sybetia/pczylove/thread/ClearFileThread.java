/*
 * Deletes the entries in the directory named by Contents.imagepath. It reports a fixed success
 * text with code 201, or an exception's message with fail + 201.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.Contents;

import java.io.File;

public class ClearFileThread extends PublicTread {

	private Context context;

	public ClearFileThread(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void run() {
		super.run();
		try {
			File image = new File(Contents.imagepath);
			if (image.exists()) {
				// listFiles returns null when the path is not a directory, so the loop throws and
				// the catch reports the failure.
				File[] images = image.listFiles();
				for (File f : images) {
					f.delete();
				}
			}
			sendMessage(201, "清理成功");
		} catch (Exception e) {
			sendMessage(fail + 201, e.getMessage());
			e.printStackTrace();
		}

	}

}
