package com.sybetia.pczylove.model;

import java.io.Serializable;

/**
 * A picture chosen in the photo selector: its path.
 */
public class PhotoModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
