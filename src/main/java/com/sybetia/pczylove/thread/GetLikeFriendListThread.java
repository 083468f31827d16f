/*
 * One class serves five message-centre GET requests, chosen by a flag. Each request sends the
 * stored customer ID and cookie code, and all but the unread-count request add paging. When the
 * reply's ResultCode is 1000, the raw JSON goes to the handler with the flag as its what code.
 * Otherwise, or on any exception, a localized failure string is sent as MSG_FLAG_MSG_EMPTY.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.Handler;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取朋友列表数据
 */
public class GetLikeFriendListThread extends PublicTread{
	/**
	 * These flag values double as the what codes of success messages, so they must stay distinct
	 * from MSG_FLAG_MSG_EMPTY.
	 */
	public static final int MSG_FLAG_FRIEND = 1;//朋友列表
	public static final int MSG_FLAG_LIKE = 2;//喜欢列表
	public static final int MSG_FLAG_COMMENT = 3;//评论列表
	public static final int MSG_FLAG_VISITOR = 4;//访客列表
	public static final int MSG_FLAG_UNREAD = 5;//消息未读数量
	public static final int MSG_FLAG_MSG_EMPTY = 101;//列表为空
	private Context context;
	private int FLAG;
	private int pageIndex;
	private SharedPreferencesHelper sHelper;
	public GetLikeFriendListThread(Handler handler,Context context,int flag,int pageIndex){
		this.handler=handler;
		this.context=context;
		this.FLAG= flag;
		this.pageIndex = pageIndex;
		sHelper = SharedPreferencesHelper.getInstance(context);
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("CusID", sHelper.getStringValue("CusID"));
		map.put("CookCode", sHelper.getStringValue("CookCode"));
		// The unread-count request goes out without paging. Each list request asks for 20 items of
		// the given page, so pageIndex 2 sends "2" and "20".
		if(FLAG != MSG_FLAG_UNREAD){
			map.put("pageIndex", pageIndex + "");
			map.put("pageSize", "20");
		}
		
		String s = "";
		try {
			switch (FLAG) {
			case MSG_FLAG_FRIEND:
				s = HttpUtils.get(context, map, "api/Message/GetNewFriendsList?");
				break;
			case MSG_FLAG_LIKE:
				s = HttpUtils.get(context, map, "api/Message/GetLikeFriendList?");
				break;
			case MSG_FLAG_COMMENT:
				s = HttpUtils.get(context, map, "api/Message/GetNewCommonList?");
				break;
			case MSG_FLAG_VISITOR:
				s = HttpUtils.get(context, map, "api/Message/GetRecentVisitList?");
				break;
			case MSG_FLAG_UNREAD:
				s = HttpUtils.get(context, map, "api/Message/GetAllUnreadMsg?");
				break;
			// An unknown flag leaves s empty, so building a JSONObject from it throws and the run
			// ends as MSG_FLAG_MSG_EMPTY.
			default:
				break;
			}
			JSONObject json = new JSONObject(s);
			int request_code = json.getInt("ResultCode");
			if(request_code == 1000){
				sendMessage(FLAG, s);
			}else{
				s = context.getString(R.string.get_net_data_fail);
				// FLAG is overwritten, so after a failed run the instance no longer holds its
				// original flag. A non-1000 code sends the same failure string as an exception
				// does.
				FLAG = MSG_FLAG_MSG_EMPTY;
				sendMessage(FLAG, s);
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = context.getString(R.string.get_net_data_fail);
			FLAG = MSG_FLAG_MSG_EMPTY;
			sendMessage(FLAG, s);
		}
	}
}
