/*
 * Serializable holder of an album's pictures. getBitList returns the live list, so callers add to
 * it and change it in place.
 */
package com.sybetia.pczylove.model.serizable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo album: its pictures.
 */
public class PhotoAibum implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public List<PhotoItem> getBitList() {
		return bitList;
	}
}
