/*
 * Holds what one share sends: a title, text, a link and one image, which SharePopupWindow.share
 * reads when a platform is picked. The local bitmap is sent only when imageUrl is null, so an
 * empty-string URL still takes the place of the bitmap.
 */
package cn.sharesdk.onekeyshare.custom;

import android.graphics.Bitmap;

/**
 * 分享的内容：标题、文字、链接，以及网络图片地址或本地图片之一。
 */
public class ShareModel {
	private String title;
	private String text;
	private String url;
	private String imageUrl;
	private Bitmap imageLocal;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Bitmap getImageLocal() {
		return imageLocal;
	}

	public void setImageLocal(Bitmap imageLocal) {
		this.imageLocal = imageLocal;
	}
}
