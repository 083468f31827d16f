/*
 * Holds the display fields of one notification row, set by callers through the setters. FocousStr
 * is the only field with a fixed starting value and no setter.
 */
package com.sybetia.pczylove.model;

/**
 * A row of a notification list (new friends, praises, comments, visitors).
 */
public class NotifyChildBean {
	/** Intent extra: which list (1-4) to show */
	public static final String INT_FLAG = "NOTIFY";

	/**
	 * Age and Height are kept as text exactly as set. This class does no parsing or unit handling.
	 */
	private String Age;
	private String Height;
	private String RightIcon;
	private String PraisedStr;
	private String Comment;
	/** 访问次数，-1为已读 */
	private int VisitorCount;
	private String LeftIcon;
	private String Time;
	private String UserName;
	private String CusId;
	private String DynamicID;
	/**
	 * The fixed text for a follow entry. It has no setter, so every instance returns this same
	 * string.
	 */
	private String FocousStr = "关注了你";

	public String getAge() {
		return Age;
	}
	public void setAge(String age) {
		Age = age;
	}
	public String getHeight() {
		return Height;
	}
	public void setHeight(String height) {
		Height = height;
	}
	public String getRightIcon() {
		return RightIcon;
	}
	public void setRightIcon(String rightIcon) {
		RightIcon = rightIcon;
	}
	public String getPraisedStr() {
		return PraisedStr;
	}
	public void setPraisedStr(String praisedStr) {
		PraisedStr = praisedStr;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		Comment = comment;
	}
	/**
	 * Unlike the other fields this is an int. It defaults to 0 when never set, which is distinct
	 * from the -1 read marker.
	 */
	public int getVisitorCount() {
		return VisitorCount;
	}
	public void setVisitorCount(int visitorCount) {
		VisitorCount = visitorCount;
	}
	public String getLeftIcon() {
		return LeftIcon;
	}
	public void setLeftIcon(String leftIcon) {
		LeftIcon = leftIcon;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getCusId() {
		return CusId;
	}
	public void setCusId(String cusId) {
		CusId = cusId;
	}
	public String getDynamicID() {
		return DynamicID;
	}
	public void setDynamicID(String dynamicID) {
		DynamicID = dynamicID;
	}
	public String getFocousStr() {
		return FocousStr;
	}
}
