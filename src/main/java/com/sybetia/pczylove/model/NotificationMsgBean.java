/*
 * Holds a notification badge count together with the resource ids for the badge's icon and its
 * label text, read and written through plain accessors.
 */
package com.sybetia.pczylove.model;

/**
 * 
 * @next 通知小红点实体类
 * **/
public class NotificationMsgBean {

	private int num;//通知数目
	private int ivResId;//图片资源id
	private int tvResId;//通知类型说明文字id
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getIvResId() {
		return ivResId;
	}
	public void setIvResId(int ivResId) {
		this.ivResId = ivResId;
	}
	public int getTvResId() {
		return tvResId;
	}
	public void setTvResId(int tvResId) {
		this.tvResId = tvResId;
	}
	
	
}
