/*
 * Holds five unread notification counts for the user and adds them up in getAllCount.
 */
package com.sybetia.pczylove.model.db;

/**
 * The unread notification counts of the user (table tb_notify).
 */
public class NotifyBean {
	private int ActivityCount;
	private int FriendCount;
	private int PraisedCount;
	private int CommentCount;
	private int VisitorCount;

	public int getActivityCount() {
		return ActivityCount;
	}
	public void setActivityCount(int activityCount) {
		ActivityCount = activityCount;
	}
	public int getFriendCount() {
		return FriendCount;
	}
	public void setFriendCount(int friendCount) {
		FriendCount = friendCount;
	}
	public int getPraisedCount() {
		return PraisedCount;
	}
	public void setPraisedCount(int praisedCount) {
		PraisedCount = praisedCount;
	}
	public int getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}
	public int getVisitorCount() {
		return VisitorCount;
	}
	public void setVisitorCount(int visitorCount) {
		VisitorCount = visitorCount;
	}

	/** 五项之和 */
	public int getAllCount() {
		// A plain int sum with no clamping. For example, counts 2, 0, 3, 1 and 4 give 10.
		return ActivityCount + FriendCount + PraisedCount + CommentCount + VisitorCount;
	}
}
