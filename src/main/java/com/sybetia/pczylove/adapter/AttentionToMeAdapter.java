/*
 * Reuses MyAbPeopleAdapter for the rows by handing it the three JSON key names, and supplies only
 * the Intent that open builds for a row's id.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sybetia.pczylove.activity.IndividualCenterActivity;

import org.json.JSONArray;

/**
 * 关注我的人（GetAttentionMeThread 返回的 Data）：每行头像和昵称（同 MyAbPeopleAdapter，键为 FromID、nickname、head_pic），
 * 点击打开关注者（FromID）的个人中心。
 */
public class AttentionToMeAdapter extends MyAbPeopleAdapter {

	/** The rows post nothing to the caller's handler. */
	public AttentionToMeAdapter(Context context, JSONArray jsonArray, Handler handler) {
		super(context, jsonArray, "FromID", "nickname", "head_pic");
	}

	@Override
	Intent open(String cusID) {
		// Only builds the Intent, with the id under the extra "cusID"; it is not started here.
		Intent intent = new Intent(context, IndividualCenterActivity.class);
		intent.putExtra("cusID", cusID);
		return intent;
	}
}
