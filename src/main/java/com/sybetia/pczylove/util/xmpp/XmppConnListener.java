/*
 * Reacts to Smack connection events by logging them and, after some closes, scheduling a retry
 * task. A normal close, or an error close whose message is not the stream conflict text, closes
 * the XmppTool connection and runs timetask after logintime ms on a fresh Timer. Any earlier timer
 * is cancelled first. The task reads the cuid from GSApplication; when it is null, the task
 * reschedules itself on the same timer. Reconnect callbacks only log.
 */
package com.sybetia.pczylove.util.xmpp;

import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;

public class XmppConnListener implements ConnectionListener {
	private String username;

	private String password;

	private Timer tExit;

	/**
	 * Delay in milliseconds before timetask runs, passed to Timer.schedule.
	 */
	private int logintime = 2000;// 時間

	/** 监听XMPP连接关闭时的处理* */
	@Override
	public void connectionClosed() {
		print("TaxiConnectionListener連接關閉");

		XmppTool.closeConnection();

		if (tExit != null) {
			tExit.cancel();
		}
		tExit= new Timer();
		tExit.schedule(new timetask(), logintime);
	}

	/** 监听XMPP连接错误关闭时的处理* */
	@Override
	public void connectionClosedOnError(Exception e) {
		Prints.i("TaxiConnectionListener", "連接關閉異常");
		
		// A null message also gives false here, so only the exact conflict text skips the
		// close-and-retry path.
		boolean error = "stream:error (conflict)".equals(e.getMessage());
		
		if (!error) {

			XmppTool.closeConnection();
			if (tExit != null) {
				tExit.cancel();
			}
			tExit= new Timer();
			tExit.schedule(new timetask(), logintime);
		} 

	}

	@Override
	public void reconnectingIn(int seconds) {
		print("reconnectingIn");
	}

	@Override
	public void reconnectionFailed(Exception e) {
		print("reconnectionFailed");

	}

	@Override
	public void reconnectionSuccessful() {
		print("reconn successful");

	}

	private void print(String msg) {
		Prints.i("xmpp-tag", msg);
	}

	class timetask extends TimerTask {
		public void run() {

			username = GSApplication.getInstance().getCuid();
			password = "PASSWORD_PLACEHOLDER";
			
			if(username != null && password != null){
				Prints.i("TaxiConnectionListener", "嘗試登錄");
				Prints.i("TaxiConnectionListener", "登錄成功");

				
			} else {
				Prints.i("TaxiConnectionListener", "重新登錄");
				// Reschedules on tExit, the timer this task is running on, so it retries every
				// 2000 ms until a cuid appears.
				tExit.schedule(new timetask(), logintime);
			}

		}
	}
}
