package com.sybetia.pczylove.model;

/**
 * A banner picture and the H5 page it opens.
 */
public class ImageH5 {
	private String H5;
	private String ImageUrl;

	public String getH5() {
		return H5;
	}
	public void setH5(String h5) {
		H5 = h5;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
}
