/*
 * Holds one chat message: its id, type, body, the two party ids, read flag, time, the isCuid flag
 * and a numeric send state. getMsgType derives a type string from marker text found in a message
 * body.
 */
package com.sybetia.pczylove.dbhelper;

public class ChatMsgBean {
	
	/**
	 * Public static but not final, so reassigning one changes what getMsgType detects.
	 */
	public static String TYPE_FLAG_IMAGE = "[IMAGE]";
	public static String TYPE_FLAG_FILE = "[FILE]";
	public static String TYPE_FLAG_VOICE = "[VOICE]";
	
	/**
	 * toString of each constant is its lowercase name, which getMsgType returns as the type
	 * string.
	 */
	public enum MessageType{
		text,image,file,voice;
	}
	
	private long id;
	private String type;
	private String msg;
	private String cuid, ecuid, isread, time; 
	private String isCuid;
	private int sendState;
	public int getSendState() {
		return sendState;
	}
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getCuid() {
		return cuid;
	}
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public String getEcuid() {
		return ecuid;
	}
	public void setEcuid(String ecuid) {
		this.ecuid = ecuid;
	}
	public String getIsread() {
		return isread;
	}
	public void setIsread(String isread) {
		this.isread = isread;
	}
	public String getIsCuid() {
		return isCuid;
	}
	public void setIsCuid(String isCuid) {
		this.isCuid = isCuid;
	}
	public ChatMsgBean() {
	}
	public ChatMsgBean(long id, String type, String msg, String cuid,
			String ecuid, String isread, String time, String isCuid, int sendState) {
		super();
		this.id = id;
		this.type = type;
		this.msg = msg;
		this.cuid = cuid;
		this.ecuid = ecuid;
		this.isread = isread;
		this.time = time;
		this.isCuid = isCuid;
		this.sendState = sendState;
	}

	/**
	 * 用于在型消息中标识这个消息类型
	 * @param body
	 * @return
	 */
	public static String getMsgType(String body) {
		String msgType = "";
		// Checked in order image, file, voice, so a body with several markers gets the first, e.g.
		// "[FILE][IMAGE]" gives "image"; any other body, even an empty one, gives "text", and a
		// null body throws.
		if (body.contains(TYPE_FLAG_IMAGE)) {
			msgType = MessageType.image.toString();
		} else if (body.contains(TYPE_FLAG_FILE)) {
			msgType = MessageType.file.toString();
		} else if (body.contains(TYPE_FLAG_VOICE)) {
			msgType = MessageType.voice.toString();
		} else {
			msgType = MessageType.text.toString();
		}
		return msgType;
	}
}
