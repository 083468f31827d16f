/*
 * Posts a reply to a dynamic on a background thread. The constructor stores the reply fields and
 * the handler. run sends them to api/Dynamic/ReplyDynamic2, takes the Data object from the
 * server's reply, adds the original unencoded text to it under Content, and passes it to
 * sendMessage as code 104. Any failure, including a reply with no Data object, goes out as fail +
 * 104 with the exception message.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplyDynamicThread extends PublicTread {
	private String cookCode;
	private String cusID;
	private String dynaId;
	private String content;
	private String ReplyCommentID;
	private String ReplyNickName;
	private Context context;
	public ReplyDynamicThread(Handler handler, Context context,
			String cookCode, String cusID, String dynaId, String content,
			String replyCommentID, String replyNickName) {
				this.context = context;
				this.cookCode=cookCode;
				this.cusID=cusID;
				this.dynaId=dynaId;
				this.content=content;
				this.ReplyCommentID=replyCommentID;
				this.ReplyNickName=replyNickName;
				this.handler=handler;
	}
	public void run() {
		super.run();
		String s = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("CookCode", cookCode);
			map.put("CusID", cusID);
			map.put("DynamicId", dynaId);
			// Only the posted copy is URL-encoded. The content field keeps the raw text, and that
			// raw text is what gets put back into Data below.
			map.put("content", URLEncoder.encode(content, "utf-8"));
			map.put("ReplyCommentID", ReplyCommentID);
			map.put("ReplyNickName", ReplyNickName);
			 s=HttpUtils.post(context, map,"api/Dynamic/ReplyDynamic2?");
			 JSONObject j=new JSONObject(s);
			 JSONObject obj = j.getJSONObject("Data");  
			 obj.put("Content", content);
			 s=obj.toString();
			 this.sendMessage(104,s);
		} catch (Exception e) {
			this.sendMessage(PublicTread.fail+104,e.getMessage());
			e.printStackTrace();
		}
	}
}
