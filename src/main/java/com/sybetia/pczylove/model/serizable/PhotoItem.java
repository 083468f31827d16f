package com.sybetia.pczylove.model.serizable;

import java.io.Serializable;

/**
 * A picture of an album and whether it is selected.
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private int photoID;
	private String path;
	private boolean select;

	public int getPhotoID() {
		return photoID;
	}
	public void setPhotoID(int photoID) {
		this.photoID = photoID;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
