/*
 * Posts a reply to a dynamic on a background thread, using the first map passed to execute as the
 * form. On the UI thread it hands the server's reply, together with the reply text given at
 * construction, to a RecDynamicAdapter callback.
 */
package com.sybetia.pczylove.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.sybetia.pczylove.adapter.RecDynamicAdapter;
import com.sybetia.pczylove.util.HttpUtils;

import java.util.Map;

public class AsyncTaskReplyRecDynamic extends AsyncTask<Map<String, String>, Void, String> {

	private Context mContext;
	private String s;
	private String strInput;
	private RecDynamicAdapter.ICallBack callBack;

	public AsyncTaskReplyRecDynamic(Context context, String msg, RecDynamicAdapter.ICallBack callback) {
		this.mContext = context;
		this.strInput = msg;
		this.callBack = callback;
	}

	@Override
	protected void onPostExecute(String result) {
		// result is null when the post threw, so onCommentFinish must accept null; strInput lets
		// the callback show the text that was submitted.
		callBack.onCommentFinish(result, strInput);
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		Map<String, String> mapsub = params[0];
		String result;
		try {
			s = HttpUtils.post(mContext, mapsub, "api/Dynamic/ReplyDynamic2?");
			result = s;
		} catch (Exception e) {
			s = "net error";
			result = null;
		}
		return result;
	}

}
