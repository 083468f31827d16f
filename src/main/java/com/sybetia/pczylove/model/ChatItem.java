/*
 * Plain bean for one chat-list row. It holds the stored message fields plus Avatar and NickName,
 * which the chat list sets after loading.
 */
package com.sybetia.pczylove.model;

/**
 * A row of the chat list (table tb_chat): the last message with one person and the unread count.
 */
public class ChatItem {
	private long Id;
	private String IsRead;
	/**
	 * This is the other person's id. The chat list uses it as the key for carrying names over and
	 * passes it as "cusID" when opening a chat.
	 */
	private String MsgFrom;
	private String MsgTo;
	private String MsgBody;
	private String MsgTime;
	/** 未读条数（数字文本） */
	private String MsgCount;
	private String Avatar;
	private String NickName;

	public long getId() {
		return Id;
	}
	public void setId(long id) {
		Id = id;
	}
	public String getIsRead() {
		return IsRead;
	}
	public void setIsRead(String isRead) {
		IsRead = isRead;
	}
	public String getMsgFrom() {
		return MsgFrom;
	}
	public void setMsgFrom(String msgFrom) {
		MsgFrom = msgFrom;
	}
	public String getMsgTo() {
		return MsgTo;
	}
	public void setMsgTo(String msgTo) {
		MsgTo = msgTo;
	}
	public String getMsgBody() {
		return MsgBody;
	}
	public void setMsgBody(String msgBody) {
		MsgBody = msgBody;
	}
	public String getMsgTime() {
		return MsgTime;
	}
	public void setMsgTime(String msgTime) {
		MsgTime = msgTime;
	}
	public String getMsgCount() {
		return MsgCount;
	}
	public void setMsgCount(String msgCount) {
		MsgCount = msgCount;
	}
	public String getAvatar() {
		return Avatar;
	}
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * Avatar and NickName are left out of this text.
	 */
	@Override
	public String toString() {
		return "ChatItem [Id=" + Id + ", IsRead=" + IsRead + ", MsgFrom=" + MsgFrom
				+ ", MsgTo=" + MsgTo + ", MsgBody=" + MsgBody + ", MsgTime=" + MsgTime
				+ ", MsgCount=" + MsgCount + "]";
	}
}
