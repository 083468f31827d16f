/*
 * Receives the Intent_Action_Openfire_friend broadcast, which carries the roster as a string list
 * under "friends", and passes that list to the callback given at construction.
 */
package com.sybetia.pczylove.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 监听从openfire更新过来的好友改变情况
 * 数据直接从广播中获取
 */
public class OpenfireFriendChangeReceiver extends BroadcastReceiver {
	private OpneFireFrieng opneFireFrieng;

	public interface OpneFireFrieng {
		public void item(ArrayList<String> lists);
	}

	public OpenfireFriendChangeReceiver(OpneFireFrieng opneFireFrieng) {
		this.opneFireFrieng = opneFireFrieng;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// Only this action reaches the callback; any other action delivered to this receiver is
		// ignored.
		if (arg1.getAction().equals("Intent_Action_Openfire_friend")) {
			ArrayList<String> lists = arg1.getStringArrayListExtra("friends");
			opneFireFrieng.item(lists);
		}

	}

}
