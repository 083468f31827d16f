/*
 * Static access layer over one shared SQLite database with three tables: speak holds individual
 * messages keyed by ecuid and cuid, tb_chat holds one conversation-list row per sender in
 * chat_msg_from with its last body, times and unread msg_count, and tb_notify holds five counters
 * per cuid. init must run first: it reads "CusID" from SharedPreferencesHelper and, only when that
 * is non-empty, opens SpeakDbHelper's writable database into db, which every other method uses
 * directly. upDateMsg, insertSingleChat, updateChatCount and updateChatList end by calling
 * getChatList for userCusId, which publishes the rows and their summed unread count to
 * GSApplication. updateAdd, updateAll and updateNotifyItem re-read the counters through getNotify
 * and pass the total to GSApplication.setNotifyMsgCount.
 */
package com.sybetia.pczylove.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sybetia.pczylove.model.ChatItem;
import com.sybetia.pczylove.model.db.NotifyBean;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class SpeakDBManager {

	/**
	 * Writable database opened by init; null until init succeeds, and set back to null by closeDB.
	 */
	private static SQLiteDatabase db;
	/**
	 * Kept so that a repeated init can close the previous helper and connection before opening new
	 * ones.
	 */
	private static SpeakDbHelper speakHelper;
	private static SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * The "CusID" preference read by each init call; used as the recipient in the getChatList
	 * refreshes and as the cuid filter for every tb_notify query.
	 */
	private static String userCusId;

	/**
	 * 初始化 数据库
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// userCusId is overwritten on every call, but when CusID is empty, db, speakHelper and the
		// DB_IS_INIT flag keep whatever state they had before.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
		userCusId = sharedPreferencesHelper.getStringValue("CusID");
		if (!TextUtils.isEmpty(userCusId)) {
			// A second init closes the old helper and connection first, so only one open
			// connection is held in db.
			if (speakHelper != null) {
				closeDB();
			}
			speakHelper = new SpeakDbHelper(context);
			// The flag is set before getWritableDatabase runs, so it is already true if opening
			// the database throws.
			sharedPreferencesHelper.putBooleanValue("DB_IS_INIT", true);
			// Opening for write is what runs SpeakDbHelper.onCreate or onUpgrade when the file is
			// new or its version is older.
			db = speakHelper.getWritableDatabase();
		}
	}

	/**
	 * 清空记录
	 * 
	 * @param context
	 * @param eCuid
	 *            对方用户id
	 * @return 删除的行数
	 */
	public static long clearMsgs(Context context, String eCuid) {
		// Removes every speak row for this partner; the partner's tb_chat row is left in place.
		// Returns the number of rows deleted.
		return db.delete("speak", "ecuid=?", new String[] { eCuid });
	}
	/**
	 * 删除聊天记录
	 * 
	 * @param context
	 *            上下文环境
	 * @param eCuid
	 *            对方用户id
	 * @param isCuid
	 * @return 聊天列表中删除的行数
	 */
	public static long deleteChat(Context context, String eCuid, String isCuid) {
		// Deletes the partner's conversation-list row and then all of their speak rows; only the
		// tb_chat deletion count is returned, so 0 means there was no list row even if messages
		// were removed.
		int reb = db.delete(SpeakDbHelper.tb_chat, SpeakDbHelper.chat_msg_from
				+ "=?", new String[] { eCuid });
		db.delete(SpeakDbHelper.tb_speak,
				SpeakDbHelper.speak_ecuid + "=?", new String[] { eCuid });
		return reb;
	}


	/**
	 * Returns the newest message by highest id. When the partner has no rows, a freshly
	 * constructed ChatMsgBean is returned instead of null, so callers have to check its fields.
	 */
	public static ChatMsgBean getMostNew(Context context, String eCuid) {
		String sql = "select * from speak WHERE ecuid=? order by id desc limit 0,1";
		String[] chat_msg_from = new String[] { eCuid };
		Cursor cursor = db.rawQuery(sql, chat_msg_from);
		ChatMsgBean item = new ChatMsgBean();
		
			while (cursor.moveToNext()) {
				// Positions 0–7 follow the column order in SpeakDbHelper.createTableSpeak: id,
				// type, msg, time, cuid, ecuid, isread, iscuid.
				item.setId(cursor.getLong(0));
				item.setType(cursor.getString(1));
				item.setMsg(cursor.getString(2));
				item.setTime(cursor.getString(3));
				item.setCuid(cursor.getString(4));
				item.setEcuid(cursor.getString(5));
				item.setIsread(cursor.getString(6));
				item.setIsCuid(cursor.getString(7));
				// The send status is the last column (position 12), so it is looked up by name
				// rather than by index.
				item.setSendState(cursor.getInt(cursor
						.getColumnIndex(SpeakDbHelper.speak_send_status))); // 0
																			// ，正在发送，1，发送成功，2，发送失败

			}
		cursor.close();
		Prints.i("zeus", "id--"+item.getId());
		
		return item;
	}

	/** 根据消息内容删除记录 */
	public static long deleteMsg(Context context, String msg, String isread,
			String type, String isCuid) {
		if (type.equals(ChatMsgBean.MessageType.text.toString())) {

		} else if (type.equals(ChatMsgBean.MessageType.image.toString())) {

		} else if (type.equals(ChatMsgBean.MessageType.voice.toString())) {

		} else if (type.equals(ChatMsgBean.MessageType.file.toString())) {

		}
		// Matches on message text alone, across all conversations, so every row with an identical
		// msg is deleted. Returns the count of deleted rows, not the number remaining.
		int reb = db.delete("speak", "msg=?", new String[] { msg });
		Prints.i("删除后还剩reb===" + reb);
		return reb;
	}

	/** 向数据库插入一条消息记录 */
	public static long insertMsgList(Context context, String type, String msg,
			String time, String cuid, String ecuid, String isread,
			String isCuid) {
		// The stored time is the current MUtil.getNoewStringTime() value, and the send status is
		// always stored as 1.
		db.beginTransaction();
		ContentValues values = new ContentValues(2);
		String nowtime = MUtil.getNoewStringTime();
		values.put(SpeakDbHelper.speak_type, type);
		values.put(SpeakDbHelper.speak_time, nowtime);
		values.put(SpeakDbHelper.speak_cuid, cuid);
		values.put(SpeakDbHelper.speak_ecuid, ecuid);
		values.put(SpeakDbHelper.speak_isread, isread);
		values.put(SpeakDbHelper.speak_iscuid, isCuid);
		values.put(SpeakDbHelper.speak_send_status, 1); // 0，正在发送，1，发送成功，2，发送失败

		// type and isCuid must be non-null. msg is written only when isCuid is "0" or "1" and type
		// equals one of the four MessageType names; in any other case the row is inserted with a
		// NULL msg.
		if (isCuid.equals("0")) {// 如果是自己发出的消息
			if (type.equals(ChatMsgBean.MessageType.text.toString())) {// 文字
				values.put(SpeakDbHelper.speak_msg, msg);
			} else if (type.equals(ChatMsgBean.MessageType.image.toString())) {// 图片
				values.put(SpeakDbHelper.speak_msg, msg);

			} else if (type.equals(ChatMsgBean.MessageType.voice.toString())) {// 语音
				values.put(SpeakDbHelper.speak_msg, msg);
			} else if (type.equals(ChatMsgBean.MessageType.file.toString())) {// 其他。
				values.put(SpeakDbHelper.speak_msg, msg);
			}
		} else if (isCuid.equals("1")) {// 对面用户发来的消息
			if (type.equals(ChatMsgBean.MessageType.text.toString())) {// 文字
				values.put(SpeakDbHelper.speak_msg, msg);
			} else if (type.equals(ChatMsgBean.MessageType.image.toString())) {// 图片
				values.put(SpeakDbHelper.speak_msg, msg);
			} else if (type.equals(ChatMsgBean.MessageType.voice.toString())) {// 语音
				values.put(SpeakDbHelper.speak_msg, msg);
			} else if (type.equals(ChatMsgBean.MessageType.file.toString())) {// 其他。
				values.put(SpeakDbHelper.speak_msg, msg);
			}
		}
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed; that value is
		// passed straight back to the caller.
		long reb = db.insert(SpeakDbHelper.tb_speak, null, values);
		Prints.i("存入数据库reb===" + reb);

		db.setTransactionSuccessful();
		db.endTransaction();
		tabIsExist(SpeakDbHelper.tb_speak);
		return reb;
	}

	/**
	 * Sets the send status and a fresh time on the speak row whose id is msgId, then refreshes the
	 * chat list. It returns 1 whether or not a row matched.
	 */
	public static long upDateMsg(Context context, String user, String msg,
			int sendState, String time, String msgId) {
		ContentValues values = new ContentValues(2);
		String nowtime = MUtil.getNoewStringTime();
		values.put(SpeakDbHelper.speak_send_status, sendState); // 0，正在发送，1，发送成功，2，发送失败
		values.put(SpeakDbHelper.speak_time, nowtime);
		String where = "id=?";
		// Concatenating with "" turns a null msgId into the string "null", which matches no
		// numeric id, so nothing is updated.
		String[] whereValue = { msgId + "" };
		db.update(SpeakDbHelper.tb_speak, values, where, whereValue);
		getChatList(context, userCusId, 20);
		return 1;
	}

	/** 向数据库插入单条实时聊天 */
	public static synchronized void insertSingleChat(Context context,
			ChatItem chat) {
		String nowtime = MUtil.getNoewStringTime();
		db.beginTransaction();
		ContentValues values = new ContentValues(2);
		// speak_isread and speak_time work as tb_chat keys because createTabChat builds its isread
		// and time columns from these same constants.
		values.put(SpeakDbHelper.speak_isread, chat.getIsRead());
		values.put(SpeakDbHelper.chat_msg_from, chat.getMsgFrom());
		values.put(SpeakDbHelper.chat_msg_to, chat.getMsgTo());
		values.put(SpeakDbHelper.chat_msg_body, chat.getMsgBody());
		values.put(SpeakDbHelper.speak_time, nowtime);
		// time and top_send_time get the same value, so a new row sorts by its creation moment in
		// getChatList.
		values.put(SpeakDbHelper.top_send_time, nowtime);
		values.put(SpeakDbHelper.msg_count, chat.getMsgCount());

		try {
			long reb = db.insert(SpeakDbHelper.tb_chat, null, values);
			Prints.i("zeus", "after insert  " + reb);

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlException11  " + e.toString());
			}
		}
		getChatList(context, userCusId, 20);

	}

	/** 更新消息未读数 */
	public static void updateChatCount(Context context, String cusId,
			String body, boolean flag) {
		// flag true adds one to the stored unread count and replaces the body; for example, a
		// stored "3" becomes 4. flag false writes "0" and leaves the body unchanged.
		int count = flag ? 1 : 0;
		ContentValues values = new ContentValues(2);
		if (count == 1) {
			// 因为1的话就是有新的消息发过来，所以，这次不能同count覆盖，而是要累加。
			String unreadCount = getUnreadCount(cusId, context);
			// If cusId has no tb_chat row, getUnreadCount returns "", which counts as 0 here.
			int unReadNumber = TextUtils.isEmpty(unreadCount) ? 0 : Integer
					.valueOf(unreadCount);
			// This is simply count, which is 1 in this branch.
			int addCount = Integer.valueOf(count);
			unReadNumber += addCount;
			values.put(SpeakDbHelper.msg_count, unReadNumber);
			values.put(SpeakDbHelper.chat_msg_body, body);
		} else {
			values.put(SpeakDbHelper.msg_count, "0");
		}
		// The times change only when a body is given, so resetting the count without a body keeps
		// the row's position in the list ordered by top_send_time.
		if (body != null && !body.equals("")) {
			values.put(SpeakDbHelper.top_send_time,
					MUtil.getNoewStringTime());
			values.put(SpeakDbHelper.speak_time,
					MUtil.getNoewStringTime());

		}
		String where = SpeakDbHelper.chat_msg_from + "=?";
		String[] whereValue = { cusId };
		try {
			// If cusId has no tb_chat row, nothing is updated and no row is created.
			db.update(SpeakDbHelper.tb_chat, values, where, whereValue);
			String unreadCount = getUnreadCount(cusId, context);
			Prints.i("zeus", "after update  " + unreadCount);
			Prints.i("zeus", "updateChatCount updateChatCount");

		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlupdateChat  " + e.toString());
			}
		}
		getChatList(context, userCusId, 20);
	}

	/**
	 * Returns the raw msg_count text of the first tb_chat row for this sender. That is "" when no
	 * row exists and null when the stored value is NULL; updateChatCount's isEmpty check treats
	 * both as 0.
	 */
	public static String getUnreadCount(String cusId, Context context) {
		String c_count = "";
		String sql = String.format(
				"select %s from %s  where %s=?",
				SpeakDbHelper.msg_count,
				SpeakDbHelper.tb_chat,
				SpeakDbHelper.chat_msg_from);
		Cursor cursor = db.rawQuery(sql,
				new String[] { cusId });
		// moveToFirst is false on an empty result, so c_count stays "".
		if (cursor.moveToFirst() && cursor != null) {
			c_count = cursor.getString(cursor
					.getColumnIndex(SpeakDbHelper.msg_count));
			Prints.i("zeus", "zeus=== " + c_count);
		}
		cursor.close();
		return c_count;
	}

	/**
	 * Counts sqlite_master entries of type table with the trimmed name. Returns true only when
	 * that count is above 0; a null name, a missing table or any exception gives false.
	 */
	private static boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			Prints.i("zeus", tabName + "-false");
			return false;
		}
		final String SQL_TAB_EXIST = "select count(*) as c from sqlite_master where type ='table' and name ='"
				+ tabName.trim() + "' ";
		try {
			Cursor cursor = db.rawQuery(SQL_TAB_EXIST, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
					Prints.i("zeus", tabName + "-true");
				}
			}
			cursor.close();
		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlException3333  " + e.toString());
				Prints.i("zeus", tabName + "-exception");
			}
		}
		return result;
	}

	/** 读取聊天列表信息 */
	public static List<ChatItem> getChatList(Context context, String cuid,
			int pagenum) {
		ArrayList<ChatItem> list = new ArrayList<ChatItem>();
		// countAll sums msg_count over every listed row; for example, counts "2", null and "3"
		// give a total of 5 with three items in the list.
		int countAll = 0;
		// Selects every conversation addressed to cuid, most recent top_send_time first. The query
		// has no paging.
		String sql = "select * from tb_chat where chat_msg_to=?"
				+ " order by top_send_time desc";

		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { cuid });
			if (null != cursor) {
				while (cursor.moveToNext()) {
					ChatItem item = new ChatItem();
					// Positions 0–6 follow createTabChat's column order: id, isread,
					// chat_msg_from, chat_msg_to, chat_msg_body, time, msg_count.
					item.setId(cursor.getLong(0));
					item.setIsRead(cursor.getString(1));
					item.setMsgFrom(cursor.getString(2));
					item.setMsgTo(cursor.getString(3));
					item.setMsgBody(cursor.getString(4));
					item.setMsgTime(cursor.getString(5));
					String tmpCount = cursor.getString(6);
					item.setMsgCount(tmpCount);
					// A null or non-numeric msg_count is left out of the total; the item is
					// still listed.
					try {
						countAll += Integer.valueOf(tmpCount);
					} catch (NumberFormatException e) {
						Prints.i("zeus", "msgCount  " + tmpCount);
					}
					list.add(item);

				}
				cursor.close();

			}

		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlException  " + e.toString());
			}
			e.printStackTrace();

		}
		// This runs even after an exception, so whatever rows were read before the failure,
		// possibly none with a total of 0, are published.
		GSApplication.getInstance().setChatList(list, countAll);
		return list;
	}

	/** 分页读取与某个用户的聊天记录，每页20条 */
	public static List<ChatMsgBean> getList(Context context, String cuid,
			String ecuid, int pagenum) {
		List<ChatMsgBean> list = new ArrayList<ChatMsgBean>();
		// Pages are 20 rows, newest first, with offset pagenum*20; for example, pagenum 2 skips 40
		// rows and returns rows 41–60.
		String sql = String
				.format("select  * from   %s where %s=? and %s=?  order by id desc Limit 20 Offset %s",
						SpeakDbHelper.tb_speak, SpeakDbHelper.speak_ecuid,
						SpeakDbHelper.speak_cuid, String
								.valueOf(pagenum * 20));
		Prints.i("sql==" + sql);
		// The arguments are in placeholder order, ecuid and then cuid, and String.valueOf turns a
		// null into the text "null".
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(ecuid), String.valueOf(cuid) });
		if (null != cursor) {
			ChatMsgBean item = null;
			while (cursor.moveToNext()) {
				item = new ChatMsgBean();
				item.setId(cursor.getLong(0));
				item.setType(cursor.getString(1));
				item.setMsg(cursor.getString(2));
				item.setTime(cursor.getString(3));
				item.setCuid(cursor.getString(4));
				item.setEcuid(cursor.getString(5));
				item.setIsread(cursor.getString(6));
				item.setIsCuid(cursor.getString(7));
				item.setSendState(cursor.getInt(cursor
						.getColumnIndex(SpeakDbHelper.speak_send_status))); // 0
																			// ，正在发送，1，发送成功，2，发送失败
				list.add(item);
				item = null;
			}
			cursor.close();
			cursor = null;

		}
		return list;
	}

	/** 根据发送者获取聊天列表中的单条记录 */
	public static ChatItem getChatMsgItem(String cusId, Context context) {
		// Returns the first tb_chat row for this sender, or null when there is none.
		ChatItem chat = null;
		String sql = String
				.format("select * from %s  where %s=?",
						SpeakDbHelper.tb_chat,
						SpeakDbHelper.chat_msg_from);
		Cursor cursor = db.rawQuery(sql,
				new String[] { cusId });
		if (cursor.moveToFirst() && cursor != null) {
			chat = new ChatItem();
			chat.setId(cursor.getLong(0));
			chat.setIsRead(cursor.getString(1));
			chat.setMsgFrom(cursor.getString(2));
			chat.setMsgTo(cursor.getString(3));
			chat.setMsgBody(cursor.getString(4));
			chat.setMsgTime(cursor.getString(5));
			String tmpCount = cursor.getString(6);
			chat.setMsgCount(tmpCount);
			Prints.i("zeus", "zeus==msg_body= " + chat);
		}
		cursor.close();
		return chat;
	}

	/**
	 * 更新聊天列表项的消息内容和时间
	 * 
	 */
	public static void updateChatList(Context context, String cusId,
			String body, int flag) {
		ContentValues values = new ContentValues(2);
		// flag 0 refreshes both times, 1 refreshes only top_send_time, and 2 clears the body. Any
		// other value writes the body with no time change.
		if (flag == 0) {
			values.put(SpeakDbHelper.speak_time,
					MUtil.getNoewStringTime());
			values.put(SpeakDbHelper.top_send_time,
					MUtil.getNoewStringTime());
		} else if (flag == 1) {
			values.put(SpeakDbHelper.top_send_time,
					MUtil.getNoewStringTime());
		} else if (flag == 2) {
			body = "";
		}
		// The body is written for every flag, so passing a null body with flag 0 or 1 stores NULL.
		values.put(SpeakDbHelper.chat_msg_body, body);
		String where = SpeakDbHelper.chat_msg_from + "=?";
		String[] whereValue = { cusId };
		try {
			db.update(SpeakDbHelper.tb_chat, values, where, whereValue);
			Prints.i("zeus", "updateChatList updateChatList");

		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlupdateChat  " + e.toString());
			}
		}
		getChatList(context, userCusId, 20);

	}

	public static void insertNotifyItem() {
		ContentValues values = new ContentValues();
		// The zeroed counter row is created only when getNotify finds none, so repeated calls keep
		// one row per user. The update methods below rely on this row existing.
		if (getNotify() == null) {

			values.put("cuid", userCusId);
			values.put(Table.NOTIFY.activitys.toString(), 0);
			values.put(Table.NOTIFY.friends.toString(), 0);
			values.put(Table.NOTIFY.praiseds.toString(), 0);
			values.put(Table.NOTIFY.comments.toString(), 0);
			values.put(Table.NOTIFY.vistors.toString(), 0);
			try {
				db.insert(SpeakDbHelper.tb_notify, null, values);
				Prints.i("zeus", "insertNotifyItem ");
			} catch (Exception e) {
				if (null != e) {
					Prints.i("zeus", "sqlinsertNotifyItem  " + e.toString());
				}
			}
		}
	}

	public static void updateAdd(NotifyBean bean) {
		try {
			// The counters are added in SQL, so the increments accumulate in the row; for example,
			// activitys 2 with getActivityCount() 3 becomes 5.
			db.execSQL("update tb_notify set activitys = activitys + "
					+ bean.getActivityCount() + " ,friends  = friends + "
					+ bean.getFriendCount() + " ,praiseds  = praiseds + "
					+ bean.getPraisedCount() + " ,comments = comments + "
					+ bean.getCommentCount() + " ,vistors = vistors + "
					+ bean.getVisitorCount() + " where " + "cuid  = ?",
					new Object[] { userCusId });
			Prints.i("zeus", "sqlupdateAdd");
			// With no tb_notify row for userCusId, the update matches nothing and getNotify
			// returns null; the resulting exception ends in the catch, and the application count
			// is left as it was.
			NotifyBean bean2 = getNotify();
			Prints.i("zeus", "sqlupdate--after--Add" + bean2.getActivityCount());
			GSApplication
					.setNotifyMsgCount(bean2.getAllCount());
		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlupdateAdd" + e.toString());
			}
		}
	}

	/**
	 * Overwrites all five counters with the given values instead of adding to them, then publishes
	 * the new total.
	 */
	public static void updateAll(int act, int friend, int praised, int comment,
			int visitor) {

		ContentValues values = new ContentValues();
		try {
			values.put(Table.NOTIFY.activitys.toString(), act);
			values.put(Table.NOTIFY.friends.toString(), friend);
			values.put(Table.NOTIFY.praiseds.toString(), praised);
			values.put(Table.NOTIFY.comments.toString(), comment);
			values.put(Table.NOTIFY.vistors.toString(), visitor);
			String where = "cuid=?";
			String[] whereValue = { userCusId };
			Prints.i("zeus", "updateAll");
			db.update(SpeakDbHelper.tb_notify, values, where, whereValue);
			NotifyBean bean2 = getNotify();
			Prints.i("zeus", "sqlupdateAll--After-all" + bean2.getAllCount());
			GSApplication
					.setNotifyMsgCount(bean2.getAllCount());
		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlupdateAll" + e.toString());
			}
		}
	}

	public static void updateNotifyItem(int flag) {
		ContentValues values = new ContentValues();
		// Flags 0–4 reset one counter each: activitys, friends, praiseds, comments or vistors. Any
		// other flag leaves values empty, so no counter is reset.
		switch (flag) {
		case 0:
			values.put(Table.NOTIFY.activitys.toString(), 0);
			break;

		case 1:
			values.put(Table.NOTIFY.friends.toString(), 0);
			break;

		case 2:
			values.put(Table.NOTIFY.praiseds.toString(), 0);
			break;

		case 3:
			values.put(Table.NOTIFY.comments.toString(), 0);
			break;

		case 4:
			values.put(Table.NOTIFY.vistors.toString(), 0);
			break;
		}
		String where = "cuid=?";
		String[] whereValue = { userCusId };
		try {
			db.update(SpeakDbHelper.tb_notify, values, where, whereValue);
			Prints.i("zeus", "updateNotifyItem  ");
			NotifyBean bean2 = getNotify();
			GSApplication
					.setNotifyMsgCount(bean2.getAllCount());
		} catch (Exception e) {
			if (null != e) {
				Prints.i("zeus", "sqlupdateNotifyItem  " + e.toString());
			}
		}
	}

	/**
	 * Reads the counter row for userCusId. The loop keeps the last row if several match, and the
	 * result is null when none match.
	 */
	public static NotifyBean getNotify() {
		Prints.i("zeus", "tb-notify1");
		tabIsExist(SpeakDbHelper.tb_notify);
		Prints.i("zeus", "tb-notify2");

		NotifyBean bean = null;
		String sql = "select * from " + SpeakDbHelper.tb_notify
				+ " WHERE cuid=?";
		String[] cuid = new String[] { userCusId };
		Cursor cursor = db.rawQuery(sql, cuid);
		while (cursor.moveToNext()) {
			if (cursor != null) {
				bean = new NotifyBean();
				bean.setActivityCount(cursor.getInt(cursor
						.getColumnIndex(Table.NOTIFY.activitys.toString())));
				bean.setFriendCount(cursor.getInt(cursor
						.getColumnIndex(Table.NOTIFY.friends.toString())));
				bean.setPraisedCount(cursor.getInt(cursor
						.getColumnIndex(Table.NOTIFY.praiseds.toString())));
				bean.setCommentCount(cursor.getInt(cursor
						.getColumnIndex(Table.NOTIFY.comments.toString())));
				bean.setVisitorCount(cursor.getInt(cursor
						.getColumnIndex(Table.NOTIFY.vistors.toString())));

			}
		}
		cursor.close();
		return bean;
	}

	/**
	 * db is set to null, but speakHelper stays set; the next init closes it again and then
	 * replaces it.
	 */
	private static void closeDB() {
		if (speakHelper != null) {
			speakHelper.close();
			Prints.i("zeus", "closeDB");
		}
		if (null != db) {
			db.close();
			db = null;
		}
	}

}
