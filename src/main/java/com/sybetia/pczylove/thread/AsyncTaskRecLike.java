/*
 * Sends a like for the RecDynamicAdapter list. doInBackground posts the first map to
 * api/Dynamic/Like in the background, and onPostExecute passes the response to onLikeFinish on the
 * main thread.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.sybetia.pczylove.adapter.RecDynamicAdapter;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.Map;

public class AsyncTaskRecLike extends AsyncTask<Map<String, String>, Void, String> {

	private Context mContext;
	private RecDynamicAdapter.ICallBack callBack;
	private String strInput;

	public AsyncTaskRecLike(Context mContext, RecDynamicAdapter.ICallBack callBack) {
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
		String result=null;
		Map<String, String> map = params[0];
		try {
			result = HttpUtils.post(mContext, map, "api/Dynamic/Like?");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
