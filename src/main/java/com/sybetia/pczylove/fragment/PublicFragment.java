/*
 * Base class for the app's fragments. It routes View clicks to the subclass's ClickListener and
 * runs one background request at a time through startThread, showing a progress dialog. It also
 * provides a scroll listener for paged loading that calls OnScrollAddListener.isAdd once the list
 * end is reached. Paging state lives in public fields that subclasses read and update.
 */
package com.sybetia.pczylove.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.ProgressDialogOperate;

public abstract class PublicFragment extends Fragment implements View.OnClickListener {
	/**
	 * The last thread started by startThread; replaced on each call.
	 */
	public Thread thread;
	public View view;
	protected abstract void ClickListener(View v);
	private OnScrollAddListener onScrollAddListener;
	private int lastItem = 0;  
	public int pageSize = 20;  
	public int currentPage = 1;  
	/**
	 * currentCount is the number of loaded items the scroll check compares against; isLoading
	 * blocks further triggers until some code sets it back to false.
	 */
	public int currentCount = 0;  
	private int lastCount = 0;  
	public boolean isLoading = false;
	private boolean isFirstTime = true;

	public void sendHandlerMessage(Handler handler, int item, int childItem,boolean ishome) {
		Message msg = new Message();
		msg.arg1 = item;
		msg.arg2 = childItem;
		// ishome is autoboxed to Boolean; receivers read arg1, arg2 and obj for what 0.
		msg.obj = ishome;
		msg.what = 0;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		ClickListener(v);
	}
	
	// 滑动观察
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView v, int state) {  
		}  
		@Override  
		public void onScroll(AbsListView v, int firstVisibleItem,  
				int visibleItemCount, int totalItemCount) {  
			// Example: 12 as first visible with 8 visible gives lastItem 19; with currentCount 20
			// and totalItemCount 20 the list is at its end, and isAdd fires once.
			lastItem = firstVisibleItem +visibleItemCount - 1;  
			if(lastItem == currentCount -1&&firstVisibleItem +visibleItemCount==totalItemCount  
					&& isLoading == false) {  
				isFirstTime = false;
				isLoading = true;
				if (onScrollAddListener != null) {
					onScrollAddListener.isAdd();
				}
			}  
		}  
	};  

	public OnScrollAddListener getOnScrollAddListener() {
		return onScrollAddListener;
	}

	public void setOnScrollAddListener(OnScrollAddListener onScrollAddListener) {
		this.onScrollAddListener = onScrollAddListener;
	}
	
	interface OnScrollAddListener {
		void isAdd();
	}

	public void startThread(Thread newThread,Context context) {
		// Without Wi-Fi this only shows a warning; the thread is still started.
		if (!HttpUtils.isWiFiActive(context)) {
			Toast.makeText(context, "请检查网络连接",
					Toast.LENGTH_LONG).show();
		}
		
		// interrupt only requests a stop; a thread that ignores it can still post its result
		// later.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread = null;
		}
		ProgressDialogOperate.showProgressDialog(context);
		thread = newThread;
		thread.start();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 201 and 1201 show msg.obj as a long toast. Subclasses that declare their own
			// handler field pass that one to their threads instead.
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 1201:
			case 201:
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
