/*
 * Relays Intent_Action_View_Change broadcasts to a ViewChange callback as an integer view code and
 * an optional text payload.
 */
package com.sybetia.pczylove.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听界面改变广播
 */

public class ViewChangeReceiver extends BroadcastReceiver {

	private ViewChange viewChange;

	public interface ViewChange {
		public void itenChange(int view, String data);

	}

	public ViewChangeReceiver(ViewChange viewChange) {
		this.viewChange = viewChange;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		if (arg1.getAction().equals("Intent_Action_View_Change")) {
			// A missing view_change extra yields 0 and a missing view_change_msg yields null; both
			// are passed on as they are.
			int view_finish = arg1.getIntExtra("view_change", 0);
			String data =arg1.getStringExtra("view_change_msg");
			viewChange.itenChange(view_finish,data);
		}

	}
}
