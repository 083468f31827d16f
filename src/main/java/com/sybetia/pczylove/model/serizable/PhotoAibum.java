package com.sybetia.pczylove.model.serizable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A photo album: its name and its pictures.
 */
public class PhotoAibum implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<PhotoItem> getBitList() {
		return bitList;
	}
	public void setBitList(List<PhotoItem> bitList) {
		this.bitList = bitList;
	}
}
