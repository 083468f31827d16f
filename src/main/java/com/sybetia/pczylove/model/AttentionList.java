/*
 * Holds one entry of a follow list: a nickname, the two user ids of the pair, a relation id and an
 * avatar URL, each available as a public field and through a getter and setter. It also keeps a
 * reference to a SlideView, so a UI view travels with the data.
 */
package com.sybetia.pczylove.model;

import com.sybetia.pczylove.view.SlideView;

/**
 * @abstract 关注列表
 * 
 * **/
public class AttentionList  extends BaseData{
	/**
	 * 用户昵称
	 */
	public String nickname;
	/**
	 * 另一方用户ID
	 */
	public String ToID ;
	
	/**
	 * 本方用户ID
	 */
	public String FromID;
	/**
	 * 关系对用户编号
	 */
	public String FriendID;
 	/**
	 * 另一方的头像
	 */
	public String head_pic;
	
 	/**
 	 * 滑动删除的VIew
 	 */
 	public SlideView slideView;

 	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getToID() {
		return ToID;
	}

	public void setToID(String toID) {
		ToID = toID;
	}


	public String getFromID() {
		return FromID;
	}

	public void setFromID(String fromID) {
		FromID = fromID;
	}

	public String getFriendID() {
		return FriendID;
	}

	public void setFriendID(String friendID) {
		FriendID = friendID;
	}

	public String getHead_pic() {
		return head_pic;
	}

	public void setHead_pic(String head_pic) {
		this.head_pic = head_pic;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	/**
	 * Stores a view object on the data item, so the item can reach the row view it is shown in.
	 */
	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}

	@Override
	public String toString() {
		// The string includes slideView, so printing an item also prints that view's own toString.
		return "AttentionList [nickname=" + nickname + ", ToID=" + ToID
				+ ", FromID=" + FromID + ", FriendID=" + FriendID
				+ ", head_pic=" + head_pic + ", slideView=" + slideView + "]";
	}
 	
 	 
}
