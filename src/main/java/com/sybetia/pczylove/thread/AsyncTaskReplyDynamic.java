/*
 * Posts a reply through AsyncTask. The first map goes to api/Dynamic/ReplyDynamic2 in the
 * background, and onPostExecute passes the response, plus the strInput text given at construction,
 * to onCommentFinish on the main thread.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.sybetia.pczylove.adapter.DynamicAdapter;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.Map;

public class AsyncTaskReplyDynamic extends AsyncTask<Map<String, String>, Void, String> {

	private Context mContext;
	private DynamicAdapter.ICallBack callBack;
	private String strInput;
	private String s;

	public AsyncTaskReplyDynamic(Context mContext, String strInput,
			DynamicAdapter.ICallBack callBack) {
		this.mContext = mContext;
		this.strInput = strInput;
		this.callBack = callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		callBack.onCommentFinish(result, strInput);
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		String sss=null;
		Map<String, String> map = params[0];
		try {
			s = HttpUtils.post(mContext, map, "api/Dynamic/ReplyDynamic2?");
			sss=s;
		} catch (Exception e) {
			s= "net error";
		}
		return sss;
	}
}
