/*
 * Cancels a like on a dynamic in the background. The raw server response goes to a DynamicAdapter
 * callback's onLikeFinish on the UI thread.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.sybetia.pczylove.adapter.DynamicAdapter;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.Map;

public class AsyncTaskUnlike extends AsyncTask<Map<String, String>, Void, String> {

	private Context mContext;
	private String strInput;
	private DynamicAdapter.ICallBack callBack;

	public AsyncTaskUnlike(Context context,DynamicAdapter.ICallBack callback) {
		this.mContext=context;
		this.strInput=strInput;
		this.callBack=callback;
	}
	@Override
	protected void onPostExecute(String result) {
		callBack.onLikeFinish(result);
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		Map<String, String> mapsub = params[0];
		String temp = null;
		try {
			temp = HttpUtils.post(mContext,mapsub,"api/Dynamic/CancelLike?");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// temp stays null if the post throws, so onLikeFinish receives null after a failure; only
		// the first parameter map is used.
		return temp;
	}

}
