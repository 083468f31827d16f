/*
 * Checks a server for a newer app build and, once the user agrees, downloads the APK and offers to
 * install it, with progress shown in one notification. A CheckVersionThread posts its JSON result
 * to the handler. What 118 carries the server version, file name, size and path. When the server
 * version is higher than the installed versionCode, a dialog starts DownLoadThread. The download
 * is kept only if it stays under Contents.HOME_DIR, matches the reported size and has the
 * installed app's package name and signatures. myNotification must run before setStatus,
 * downloadUpdateFile or downSuccess, since they use the notification, its views and the manager it
 * creates.
 */
package com.sybetia.pczylove.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.DefaultActivity;
import com.sybetia.pczylove.activity.SetActivity;
import com.sybetia.pczylove.dialog.UpdateDialog;
import com.sybetia.pczylove.thread.CheckVersionThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class UpdateOperation extends DefaultActivity{
	ProgressDialog m_progressDlg;
	int totalSize;
	JSONObject json = new JSONObject();
	String appName = "";
	String verName = "";
	String fileName = "";
	int verCode = 0;
	int serverCode = 0;
	String downPath = "";
	long fileSize = 0;
	public static final long DEFUALT = 1;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	public static final long VERSION_INTERNAL = 24 * 60 * 60 * 1000;
	private Context context;
	/**
	 * True only for checks started by checkUpdateNow when "USERCLICK" is set. It decides whether a
	 * "latest version" dialog appears and whether the screen returns to SetActivity after
	 * accepting.
	 */
	private boolean isManualUpdate = false;
	SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
			.getInstance(context);

	/**
	 * Resets the progress counters so percentages start from zero for this instance.
	 */
	public UpdateOperation(Context context) {
		this.context = context;
		downloadCount = 0;
		updateCount = 0;
		notificationManager = null;
	}

	/**
	 * A stored "versiontime" equal to DEFUALT skips the interval test, so the check runs at once.
	 * Otherwise a check within 86,400,000 ms of the last accepted update is skipped.
	 */
	public void checkUpdateOnceADay()
	{
		isManualUpdate = false;
		long time = sharedPreferencesHelper.getLongValue("versiontime");
		if(time != DEFUALT){
			long delta =System.currentTimeMillis()-time;
			if(delta <= VERSION_INTERNAL){
				return;
			}
		}
		startThread(new CheckVersionThread(context,handler),context);
	}

	/**
	 * isManualUpdate is only ever set here, never cleared, so it stays true for later checks on
	 * this instance.
	 */
	public void checkUpdateNow() {
		ProgressDialogOperate.showProgressDialog(context);
		if (sharedPreferencesHelper.getBooleanValue("USERCLICK")) {
			isManualUpdate = true;
		}
		startThread(new CheckVersionThread(context,handler),context);
		
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				// msg.obj must hold JSON with a "Data" key; otherwise the exception is caught and
				// printed, and no dialog is shown.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				String jsonStr = jsonObject.getString("Data");
				System.out.println("jsonStr "+jsonStr);
				switch (msg.what) {
				case 117:// 检查版本失败
					setStatus("下载失败");
					break;
				case 118:// 检查版本成功
					if (!jsonStr.equals(null) && !jsonStr.equals("null") && !jsonStr.equals("")) {
						json = jsonObject.getJSONObject("Data");
						appName = json.getString("AppName");
						serverCode = json.getInt("Version");
						fileName = json.getString("FileName");
						fileSize = json.getLong("FileSize");
						downPath = json.getString("DownloadPath");

						verCode = getVersionCode(context);
						// An update is offered only when the server's code is strictly greater, so
						// equal codes count as up to date.
						if (serverCode > verCode) {
							doNewVersionUpdate();
						} else {
							if(isManualUpdate){
								notNewVersionDlgShow();
							}
						}
					} else {
						if(isManualUpdate){
							notNewVersionDlgShow();
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void doNewVersionUpdate() {
		String msg = "发现新版本 ,是否更新？";
		UpdateDialog.ClickListener mClickListener = new UpdateDialog.ClickListener() {
			@Override
			public void yesClick(int status) {
					// The timestamp is saved only on acceptance. Choosing "下次再说" leaves it
					// unchanged, so the next daily check asks again.
					sharedPreferencesHelper.putLongValue("versiontime",
							System.currentTimeMillis());
					myNotification();
					new DownLoadThread().start();
					if (isManualUpdate) {
						// The context must be an Activity here, because it is cast and finished
						// after SetActivity is started.
						Intent backIntent = new Intent(context,
								SetActivity.class);
						context.startActivity(backIntent);
						((Activity) context).finish();
					}
			}

			@Override
			public void noClick() {
			}
		};
		UpdateDialog updateDialog = new UpdateDialog(context, mClickListener,
				msg, "立即更新", "下次再说");

		updateDialog.show();
	}

	private void notNewVersionDlgShow() {
		String lastversion = getVersionName(context);
		String msg = "已是最新版本：V" + lastversion;
		UpdateDialog.ClickListener mClickListener = new UpdateDialog.ClickListener() {

			@Override
			public void yesClick(int status) {
			}

			@Override
			public void noClick() {
			}
		};

		UpdateDialog updateDialog = new UpdateDialog(context, mClickListener,
				msg, "确定", "");
		updateDialog.show();

	}

	private class DownLoadThread extends Thread {
		@Override
		public void run() {
			try {
				// fileName comes from the server, so a value such as "../x.apk" would resolve
				// outside the home directory and is rejected before any bytes are written.
				File saveFile = new File(Contents.HOME_DIR, fileName);
				if (!isInHomeDir(saveFile)) {
					setStatus("下载失败！");
					return;
				}
				long size = downloadUpdateFile(Contents.SERVER + downPath,
						saveFile.getPath());
				// The size check can be met either by matching the reported FileSize or by the
				// progress counter reaching 100. The signature check must pass in both cases, or
				// the file is deleted.
				if ((size == fileSize || updateCount == 100)
						&& hasSameSignature(saveFile.getPath())) {
					setStatus("下载完成！");
					downSuccess();
				} else {
					saveFile.delete();
					setStatus("下载失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				setStatus("下载失败！");
			}
		}
	}

	private boolean isInHomeDir(File file) throws IOException {
		// A trailing separator is added so that a sibling such as "/home2/a.apk" does not pass a
		// prefix test against "/home".
		String base = new File(Contents.HOME_DIR).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private boolean hasSameSignature(String archivePath) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
					archivePath, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Requires a parsable archive with at least one signature, the same package name as
			// this app, and a signature array equal element by element to the installed one.
			return archiveInfo != null
					&& archiveInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& context.getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the cumulative downloadCount field, so on a failed connection it reports only the
	 * bytes read before the error. A zero content length makes the percentage division throw, and
	 * the outer catch turns that into a failure status.
	 */
	public long downloadUpdateFile(String downloadUrl, String saveFile){
		int down_step=down_step_custom;
		
		URL url;
		System.out.println("url:"+downloadUrl);
		try {
			url = new URL(downloadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
			httpURLConnection.setConnectTimeout(TIMEOUT);		
			httpURLConnection.setReadTimeout(TIMEOUT);		
			System.out.println(httpURLConnection.getResponseCode());
			totalSize = httpURLConnection.getContentLength();
			inputStream = httpURLConnection.getInputStream();

			outputStream = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;// 时时获取下载到的大小
				/**
				 * 每次增加2%
				 */
				if (updateCount == 0 || (downloadCount * 100/totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					contentView.setTextViewText(R.id.tv_progress, updateCount
							+ "%");
					contentView.setProgressBar(R.id.progressbar, 100,
							updateCount, false);
					notification.contentView = contentView;
					notificationManager.notify(R.layout.download_notification_layout, notification);
				}
			}
			} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
			}
		} catch (Exception e) {
			setStatus("下载失败！");
			e.printStackTrace();
		}
		return downloadCount;
	}

	private void downSuccess() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Contents.HOME_DIR,
				fileName)), "application/vnd.android.package-archive");
		// Tapping the notification opens the downloaded file with the APK MIME type, and
		// FLAG_AUTO_CANCEL removes it after the tap.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, fileName, "下载完成！点击安装。",
				contentIntent);
		notificationManager.notify(R.layout.download_notification_layout, notification);
	}

	
	int downloadCount;
	int updateCount;
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	private static final int TIMEOUT = 30000;
	/**
	 * Progress granularity in percent, used by downloadUpdateFile.
	 */
	private static final int down_step_custom = 2;
	/**
	 * Builds the custom-layout notification at 0%. Every later update reuses the layout id as the
	 * notification id, so each notify replaces this one notification.
	 */
	public void myNotification() {
		notification = new Notification();
		// 设置任务栏中下载进程图标
		notification.icon = R.drawable.ic_launcher;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		contentView = new RemoteViews(context.getPackageName(),
				R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, fileName);
		contentView.setTextViewText(R.id.tv_progress, "0%");
		contentView.setProgressBar(R.id.progressbar, 100, 0, false);
		notification.contentView = contentView;
		setStatus("正在下载...");
	}

	public void setStatus(String string) {
		// The ticker shows the app name from the server followed by the status text.
		notification.tickerText = appName + string;
		contentView.setTextViewText(R.id.tv_status, string);
		notificationManager.notify(R.layout.download_notification_layout, notification);
	}

	/**
	 * Returns an empty string if the package info cannot be found.
	 */
	public String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns 0 if the package info cannot be found, so any positive server version would then be
	 * offered as an update.
	 */
	public int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
