/*
 * Unpacks the Intent_Action_Openfire_msg broadcasts built by OpenfireService.sendCall into the ten
 * arguments of the callback. Listeners use those arguments to show messages that are sending, have
 * failed or have arrived.
 */
package com.sybetia.pczylove.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听从openfire更新过来的消息数据
 * 数据直接从广播中获取
 */
public class OpenfireMsgReceiver extends BroadcastReceiver {
	private OpneFireMsg opneFireMsg;
	/**
	 * Action names exposed to callers; onReceive itself only answers Intent_Action_Openfire_msg.
	 */
	public static final String ACTION_MSG_CHATTING = "broad_msg_chatting";
	public static final String ACTION_MSG_DELET = "broad_msg_delete";
	public static final String ACTION_NOTIFY_DELET = "broad_notify_delete";

	public interface OpneFireMsg {
		public void item(String action, String data, String title,
				String msgType, String user, String filename, String dy,
				int msgState,String msgUniqueId,String msgAction);
	}

	public OpenfireMsgReceiver(OpneFireMsg opneFireMsg) {
		this.opneFireMsg = opneFireMsg;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		// Extras map to parameters by position, not by name: the "user" extra (the peer id)
		// arrives as data, "msg" arrives as title, and "iscuid" arrives as user.
		if (arg1.getAction().equals("Intent_Action_Openfire_msg")) {
			String data = arg1.getStringExtra("user");
			String title = arg1.getStringExtra("msg");
			String msgType = arg1.getStringExtra("msgtype");
			String user = arg1.getStringExtra("iscuid");
			String filename = arg1.getStringExtra("filename");
			String dy = arg1.getStringExtra("dy");
			String action = arg1.getStringExtra("action");
			// msgstate falls back to 0 when absent; sendCall sets 1 for a message that is sending
			// or was received, and 2 for one that failed.
			int msgState = arg1.getIntExtra("msgstate", 0);
			String msgUniqueId = arg1.getStringExtra("msgUniqueId");
			String msgAction = arg1.getStringExtra("msgAction");
			opneFireMsg.item(action, data, title, msgType, user, filename, dy,
					msgState,msgUniqueId,msgAction);
		}

	}

}
