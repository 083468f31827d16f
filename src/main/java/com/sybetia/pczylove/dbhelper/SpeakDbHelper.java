/*
 * SQLiteOpenHelper that defines the schema for speak, tb_chat and tb_notify, together with the
 * column-name constants SpeakDBManager uses in its queries and ContentValues. onCreate creates all
 * three tables. When the stored version is below 6, onUpgrade rebuilds speak, copying the columns
 * that the old and new layouts share. The database file name is built once, when the class is
 * initialized, from GSApplication's cuid.
 */
package com.sybetia.pczylove.dbhelper;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;

import java.util.Arrays;
import java.util.List;

public class SpeakDbHelper extends SQLiteOpenHelper {

	Context context;
	/**
	 * Raising this value makes an existing database file go through onUpgrade the next time it is
	 * opened.
	 */
	private static final int version = 6; // 数据版本号
	/**
	 * static final, so it is computed at class initialization and stays the same for the rest of
	 * the process.
	 */
	private static final String db_name =GSApplication.getInstance().getCuid()+"mf_speak.db";// 数据库名称
	public static final String tb_speak = "speak";// 聊天表
	public static final String tb_chat = "tb_chat";// 聊天列表表
	public static final String tb_notify = "tb_notify";// 通知计数表

	/**
	 * These names are used both in the DDL and in SpeakDBManager's queries. Renaming one gives new
	 * tables a different column, and on upgrade the old column's data is not copied because
	 * commonColumns matches columns by name.
	 */
	public static final String speak_id = "id";
	public static final String speak_type = "type";
	public static final String speak_msg = "msg";
	public static final String speak_time = "time";
	public static final String speak_cuid = "cuid";
	public static final String speak_ecuid = "ecuid";
	public static final String speak_isread = "isread";
	public static final String speak_iscuid = "iscuid";
	public static final String speak_local_path = "speak_local_path";
	public static final String speak_url = "speak_url";
	public static final String speak_local_avatar = "speak_local_avatar";
	public static final String speak_url_avatar = "speak_url_avatar";

	/**
	 * tb_chat also uses speak_isread and speak_time for its isread and time columns.
	 */
	public static final String chat_msg_from = "chat_msg_from";
	public static final String chat_msg_to = "chat_msg_to";
	public static final String chat_msg_body = "chat_msg_body";
	public static final String chat_local_avatar = "chat_local_avatar";
	public static final String chat_url_avatar = "chat_url_avatar";
	public static final String msg_count = "msg_count";
	public static final String top_send_time = "top_send_time";
	/**
	 * speak_send_status is the last column of speak; SpeakDBManager reads positions 0–7 by index,
	 * so the column order in createTableSpeak must stay fixed.
	 */
	public static final String speak_send_status = "speak_send_status";

	/**
	 * One row per cuid is created by SpeakDBManager.insertNotifyItem; the table itself does not
	 * enforce uniqueness of cuid.
	 */
	private static final String createTabNotify = "CREATE TABLE IF NOT EXISTS "
			+ tb_notify
			+ "(nid INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "cuid TEXT,"
			+ "activitys INTEGER,"
			+ "friends INTEGER,"
			+ "praiseds INTEGER,"
			+ "comments INTEGER,"
			+ "vistors INTEGER )";

	private static final String createTableSpeak = String
			.format("create table if not exists %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s text, %s integer);",
					tb_speak, speak_id, speak_type, speak_msg, speak_time,
					speak_cuid, speak_ecuid, speak_isread, speak_iscuid,
					speak_local_path, speak_url, speak_local_avatar,
					speak_url_avatar, speak_send_status);
	/**
	 * SpeakDBManager reads positions 0–6 by index: id, isread, chat_msg_from, chat_msg_to,
	 * chat_msg_body, time and msg_count. top_send_time comes last.
	 */
	private static final String createTabChat = String
			.format("create table if not exists %s (%s integer primary key autoincrement, %s text, %s text, %s text, %s text,%s text,%s text,%s text,%s text,%s text);",
					tb_chat, "id", speak_isread, chat_msg_from, chat_msg_to,
					chat_msg_body, speak_time, msg_count, chat_url_avatar,
					chat_local_avatar, top_send_time);

	public SpeakDbHelper(Context context) {
		super(context, db_name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each statement uses IF NOT EXISTS, so onUpgrade's error path can call this on a partly
		// built database and only the missing tables are added.
		db.execSQL(createTabChat);
		db.execSQL(createTableSpeak);
		db.execSQL(createTabNotify);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Rebuilds speak by renaming, recreating, copying and dropping. Only the columns present in
		// both the old and new table are copied. Only speak is rebuilt; tb_chat and tb_notify
		// are created on this path only when the copy fails.
		if (oldVersion < version) {
			Prints.i("zeus", "now i'm in upgrade");
			try {
				String tableOld1 = "tableSpeakOld";

				String sqlAlertTable = " ALTER TABLE " + tb_speak + " RENAME TO "
						+ tableOld1;
				// Renaming keeps the existing rows under tableSpeakOld while a new speak table is
				// created with the current layout.
				db.execSQL(sqlAlertTable);
				db.execSQL(createTableSpeak);
				// For example, an old speak table without speak_send_status yields the list of the
				// twelve shared names; the new column is left NULL in every copied row.
				String cols = commonColumns(db, tableOld1, tb_speak);
				String insertData = "INSERT INTO " + tb_speak + " (" + cols
						+ ") SELECT " + cols + " FROM " + tableOld1;
				db.execSQL(insertData);
				String dropOldTable = " DROP TABLE " + tableOld1;
				db.execSQL(dropOldTable);
			} catch (SQLException e) {
				Prints.i("zeus", "sql onUpgrade: exception ");
				// On failure, only the missing tables are created.
				onCreate(db);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the comma-separated names of the columns in from that also exist in to, in from's
	 * order, or "" when none match. LIMIT 0 returns the column names without reading any rows.
	 */
	private static String commonColumns(SQLiteDatabase db, String from, String to) {
		Cursor oldCursor = db.rawQuery("SELECT * FROM " + from + " LIMIT 0", null);
		Cursor newCursor = null;
		try {
			newCursor = db.rawQuery("SELECT * FROM " + to + " LIMIT 0", null);
			List<String> newCols = Arrays.asList(newCursor.getColumnNames());
			StringBuilder sb = new StringBuilder();
			for (String col : oldCursor.getColumnNames()) {
				if (newCols.contains(col)) {
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(col);
				}
			}
			return sb.toString();
		} finally {
			oldCursor.close();
			if (newCursor != null) {
				newCursor.close();
			}
		}
	}
}
