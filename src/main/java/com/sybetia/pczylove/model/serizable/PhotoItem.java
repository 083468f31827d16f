package com.sybetia.pczylove.model.serizable;

import java.io.Serializable;

/**
 * A picture of an album and whether it is selected.
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean select;

	public boolean isSelect() {
		return select;
	}
}
