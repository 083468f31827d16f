/*
 * Launch and login flows under Robolectric against the test backend. MainActivity is built with
 * different saved preferences: none for a first launch, which shows the guide pager, or a stored
 * CusID and CookCode from savedSession, which the screen checks before choosing home, profile step
 * one or login. member registers a new phone number on each call, optionally with profile step 1
 * saved, and the login tests type that account into LoginActivity. Most checks read the intent the
 * screen started, using nextStarted wherever a backend reply has to come first.
 */
package com.sybetia.pczylove;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.activity.AddUserInfoActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.LoginActivity;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The first launch shows the guide pages; the last one opens the login screen. A later launch checks the
 * saved session. Login with account and password.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		// Starts the shared backend on first use so every test below can register members on it.
		TestServers.backend();
	}

	/** A member registered on the backend (another phone number per call, password secret1), profile step 1 saved if asked. */
	static JsonObject member(boolean basicSaved) {
		// Both branches end up registered with password secret1: the profile branch through
		// TestServers.member, the other by passing it to register.
		String mobile = TestServers.phone();
		// The nickname is the prefix plus the phone number from index 6, e.g. 13909900001 gives
		// the prefix followed by 00001, so each member's nickname differs.
		return basicSaved ? TestServers.member(mobile, "NickName", "小林" + mobile.substring(6), "Gender", "1", "BirthDay",
				"1990-05-01") : TestServers.register(mobile, "secret1");
	}

	/** What MainActivity finds after an earlier launch that logged in. */
	static void savedSession(String cusId, String cookCode) {
		// Writes the keys MainActivity reads: isFrist set to true marks an earlier launch, unlike
		// the first-launch test, which leaves the preferences empty; CusID and CookCode are the
		// session to check.
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		prefs.putBooleanValue("isFrist", true);
		prefs.putStringValue("CusID", cusId);
		prefs.putStringValue("CookCode", cookCode);
	}

	@Test
	public void firstLaunchShowsGuideThenLogin() {
		// No preferences are written here, so the screen sees a first launch.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pages = main.findViewById(R.id.guidePages);
		// The adapter may be set only after setup, so the looper runs until it is.
		TestServers.waitFor(() -> pages.getAdapter() != null);
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(3, pages.getAdapter().getCount());
		// Jumps to the third and last page without animation; the next wait gives the looper a
		// pass to lay it out.
		pages.setCurrentItem(2, false);
		TestServers.waitFor(() -> true);
		View last = null;
		// The pager's children are the pages laid out around the current one; the child with a
		// click listener is taken as the control to tap, and tap fails if none was found.
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).hasOnClickListeners()) {
				last = pages.getChildAt(i);
			}
		}
		TestServers.tap(last);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedSessionOpensHome() {
		// A member with profile step 1 saved, so the session check can lead to home.
		JsonObject me = member(true);
		savedSession(id(me), cook(me));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With a saved session the welcome image shows first.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivWelcome).getVisibility());
		// Lets the session check's request thread end and its reply be handled before the clock is
		// moved.
		TestServers.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the welcome shows 3 seconds
		// Home starts only once the 3 seconds have passed.
		assertEquals(HomeActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingTheWelcomeOfASavedSessionOpensNoHome() {
		JsonObject me = member(true);
		savedSession(id(me), cook(me));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestServers.settle();
		// Leaving during the welcome and tearing the screen down; moving the clock past the 3
		// seconds afterwards must start nothing.
		main.get().onBackPressed();
		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void savedSessionWithoutProfileOpensAddUserInfo() {
		// Registered without profile step 1, so the same session leads to profile step one instead
		// of home.
		JsonObject me = member(false);
		savedSession(id(me), cook(me));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(AddUserInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void refusedSessionOpensLogin() {
		JsonObject me = member(true);
		// A real CusID paired with a session code the backend does not know.
		savedSession(id(me), "not-a-session");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// The refusal also shows the toast saying the login has expired.
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginWithAccountAndPasswordOpensHome() {
		JsonObject me = member(true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(me.get("Mobile").getAsString());
		EditText password = login.findViewById(R.id.password);
		password.setText("secret1");
		// the password starts hidden; the eye shows it
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		TestServers.tap(login.findViewById(R.id.iv_eye_off));
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		TestServers.tap(login.findViewById(R.id.bt_login));
		assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The login stores the member's CusID in the preferences, read back here through the same
		// helper.
		assertEquals(id(me),
				SharedPreferencesHelper.getInstance(login).getStringValue("CusID"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginWithEmptyPasswordIsRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("13700009999");
		TestServers.tap(login.findViewById(R.id.bt_login));
		assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
		// A refused login starts no other screen.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
