/*
 * Passes the "user" extra of each Intent_Action_Openfire_friend_msg_read broadcast to the callback
 * supplied in the constructor.
 */
package com.sybetia.pczylove.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听从openfire更新过来的好友消息读取情况
 */
public class OpenfireFriendMsgReadReceiver extends BroadcastReceiver {
	private OpneFireMsg opneFireMsg;

	public interface OpneFireMsg {
		public void item(String data);
	}

	public OpenfireFriendMsgReadReceiver(OpneFireMsg opneFireMsg) {
		this.opneFireMsg = opneFireMsg;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// If the sender left out the "user" extra, getStringExtra returns null and that null goes
		// to the callback unchanged.
		if (arg1.getAction().equals("Intent_Action_Openfire_friend_msg_read")) {
			String user = arg1.getStringExtra("user");
			opneFireMsg.item(user);
		}

	}
}
