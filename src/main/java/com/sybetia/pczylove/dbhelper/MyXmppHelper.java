/*
 * Keeps one conversation entry per sender id. A sender not yet in GSApplication's in-memory chat
 * list gets a new ChatItem inserted through SpeakDBManager. A known sender has its count and last
 * message updated in the database instead.
 */
package com.sybetia.pczylove.dbhelper;

import android.content.Context;

import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.List;

/**
 * @Description 每接受到一条消息就进行一次判断。
 */
public class MyXmppHelper {
	private Context mContext;
	SharedPreferencesHelper sharedPreferencesHelper;
	
	public MyXmppHelper(Context context){
		mContext = context;
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
	}
	/**
	 * 添加消息列表
	 * @param cusID
	 * @param msg 消息主体
	 * @param isCuid 是否是来自别人
	 * @param msgType 消息类型
	 */
	public void addChatList(String cusID, String msg, boolean isCuid, String msgType){
		// The insert-or-update choice reads this in-memory list, not the database, and this method
		// does not add the new item to it.
		List<ChatItem> tmpList = GSApplication.getInstance().getChatList();
		if(!hadCusId(tmpList, cusID)){
			ChatItem sci = new ChatItem();
			sci.setMsgFrom(cusID);
			// Only a body exactly equal to the image marker is stored as "图片"; bodies merely
			// containing it are kept as they are.
			sci.setMsgBody(msg.equals(ChatMsgBean.TYPE_FLAG_IMAGE)?"图片":msg);
			sci.setMsgTime(MUtil.getNoewStringTime());
			sci.setMsgTo(sharedPreferencesHelper.getStringValue("CusID"));
			sci.setIsRead("false");
			// The unread count starts at "1" when isCuid is true, otherwise "0".
			if(!isCuid){
				sci.setMsgCount("0");
			}else{
				sci.setMsgCount("1");
			}
			SpeakDBManager.insertSingleChat(mContext, sci);
		}else{
			// The update path passes the raw body, without the image-marker substitution used on
			// insert.
			SpeakDBManager.updateChatCount(mContext, cusID, msg, isCuid);
			SpeakDBManager.updateChatList(mContext, cusID, msg, 0);
		}
	}
	/** 
	 * @Description 判断消息列表是否有这个消息
	 * @return
	 */
	private boolean hadCusId(List<ChatItem> tmpList, String cusId){
		boolean isHad = false;
		for (ChatItem msg : tmpList) {
			// A null sender on any listed item throws here.
			if(msg.getMsgFrom().equals(cusId)){
				return true;
			}
		}
		return isHad;
	}
}
