/*
 * Account flows under Robolectric against the test backend: third-party sign-in and phone binding,
 * registration, both profile steps, the terms page, password reset and change, and the signed-out
 * notice. Each test makes its own member on a fresh 139001 phone number, and session keeps that
 * member's login in the preferences, so tests do not share accounts. Screens are built from the
 * intents the screen before them started, fields are filled with setText and buttons are pressed
 * with tap. Results are checked on screen and by posting straight to the backend, for example
 * logging in with the new password and reading its ResultCode.
 */
package com.sybetia.pczylove.account;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.nextStarted;
import static com.sybetia.pczylove.TestServers.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AddUserInfoActivity;
import com.sybetia.pczylove.activity.AddUserTwoActivity;
import com.sybetia.pczylove.activity.BindNumberActivity;
import com.sybetia.pczylove.activity.FindPassWordActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.LoginActivity;
import com.sybetia.pczylove.activity.RegisterActivity;
import com.sybetia.pczylove.activity.RuleActivity;
import com.sybetia.pczylove.activity.SetActivity;
import com.sybetia.pczylove.activity.UpdatePassActivity;
import com.sybetia.pczylove.thread.RuleThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Third-party login, phone binding, registration, basic profile, terms, passwords, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Counter behind phone(); the profile tests also put it in the nickname, so there it equals
	 * the suffix of the phone number taken last. Being static, it keeps counting across tests of
	 * one run.
	 */
	private static int count;

	@Before
	public void setUp() {
		// Starts the shared backend on first use; the tests below post to it directly.
		TestServers.backend();
	}

	/** QQ, WeChat and Weibo each sign in through the stand-in; a new account is sent on to bind a phone. */
	@Test
	public void thirdPartyLoginAsksNewAccountToBindPhone() {
		// The three arrays line up by index: the icon to tap, the platform name, and the
		// bind-status flag that platform's sign-in must set.
		int[] icons = { R.id.image_login_qq, R.id.image_login_wx, R.id.image_login_sina };
		String[] platforms = { QQ.NAME, Wechat.NAME, SinaWeibo.NAME };
		String[] bound = { "IfBindQQ", "IfBindWeixin", "IfBindWeibo" };
		for (int i = 0; i < icons.length; i++) {
			// The platform id is the loop index as text: 0 for QQ, 1 for WeChat, 2 for Weibo;
			// bindPhoneFinishesThirdPartySignUp frees QQ with the same 0.
			freeAccount(platforms[i], String.valueOf(i));
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			tap(login.findViewById(icons[i]));
			// Waits for the sign-in reply to be handled before the toast and intent are read.
			Intent next = nextStarted(login);
			assertEquals(login.getString(R.string.auth_complete), ShadowToast.getTextOfLatestToast());
			assertEquals(BindNumberActivity.class.getName(), next.getComponent().getClassName());
			// The default is true, so the check fails unless the extra is present and false.
			assertFalse(next.getBooleanExtra("isModify", true));
			assertTrue(login.isFinishing());
			// Asks the backend for the bind status with the session the sign-in saved, proving the
			// newly made member holds this platform.
			JsonObject status = TestServers.post("api/Person/GetBindStatus?", "CookCode",
					prefs().getStringValue("CookCode"), "CusID", prefs().getStringValue("CusID")).getAsJsonObject("Data");
			assertTrue(status.get(bound[i]).getAsBoolean());
		}
	}

	/** After a QQ sign-in the new account binds a phone with an SMS code and a password. */
	@Test
	public void bindPhoneFinishesThirdPartySignUp() {
		freeAccount(QQ.NAME, "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login.findViewById(R.id.image_login_qq));
		BindNumberActivity bind = Robolectric.buildActivity(BindNumberActivity.class, nextStarted(login)).setup().get();
		// Binding after a first sign-in labels its button as a next step rather than a finish.
		assertEquals("下一步", bind.btn_two.getText().toString());
		String phone = phone();
		// A seven-digit number is refused with the toast asking for a correct phone number.
		type(bind, R.id.et_bind_username, "1390011");
		tap(bind.findViewById(R.id.bt_bind_getCode));
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_bind_username, phone);
		// requestCode waits for the code-sent toast and then stops the countdown timer.
		requestCode(bind, R.id.bt_bind_getCode);
		// lastSmsCode reads the code the backend recorded for that phone.
		type(bind, R.id.et_bind_verify, TestServers.backend().lastSmsCode(phone));
		// Five characters are too short; the toast asks for at least six.
		type(bind, R.id.et_bind_setting_pwd, "12345");
		tap(bind.btn_two);
		assertEquals("密码长度6位以上", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_bind_setting_pwd, "secret1");
		tap(bind.btn_two);
		assertEquals(AddUserInfoActivity.class.getName(), nextStarted(bind).getComponent().getClassName());
		assertEquals(phone, prefs().getStringValue("Mobile"));
		// ResultCode 1000 is what the login answers for the right password in these tests; the
		// reset test below gets 1001 for an old one.
		assertEquals(1000, login(phone, "secret1"));
	}

	/** Register with phone, SMS code and password, then step one of the profile opens. */
	@Test
	public void registerWithPhoneCodeAndPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register button is found by its text, as it has no id.
		click(login, "注册");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
		String phone = phone();
		type(reg, R.id.et_bind_username, phone);
		requestCode(reg, R.id.bt_bind_getCode);
		type(reg, R.id.et_bind_setting_pwd, "secret1");
		// Sent before the code is typed, so the screen asks for the code.
		tap(reg.btn_two);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_bind_verify, TestServers.backend().lastSmsCode(phone));
		tap(reg.btn_two);
		assertEquals(AddUserInfoActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, login(phone, "secret1"));
	}

	/** Step one (nickname, sex, birth date, education) is checked and handed to step two. */
	@Test
	public void basicProfileStepOne() throws Exception {
		// A fresh member is logged in; nothing of step one is saved yet.
		session(phone(), "secret1");
		AddUserInfoActivity one = Robolectric.buildActivity(AddUserInfoActivity.class).setup().get();
		// The empty form is refused with the fill-in-everything toast.
		tap(one.btn_two);
		assertEquals("请完整的填写信息", ShadowToast.getTextOfLatestToast());
		// count here is the suffix of the phone just taken, so each run makes a nickname of its
		// own.
		String nick = "林" + count;
		type(one, R.id.et_nickname, nick);
		tap(one.findViewById(R.id.radioMale));
		// Each row opens a picker dialog; confirming it unchanged keeps the row it opened on,
		// which for education is the one asserted below.
		tap(one.findViewById(R.id.ll_birthdate));
		confirmLatestDialog();
		tap(one.findViewById(R.id.ll_educationa));
		confirmLatestDialog();
		assertEquals("本科", ((TextView) one.findViewById(R.id.tv_educationa)).getText().toString());
		tap(one.btn_two);
		Intent next = nextStarted(one);
		assertEquals(AddUserTwoActivity.class.getName(), next.getComponent().getClassName());
		JSONObject json = new JSONObject(next.getStringExtra("json"));
		assertEquals(nick, json.getString("NickName"));
		// Gender goes on as its text and education as the code 4.
		assertEquals("男", json.getString("Gender"));
		assertEquals("4", json.getString("Edu"));
		// The birth date is whatever the date picker opened on, so it is compared with the shown
		// text rather than a fixed date.
		assertEquals(((TextView) one.findViewById(R.id.tv_birthdate)).getText().toString(), json.getString("BirthDay"));
	}

	/** Step two (hometown, height, education, income, marriage) saves the profile and opens the home screen. */
	@Test
	public void basicProfileStepTwoOpensHome() {
		String phone = phone();
		JsonObject data = session(phone, "secret1");
		// Step one stays open behind step two, so the check below can see step two finish it as
		// well.
		Activity one = stepOne();
		// Built from stepTwoIntent rather than from step one's own intent, which carries a
		// nickname with a colon.
		AddUserTwoActivity two = Robolectric.buildActivity(AddUserTwoActivity.class, stepTwoIntent()).setup().get();
		tap(two.btn_two);
		assertEquals("请完整的填写信息", ShadowToast.getTextOfLatestToast());
		// Confirming each picker unchanged fills every row with its starting value.
		for (int row : new int[] { R.id.ll_hometown, R.id.ll_height, R.id.ll_education, R.id.ll_salary, R.id.ll_marital }) {
			tap(two.findViewById(row));
			confirmLatestDialog();
		}
		assertEquals("170cm", ((TextView) two.findViewById(R.id.tv_height)).getText().toString());
		tap(two.btn_two);
		assertEquals(HomeActivity.class.getName(), nextStarted(two).getComponent().getClassName());
		// Besides home, step two starts a service whose type extra is 4.
		assertEquals(4, shadowOf(two).getNextStartedService().getIntExtra("type", 0));
		assertTrue(two.isFinishing());
		assertTrue(one.isFinishing());
		assertEquals(id(data), prefs().getStringValue("CusID"));
		// Reads the saved profile back from the backend with the member's own session.
		JsonObject saved = TestServers.as(data, "api/Person/PersonalAll?").getAsJsonObject("Data");
		assertEquals("170", saved.get("High").getAsString());
		assertEquals("1", saved.get("Married").getAsString());
		assertEquals("林 " + count, saved.get("NickName").getAsString()); // the backend keeps a colon as a space
	}

	/** The terms link of step two opens the terms page, which loads the backend's H5 page. */
	@Test
	public void userTermsPage() throws Exception {
		session(phone(), "secret1");
		stepOne();
		AddUserTwoActivity two = Robolectric.buildActivity(AddUserTwoActivity.class, stepTwoIntent()).setup().get();
		// The terms link starts RuleActivity; its intent is built into the screen.
		tap(two.findViewById(R.id.tv_rule));
		RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, nextStarted(two)).setup().get();
		WebView web = rule.findViewById(R.id.wb_details_article);
		String url = Contents.BASE_URL + "H5/userpolicy";
		// The page is loaded as soon as the screen is set up, before the thread's reply.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// RuleThread's reply (what 53) loads the page again; "暂没有内容！" would say the terms were empty
		TestServers.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof RuleThread));
		TestServers.waitFor(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Fetches the same URL straight from the backend to confirm the terms text is in it.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
		}
	}

	/** A forgotten password is reset with an SMS code from the login screen. */
	@Test
	public void resetForgottenPasswordBySmsCode() {
		String phone = phone();
		// Registered directly on the backend and not logged in, as someone who has forgotten the
		// password.
		TestServers.register(phone, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The forgotten-password link has no id, so it is found by its text.
		click(login, "忘记密码");
		FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class, nextStarted(login)).setup().get();
		assertEquals("忘记密码", find.tv_title.getText().toString());
		type(find, R.id.phone, phone);
		requestCode(find, R.id.btn_find);
		type(find, R.id.code, TestServers.backend().lastSmsCode(phone));
		// A four-character password is refused for its length.
		type(find, R.id.password, "1234");
		tap(find.btn_two);
		assertEquals("密码长度不正确", ShadowToast.getTextOfLatestToast());
		type(find, R.id.password, "secret2");
		tap(find.btn_two);
		// The screen finishes once the reset is accepted; the toast is read after that.
		TestServers.waitFor(find::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The new password logs in, and the old one now gets 1001.
		assertEquals(1000, login(phone, "secret2"));
		assertEquals(1001, login(phone, "secret1"));
	}

	/** Asking for the code again while the countdown runs starts it again at 59 seconds. */
	@Test
	public void askingForTheCodeAgainRestartsTheCountdown() {
		String phone = phone();
		TestServers.register(phone, "secret1");
		// Built directly with flag findPass instead of through the login screen.
		FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class,
				new Intent().putExtra("flag", "findPass")).setup().get();
		type(find, R.id.phone, phone);
		tap(find.findViewById(R.id.btn_find));
		// Seeing 58 proves the countdown has ticked at least once, so seeing 59 after the second
		// tap can only come from a restart.
		TestServers.waitFor(() -> TestServers.text(find, R.id.btn_find).equals("58秒"));
		tap(find.findViewById(R.id.btn_find));
		TestServers.waitFor(() -> TestServers.text(find, R.id.btn_find).equals("59秒"));
		// Cancels the Timer so no tick reaches the next test's screen.
		TestServers.stopCountdown(find);
	}

	/** The login screen's host starts it with reStart; the notice's 确定 signs the account out. */
	@Test
	public void loggedInElsewhereNoticeSignsOut() {
		session(phone(), "secret1");
		// QQ is signed in with no listener so it holds a user id, which signing out must clear.
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(null);
		qq.showUser(null);
		// reStart true makes LoginActivity show the notice dialog as soon as it is set up.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("reStart", true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号在异地登录", ((TextView) dialog.findViewById(R.id.tv_dilog_content)).getText().toString());
		// The notice offers only the positive button.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
		tap(dialog.findViewById(R.id.btn_positive));
		assertFalse(dialog.isShowing());
		// Signing out empties CookCode and CusID, clears QQ's stored user id, starts a service
		// with type 10 and stops the OpenfireService action.
		assertEquals("", prefs().getStringValue("CookCode"));
		assertEquals("", prefs().getStringValue("CusID"));
		assertNull(qq.getDb().getUserId());
		assertEquals(10, shadowOf(login).getNextStartedService().getIntExtra("type", 0));
		assertEquals("com.sybetia.pczylove.service.OpenfireService", shadowOf(login).getNextStoppedService().getAction());
	}

	/** Settings' change-password row sends the code to the bound phone and sets the new password. */
	@Test
	public void changePasswordWithSmsCodeFromSettings() {
		String phone = phone();
		session(phone, "secret1");
		// The settings screen comes from SettingsJobsTest, built with the session stored just
		// above.
		SetActivity set = SettingsJobsTest.settings();
		tap(set.findViewById(R.id.ll_updatepass));
		FindPassWordActivity find = Robolectric.buildActivity(FindPassWordActivity.class, nextStarted(set)).setup().get();
		assertEquals("修改密码", find.tv_title.getText().toString());
		EditText shown = find.findViewById(R.id.phone);
		// The bound phone is shown masked, e.g. 13900100007 shows as 139****0007: the first three
		// digits, four stars, then the last four.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), shown.getText().toString());
		// The field cannot take focus, so the number cannot be edited here.
		assertFalse(shown.isFocusable());
		// No phone is typed; the code goes to the bound one.
		requestCode(find, R.id.btn_find);
		type(find, R.id.password, "secret2");
		tap(find.btn_two);
		// Without the code the screen asks for complete information.
		assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
		type(find, R.id.code, TestServers.backend().lastSmsCode(phone));
		tap(find.btn_two);
		TestServers.waitFor(find::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, login(phone, "secret2"));
	}

	/** The change-password screen (started directly: nothing opens it) checks the old password login stored. */
	@Test
	public void changePasswordWithOldPassword() {
		String phone = phone();
		session(phone, "secret1");
		UpdatePassActivity update = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		// session stored secret1 as Password in the preferences, which is the old password this
		// screen compares with.
		type(update, R.id.old_pass, "secret1");
		type(update, R.id.password, "secret2");
		type(update, R.id.et_two_password, "secret3");
		click(update, "确定");
		// A confirmation that differs from the new password is refused.
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(update, R.id.et_two_password, "secret2");
		click(update, "确定");
		TestServers.waitFor(update::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// The new password is written back into the preferences.
		assertEquals("secret2", prefs().getStringValue("Password"));
		assertEquals(1000, login(phone, "secret2"));
	}

	// ---------------------------------------------------------------------------------------------

	private static String phone() {
		// The prefix 139001 and a five-digit counter keep these apart from TestServers.phone's
		// 139099 numbers; e.g. the third call gives 13900100003.
		return String.format("139001%05d", ++count);
	}

	private static SharedPreferencesHelper prefs() {
		return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Registers the member and keeps the session as LoginActivity does after a login. */
	static JsonObject session(String mobile, String password) {
		// Password is stored before registering because UpdatePassActivity reads it for the
		// old-password check; the registration data is then kept as the login session.
		prefs().putStringValue("Password", password);
		return TestServers.logIn(TestServers.register(mobile, password));
	}

	/** Step one of the profile, open behind step two (male, so the height picker starts at 170cm). */
	private static Activity stepOne() {
		AddUserInfoActivity one = Robolectric.buildActivity(AddUserInfoActivity.class).setup().get();
		// Choosing male is the only step taken; step one is not submitted.
		tap(one.findViewById(R.id.radioMale));
		return one;
	}

	/** What step one hands to step two. */
	private static Intent stepTwoIntent() {
		// The nickname carries a colon and the current count, e.g. 林:5, which the step-two check
		// expects back with the colon turned into a space.
		return new Intent(RuntimeEnvironment.getApplication(), AddUserTwoActivity.class).putExtra("json",
				"{\"Gender\":\"男\",\"NickName\":\"林:" + count + "\",\"BirthDay\":\"1990-05-01\",\"Edu\":\"4\"}");
	}

	private static int login(String mobile, String password) {
		// Logs in straight on the backend and returns only the ResultCode.
		return TestServers.post("api/Person/UserLogin2?", "loginName", mobile, "Password", password)
				.get("ResultCode").getAsInt();
	}

	/**
	 * The stand-in signs every device in as one account per platform: whoever holds it on the backend (a member
	 * of another test) moves to another account first, so the sign-in makes a new member.
	 */
	private static void freeAccount(String name, String platformId) {
		// showUser with no listener gives the platform the user id it signs every device in with;
		// that token is logged in on the backend to find whoever holds it.
		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(null);
		platform.showUser(null);
		JsonObject holder = TestServers.post("api/Person/LoginByOtherPlatformNew2?", "accountName", name,
				"platformId", platformId, "token", platform.getDb().getUserId()).getAsJsonObject("Data");
		// Binding the holder to a fresh token frees the platform's id, so the next sign-in with it
		// makes a new member; it uses up one number from the phone counter.
		TestServers.post("api/Person/BindAccount?", "CookCode", cook(holder), "platformId", platformId, "token",
				"moved" + phone());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Asks for an SMS code and waits for the backend's answer. */
	static void requestCode(Activity activity, int button) {
		// Taps the button, waits for the toast saying the code was sent, then stops the countdown
		// so its Timer does not outlive the test.
		tap(activity.findViewById(button));
		TestServers.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		TestServers.stopCountdown(activity);
	}

	private static void confirmLatestDialog() {
		// Confirms the newest dialog with its two_btn button, keeping the picker's current row.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.two_btn));
	}

	/** Clicks the view that shows the text (buttons wired by the layout's onClick have no id). */
	private static void click(Activity activity, String text) {
		// Searches the whole window from the decor view, depth first, and fails with the text as
		// the message if nothing shows it.
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue(text, view != null);
		tap(view);
	}

	private static View find(View view, String text) {
		// contentEquals compares against any CharSequence, so styled text matches too.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when neither this view nor any child shows the text.
		return null;
	}
}
