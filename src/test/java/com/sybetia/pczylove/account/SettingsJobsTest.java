/*
 * Drives the settings screen, the screens its rows open, the update prompt, feedback and logout in
 * Robolectric, against the backend that TestServers.backend() readies before each test. Each test
 * logs a member in with session(), then reaches its screen by tapping through HomeActivity's "我"
 * tab (myTab, settings, open). It checks the shown texts, the toasts, SharedPreferences and the
 * backend's own answers through post. Replies come in on other threads, so every check on them
 * polls with waitFor.
 */
package com.sybetia.pczylove.account;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.next;
import static com.sybetia.pczylove.TestServers.post;
import static com.sybetia.pczylove.TestServers.tap;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static com.sybetia.pczylove.account.AccountJobsTest.requestCode;
import static com.sybetia.pczylove.account.AccountJobsTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AboutUsActivity;
import com.sybetia.pczylove.activity.AccountBindingActivity;
import com.sybetia.pczylove.activity.BindNumberActivity;
import com.sybetia.pczylove.activity.CheckUpdateActivity;
import com.sybetia.pczylove.activity.FeedBackActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.LoginActivity;
import com.sybetia.pczylove.activity.SetActivity;
import com.sybetia.pczylove.dialog.UpdateDialog;
import com.sybetia.pczylove.thread.GetBindStatusThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what it opens, the daily update prompt, feedback. Phones 139002nnnnn. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private SharedPreferencesHelper prefs;

	@Before
	public void setUp() {
		TestServers.backend();
		// Reads the same store the app writes, so tests can check what a screen saved, such as
		// Mobile, CookCode, CusID and versiontime.
		prefs = SharedPreferencesHelper.getInstance(GSApplication.getInstance());
	}

	/** The home screen with its "我" tab open, as a member sees it after login. */
	static HomeActivity myTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tap(home.findViewById(R.id.rl_user));
		return home;
	}

	/** The settings screen, reached through the "我" tab's 设置 row. */
	static SetActivity settings() {
		HomeActivity home = myTab();
		tap(home.findViewById(R.id.rl_accountsetup));
		// The screen is built from the intent the home screen started, so it gets the same extras
		// a real launch would.
		return Robolectric.buildActivity(SetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Taps a row of the settings screen and starts the screen it opens. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		SetActivity set = settings();
		tap(set.findViewById(row));
		return next(set, screen);
	}

	/**
	 * Polled through waitFor; dialogs already dismissed fail isShowing and are skipped, so a
	 * prompt from an earlier step is never returned.
	 */
	private static UpdateDialog updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof UpdateDialog && d.isShowing()) {
				return (UpdateDialog) d;
			}
		}
		return null;
	}

	@Test
	public void bindAndUnbindThirdPartyAccounts() {
		JsonObject me = session("13900200001", "secret1");
		// The member's CusID and CookCode, for calls made straight to the backend without the
		// screens.
		String cus = id(me), cook = cook(me);
		// With platformId 1 bound before the screen opens, the wx row must start in its bound
		// state.
		post("api/Person/BindAccount?", "CookCode", cook, "CusID", cus, "platformId", "1", "token", "wx13900200001");
		// the stand-in signs every device in as one QQ account: a member of another test may hold it, so that
		// member moves to another QQ account first
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// Signing the QQ platform in fills getDb() with the user id that the screen's QQ bind will
		// send.
		qq.setPlatformActionListener(null);
		qq.showUser(null);
		// A login by that QQ id returns whichever member holds it now; rebinding that member to
		// another token frees the id for this test's member.
		JsonObject holder = post("api/Person/LoginByOtherPlatformNew2?", "accountName", "qq", "platformId", "0",
				"token", qq.getDb().getUserId()).getAsJsonObject("Data");
		post("api/Person/BindAccount?", "CookCode", cook(holder), "CusID", id(holder), "platformId", "0", "token",
				"moved13900200001");

		AccountBindingActivity binding = open(R.id.ll_bind_account, AccountBindingActivity.class);
		// The bind status loads on another thread, so the row only changes once the reply is in.
		waitFor(() -> text(binding, R.id.tv_bind_wx).equals("解绑"));
		assertEquals("绑定", text(binding, R.id.tv_bind_qq));
		assertEquals("绑定", text(binding, R.id.tv_bind_sina));
		// The number is masked to its first three and last four digits: 13900200001 shows as
		// 139****0001.
		assertEquals("139****0001", text(binding, R.id.tv_bind_tel_content));

		tap(binding.findViewById(R.id.tv_bind_qq));
		waitFor(() -> text(binding, R.id.tv_bind_qq).equals("解绑"));
		tap(binding.findViewById(R.id.tv_bind_wx));
		waitFor(() -> text(binding, R.id.tv_bind_wx).equals("绑定"));
		// Reading the status from the backend proves the taps reached it, not only that the labels
		// changed.
		JsonObject status = post("api/Person/GetBindStatus?", "CusID", cus, "CookCode", cook).getAsJsonObject("Data");
		assertTrue(status.get("IfBindQQ").getAsBoolean());
		assertFalse(status.get("IfBindWeixin").getAsBoolean());
		assertFalse(status.get("IfBindWeibo").getAsBoolean());
	}

	@Test
	public void changeTheBoundPhone() {
		session("13900200002", "secret1");
		AccountBindingActivity binding = open(R.id.ll_bind_account, AccountBindingActivity.class);
		// the rows take taps once the bind status is in (the loading dialog is shared: another reply may close it)
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof GetBindStatusThread));
		waitFor(() -> true);
		tap(binding.findViewById(R.id.tv_bind_tel));
		// The tel row starts its screen for a result; the intent is kept so the result can be
		// handed back to the same request later.
		Intent modify = shadowOf(binding).getNextStartedActivityForResult().intent;
		BindNumberActivity bind = Robolectric.buildActivity(BindNumberActivity.class, modify).setup().get();
		assertEquals(bind.getString(R.string.modify_tel_no), text(bind, R.id.tv_title));
		// In modify mode the password block is hidden, so only the phone number and the code are
		// asked for.
		assertEquals(View.INVISIBLE, bind.findViewById(R.id.ll_password).getVisibility());

		EditText phone = bind.findViewById(R.id.et_bind_username);
		// Ten digits are rejected on the spot with a toast, before any request is made.
		phone.setText("1290020009");
		tap(bind.findViewById(R.id.btn_two));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13900200092");
		requestCode(bind, R.id.bt_bind_getCode);
		((EditText) bind.findViewById(R.id.et_bind_verify)).setText(TestServers.backend().lastSmsCode("13900200092"));
		tap(bind.findViewById(R.id.btn_two));
		// The screen only finishes after the backend accepts the change.
		waitFor(bind::isFinishing);

		// Robolectric does not deliver results by itself, so the finished screen's result is fed
		// back by hand; this is what makes the binding screen show the toast, update the row and
		// save Mobile.
		shadowOf(binding).receiveResult(modify, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("修改绑定手机号成功", ShadowToast.getTextOfLatestToast());
		assertEquals("139****0092", text(binding, R.id.tv_bind_tel_content));
		assertEquals("13900200092", prefs.getStringValue("Mobile"));
		assertEquals(1000, post("api/Person/UserLogin2?", "loginName", "13900200092", "Password", "secret1")
				.get("ResultCode").getAsInt());
	}

	@Test
	public void notificationSwitchesFlipWithTheirRows() {
		session("13900200016", "secret1");
		SetActivity set = settings();
		CheckBox news = set.findViewById(R.id.cb_news), shake = set.findViewById(R.id.cb_shake);
		// a tap on the box, then on its row, turns it on and off again
		tap(news);
		assertTrue(news.isChecked());
		tap(set.findViewById(R.id.ll_news));
		assertFalse(news.isChecked());
		tap(set.findViewById(R.id.ll_news));
		tap(set.findViewById(R.id.ll_shake));
		tap(shake);
		assertTrue(news.isChecked());
		assertFalse(shake.isChecked());

		// A fresh settings screen reads the saved states back, which shows the switches persisted;
		// voice was never touched and stays off.
		SetActivity again = settings();
		assertTrue(((CheckBox) again.findViewById(R.id.cb_news)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_shake)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_voice)).isChecked());
	}

	@Test
	public void clearTheImageCache() throws Exception {
		File images = new File(Contents.imagepath);
		images.mkdirs();
		// Two files put in the cache directory, so an empty listing afterwards proves the clear
		// removed them.
		assertTrue(new File(images, "1.jpg").createNewFile());
		assertTrue(new File(images, "2.jpg").createNewFile());
		session("13900200017", "secret1");
		tap(settings().findViewById(R.id.ll_clear));
		// The clear reports through a toast that is not immediate, so it is polled.
		waitFor(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, images.list().length);
	}

	@Test
	public void checkForAnUpdateByHand() {
		session("13900200018", "secret1");
		CheckUpdateActivity check = open(R.id.ll_check_update, CheckUpdateActivity.class);
		// The label is the tv_version string with the version name "1.0" appended.
		assertEquals(check.getString(R.string.tv_version) + "1.0", text(check, R.id.tv_version));
		tap(check.findViewById(R.id.btn_check));
		waitFor(() -> updateDialog() != null);
		assertEquals("已是最新版本：V1.0", text(updateDialog(), R.id.tv_dilog_content));
		// With no newer version the dialog offers just the one button; the negative one is gone.
		assertEquals(View.GONE, updateDialog().findViewById(R.id.btn_negative).getVisibility());
	}

	@Test
	public void homeOffersANewerVersion() {
		session("13900200019", "secret1");
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		// A versionCode of 0 makes the installed app older than the backend's, so HomeActivity
		// offers an update when it starts.
		installed.versionCode = 0;
		Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> updateDialog() != null);
		UpdateDialog offer = updateDialog();
		assertEquals("发现新版本 ,是否更新？", text(offer, R.id.tv_dilog_content));
		assertEquals("立即更新", text(offer, R.id.btn_positive));
		tap(offer.findViewById(R.id.btn_negative));
		assertFalse(offer.isShowing());
		// Declining the offer leaves versiontime reading 0.
		assertEquals(0, prefs.getLongValue("versiontime"));
	}

	@Test
	public void readAboutUs() {
		session("13900200020", "secret1");
		AboutUsActivity about = open(R.id.ll_about, AboutUsActivity.class);
		assertEquals(about.getString(R.string.about_us), text(about, R.id.tv_title));
		tap(about.findViewById(R.id.btn_one));
		// btn_one here finishes the screen.
		assertTrue(about.isFinishing());
	}

	@Test
	public void logOutClearsTheSession() {
		session("13900200021", "secret1");
		// QQ is signed in first, so the check below can show that logging out signs it out.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(null);
		qq.showUser(null);
		SetActivity set = settings();
		tap(set.findViewById(R.id.rl_menu_logoff));
		// Logging off asks for confirmation first; only the positive button logs out.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("退出", text(confirm, R.id.btn_positive));
		tap(confirm.findViewById(R.id.btn_positive));

		assertEquals(LoginActivity.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
		// Both session keys read back as empty strings once logged out.
		assertEquals("", prefs.getStringValue("CookCode"));
		assertEquals("", prefs.getStringValue("CusID"));
		assertNull(ShareSDK.getPlatform(QQ.NAME).getDb().getUserId());
	}

	@Test
	public void sendFeedback() {
		session("13900200022", "secret1");
		HomeActivity home = myTab();
		tap(home.findViewById(R.id.rl_feedback));
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// An empty text is refused with a toast and sends nothing.
		tap(feedback.findViewById(R.id.tv_commit));
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.edit)).append("希望多办户外活动");
		// The counter shows the typed length against the 200 limit; the text has 8 characters.
		assertEquals("8/200", text(feedback, R.id.tv_number));
		tap(feedback.findViewById(R.id.tv_commit));
		waitFor(() -> "提交成功，谢谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// The screen closes only after the backend accepts the feedback.
		assertTrue(feedback.isFinishing());
	}
}
