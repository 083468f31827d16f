/*
 * Copies text to and reads text from the system clipboard. copyContent replaces the primary clip
 * with one plain-text item. getClipContent joins every item of the primary clip into one string,
 * and returns an empty string when there is no clip.
 */
package com.sybetia.pczylove.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class PCMsgTextUtil {
	public static void copyContent(Context context, String content) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData contents = ClipData.newPlainText("simple text",
				content);
		cmb.setPrimaryClip(contents);
	}

	public static String getClipContent(Context context) {
		String resultString = "";
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (!cmb.hasPrimaryClip()) {
			return "";
		} else {
			ClipData cdp = cmb.getPrimaryClip();
			int count = cdp.getItemCount();
			for (int i = 0; i < count; i++) {
				ClipData.Item item = cdp.getItemAt(i);
				// coerceToText also yields text for URI or intent items, so clips that are not
				// plain text still add to the result.
				CharSequence str = item.coerceToText(context);
				resultString += str;
			}
			return resultString;
		}
	}
}
