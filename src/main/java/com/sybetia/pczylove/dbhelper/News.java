package com.sybetia.pczylove.dbhelper;

import org.json.JSONObject;

/**
 * A conversation row of the older friend-message list: who, the sender's profile (NickName,
 * FileAddress), the last message and the unread count.
 */
public class News {
	private String cuid;
	private JSONObject json;
	private boolean isnews;
	private int num;
	private String contents;
	private String time;

	public String getCuid() {
		return cuid;
	}
	public JSONObject getJson() {
		return json;
	}
	public boolean isIsnews() {
		return isnews;
	}
	public void setIsnews(boolean isnews) {
		this.isnews = isnews;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getContents() {
		return contents;
	}
	public String getTime() {
		return time;
	}
}
