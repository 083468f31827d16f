/*
 * Withdraws a like for the RecDynamicAdapter list. doInBackground posts the first map to
 * api/Dynamic/CancelLike, and onPostExecute sends the response through the same onLikeFinish
 * callback that the like tasks use.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.sybetia.pczylove.adapter.RecDynamicAdapter;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.Map;

public class AsyncTaskRecUnlike extends AsyncTask<Map<String, String>, Void, String> {

	private Context mContext;
	private RecDynamicAdapter.ICallBack callBack;
	private String strInput;

	public AsyncTaskRecUnlike(Context mContext, RecDynamicAdapter.ICallBack callBack) {
		this.mContext = mContext;
		this.strInput = strInput;
		this.callBack = callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		callBack.onLikeFinish(result);
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		String s=null;
		Map<String, String> map = params[0];
		try {
			s = HttpUtils.post(mContext, map, "api/Dynamic/CancelLike?");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
}
