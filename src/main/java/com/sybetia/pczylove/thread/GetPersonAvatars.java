/*
 * Fetches avatars and nicknames for a batch of customer IDs and writes them into the matching
 * ChatItem entries of the caller's list, matching each entry's PersonId against the item's sender.
 * The same list object is then sent to the handler as what 1, so the caller's list is changed in
 * place. Empty replies, non-1000 result codes and exceptions send what 2 with a null payload.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息界面，批量获取头像
 * 
 */
public class GetPersonAvatars extends PublicTread {
	private Context context;
	/**
	 * cusIds holds the batch sent as CusIDs, while cusId is sent separately as CusId.
	 */
	private String cusIds;
	private String cookCode;
	private String cusId;
	private ArrayList<ChatItem> chatList;
	public GetPersonAvatars(Handler handler, Context context,
			String cookCode, String cusIDs, String cusId,ArrayList<ChatItem> chatList) {
		this.context = context;
		this.handler = handler;
		this.cusIds = cusIDs;
		this.cookCode = cookCode;
		this.cusId = cusId;
		this.chatList = chatList;
	}

	@Override
	public void run() {
		super.run();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("CusIDs", cusIds);
			map.put("CusId", cusId);
			String s = HttpUtils.get(context, map,"api/Person/GetPersonAvatars?");
			if (s != null && !s.equals("")) {
				JSONObject jsonObject = new JSONObject(s);
				if (jsonObject.getString("ResultCode").equals("1000")) {
					JSONArray subArray = jsonObject.getJSONArray("Data");
					// Every returned entry is applied to chatList first; then a single what 1
					// message carries the updated chatList.
					for(int i = 0 ;i<subArray.length();i++){
						JSONObject eachObj = subArray.getJSONObject(i);
						// With a null chatList each entry is still read but nothing is applied,
						// and a what 1 message then carries null.
						if (chatList!=null) {
							String cusID = eachObj.getString("PersonId");
							/*把从网络取得的头像数据关联到原来的chatList数据上*/
							for (ChatItem chatItem : chatList) {
								// Every item from the same sender gets the values, not just the
								// first, so three items from one PersonId are all updated.
								if (cusID.equals(chatItem.getMsgFrom())) {
									chatItem.setAvatar(eachObj.getString("Avatar"));
									chatItem.setNickName(eachObj.getString("NickName"));
								} 
							}
						} 
					}
					// An empty Data array sends no message at all, neither what 1 nor what 2.
					if (subArray.length() > 0) {
						Message msg = handler.obtainMessage();
						msg.obj = chatList;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} else {
					sendMessage(2, null);
				}
			} else {
				sendMessage(2, null);
			}
		} catch (Exception e) {
			sendMessage(2, null);
			e.printStackTrace();
		}
	}
}
