package com.sybetia.pczylove;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import replacement.backend.Backend;

/** The replacement backend for the tests (one per JVM, on the port of the server.port setting), and waiting helpers. */
public final class TestServers {
	private static Backend backend;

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
		String[] form = new String[basics.length + 4];
		form[0] = "CusID";
		form[1] = m.get("CusID").getAsString();
		form[2] = "CookCode";
		form[3] = m.get("CookCode").getAsString();
		System.arraycopy(basics, 0, form, 4, basics.length);
		post("api/Person/RegBasicSave2?", form);
		for (int i = 0; i < basics.length; i += 2) {
			m.addProperty(basics[i], basics[i + 1]);
		}
		return m;
	}

	/** Keeps the member's session as LoginActivity does after a login (preferences CookCode, CusID, Mobile; GSApplication). */
	public static JsonObject logIn(JsonObject m) {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(GSApplication.getInstance());
		prefs.putStringValue("CookCode", m.get("CookCode").getAsString());
		prefs.putStringValue("CusID", m.get("CusID").getAsString());
		prefs.putStringValue("Mobile", m.get("Mobile").getAsString());
		GSApplication.getInstance().setCuid(m.get("CusID").getAsString());
		GSApplication.getInstance().setCookCode(m.get("CookCode").getAsString());
		return m;
	}
}
