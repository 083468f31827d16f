package com.sybetia.pczylove.model;

/**
 * A picture to upload: its file name and its (compressed) bytes.
 */
public class PhotoBean {
	private String fileName;
	private byte[] fileByte;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public byte[] getFileByte() {
		return fileByte;
	}
	public void setFileByte(byte[] fileByte) {
		this.fileByte = fileByte;
	}
}
