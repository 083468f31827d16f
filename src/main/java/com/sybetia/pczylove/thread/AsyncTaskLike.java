/*
 * Sends a like through AsyncTask. doInBackground posts the first parameter map to api/Dynamic/Like
 * off the main thread, and onPostExecute hands the response string to the DynamicAdapter callback
 * on the main thread.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.sybetia.pczylove.adapter.DynamicAdapter;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.Map;

public class AsyncTaskLike extends AsyncTask<Map<String, String>, Void, String> {

	private Context mContext;
	private DynamicAdapter.ICallBack callBack;
	private String strInput;

	public AsyncTaskLike(Context mContext, DynamicAdapter.ICallBack callBack) {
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
		String result = null;
		Map<String, String> map = params[0];
		try {
			result = HttpUtils.post(mContext, map, "api/Dynamic/Like?");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
