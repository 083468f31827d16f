package com.sybetia.pczylove.model;

import java.io.Serializable;

/**
 * A picture chosen in the photo selector: its path and whether it is ticked.
 */
public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String originalPath;
	private boolean checked;

	public PhotoModel() {
	}

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
