package com.sybetia.pczylove;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.thread.PublicTread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.view.ScrollerNumberPicker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import replacement.backend.Backend;

/** The replacement backend for the tests (one per JVM, on the port of the server.port setting), and waiting helpers. */
public final class TestServers {
	private static Backend backend;
	private static int phones;

	private TestServers() {
	}

	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = Backend.start(Integer.getInteger("server.port"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return backend;
	}

	/** Runs the main looper until the condition holds (request threads post their replies to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * A user's tap: the view is scrolled to as a user would, and must show with a size on the phone's screen
	 * (360x640dp, robolectric.properties) before it is clicked.
	 */
	public static void tap(View view) {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect seen = new Rect();
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.getGlobalVisibleRect(seen)
				|| seen.isEmpty()) {
			throw new AssertionError(view + " is not shown on the screen: " + view.getWidth() + "x" + view.getHeight()
					+ ", visible part " + seen);
		}
		view.getViewRootImpl().touchModeChanged(true); // a finger on the screen, as on a phone: nothing keeps key focus
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stops a screen's SMS code countdown: its Timer outlives the screen, and a tick that lands between two tests
	 * redraws the older test's screen while the next one starts.
	 */
	public static void stopCountdown(Activity screen) {
		try {
			Field timer = screen.getClass().getDeclaredField("timer");
			timer.setAccessible(true);
			if (timer.get(screen) != null) {
				((Timer) timer.get(screen)).cancel();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A form POST to the backend, for setting up data the way another device would. */
	public static JsonObject post(String path, String... keysAndValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + System.getProperty("server.host") + ":" + backend().port() + "/" + path)
					.openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(bytes);
			}
			return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers a member with the SMS code the backend "sent"; returns Data {CusID, CookCode, ...}. */
	public static JsonObject register(String mobile, String password) {
		post("api/Sys/SendValidateCode?", "mobile", mobile, "validateType", "0");
		JsonObject reply = post("api/Person/Register2?", "Mobile", mobile, "Password", password, "ValidateCode",
				backend().lastSmsCode(mobile), "DeviceType", "Android");
		return reply.getAsJsonObject("Data");
	}

	/**
	 * A member registered on this phone number (password secret1) whose profile step 1 saved these fields from their own
	 * phone; returns Data {CusID, CookCode, Mobile, ...} with the saved fields.
	 */
	public static JsonObject member(String mobile, String... basics) {
		JsonObject m = register(mobile, "secret1");
		as(m, "api/Person/RegBasicSave2?", basics);
		for (int i = 0; i < basics.length; i += 2) {
			m.addProperty(basics[i], basics[i + 1]);
		}
		return m;
	}

	/** Another phone number per call, for all test classes (139099nnnnn: no test writes these numbers itself). */
	public static synchronized String phone() {
		return String.format("139099%05d", ++phones);
	}

	/** A member (a man, 170cm) on a new phone number whose profile step saved this nickname: Data {CusID, CookCode, ...}. */
	public static JsonObject member(String nickName) {
		return member(phone(), "NickName", nickName, "Gender", "1", "BirthDay", "1990-05-01", "High", "170");
	}

	public static String id(JsonObject m) {
		return m.get("CusID").getAsString();
	}

	public static String cook(JsonObject m) {
		return m.get("CookCode").getAsString();
	}

	/** A request of this member's from their own phone (CusID, CookCode and the given fields). */
	public static JsonObject as(JsonObject m, String path, String... keysAndValues) {
		String[] all = new String[keysAndValues.length + 4];
		all[0] = "CusID";
		all[1] = id(m);
		all[2] = "CookCode";
		all[3] = cook(m);
		System.arraycopy(keysAndValues, 0, all, 4, keysAndValues.length);
		return post(path, all);
	}

	/**
	 * Keeps the member's session as LoginActivity does after a login (preferences CookCode, CusID, Mobile; GSApplication's
	 * nickname, CusID, CookCode and avatar).
	 */
	public static JsonObject logIn(JsonObject m) {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(GSApplication.getInstance());
		prefs.putStringValue("CookCode", cook(m));
		prefs.putStringValue("CusID", id(m));
		prefs.putStringValue("Mobile", m.get("Mobile").getAsString());
		GSApplication app = GSApplication.getInstance();
		app.setNickName(m.get("NickName").getAsString());
		app.setCuid(id(m));
		app.setCookCode(cook(m));
		app.setAvatar(m.get("Avatar").getAsString());
		return m;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The view with this id in any window on screen, popup windows included; null if none shows it. */
	public static View onScreen(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/** Waits until the activity has started another screen, and takes that intent. */
	public static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen the activity started last, which must be this one, built from its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Waits until no request thread runs and their replies are handled. */
	public static void settle() {
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof PublicTread));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row that opens a one-column picker, turns it to the given row and confirms. */
	public static void pick(View row, int index) {
		pick(row, R.id.frist_picker, index);
	}

	/** Taps a row that opens a picker, turns this wheel of it to the given row and confirms. */
	public static void pick(View row, int wheel, int index) {
		tap(row);
		// the newest shown dialog with that wheel: a screen behind may open a progress dialog meanwhile
		Dialog picker = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(wheel) != null)
				.reduce((older, newer) -> newer).get();
		((ScrollerNumberPicker) picker.findViewById(wheel)).setDefault(index);
		tap(picker.findViewById(R.id.two_btn));
	}

	/** Drags the list up from its bottom edge and lets go, as a user does until the next page is asked for. */
	public static void pullUp(PullToRefreshListView list) {
		int x = list.getWidth() / 2, y = list.getHeight() - 5;
		for (int k = 0; k < 5; k++) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int dy = 20; dy <= 300; dy += 20) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 300, 0));
			if (list.isRefreshing()) {
				return;
			}
			// the first drag only scrolled the list to its end
			shadowOf(Looper.getMainLooper()).idle();
		}
		throw new AssertionError("the list did not ask for the next page");
	}
}
