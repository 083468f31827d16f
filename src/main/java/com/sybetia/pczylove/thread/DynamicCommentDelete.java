/*
 * Deletes a comment on a dynamic. When ResultCode is 1000 it sends code 102 with the comment id
 * and the list position given at construction. Any other result or an exception sends 103 with a
 * fixed error text.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DynamicCommentDelete  extends  PublicTread{
	private String errorMsg;
	private  String cusID;//个人ID
	private  String cookCode;
	private  String commentId;//评论ID
	private  int position;
	private Context context;
	
	public DynamicCommentDelete(Handler handler,Context context,String cusId,String cookCOde,String commentId,int position){
		this.cusID=cusId;
		this.cookCode=cookCOde;
		this.commentId= commentId;
		this.handler=handler;
		this.context=context;
		this.position=position;
	}
	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CusID", cusID);
		map.put("CookCode", cookCode);
		map.put("commentId", commentId);
		try {
			String s = HttpUtils.post(context, map,"api/Dynamic/CommentDelete?");
			JSONObject json = new JSONObject(s);
			// ResultCode is read with getString, so a numeric 1000 and a quoted "1000" both match.
			// A missing ResultCode or non-JSON text throws and goes to the catch.
			if (json.getString("ResultCode").equals("1000")) {
				sendMessage(102,commentId,position);
			}else {
				errorMsg = "返回数据错误";
				sendMessage(103, errorMsg);
			}
		} catch (Exception e) {
			errorMsg = "返回数据异常";
			sendMessage(103, errorMsg);
			e.printStackTrace();
		}
	}
}
