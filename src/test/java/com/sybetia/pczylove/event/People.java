package com.sybetia.pczylove.event;

import android.app.Activity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.util.GSApplication;

/** Members registered over HTTP the way other phones would (phones 139009xxxxx), and the session of the one testing. */
final class People {
	private static int next;

	private People() {
	}

	/** A registered member whose profile step saved this nickname (a man): Data {CusID, CookCode, ...}. */
	static JsonObject member(String nickName) {
		return TestServers.member(String.format("139009%05d", ++next), "NickName", nickName, "Gender", "1", "BirthDay",
				"1990-05-01");
	}

	/** Logs this member in on the phone under test, as LoginActivity stores a login. */
	static JsonObject logIn(JsonObject m) {
		GSApplication.getInstance().setNickName(m.get("NickName").getAsString());
		return TestServers.logIn(m);
	}

	static String id(JsonObject m) {
		return m.get("CusID").getAsString();
	}

	static String cook(JsonObject m) {
		return m.get("CookCode").getAsString();
	}

	/** A request of this member's (CusID, CookCode and the given fields). */
	static JsonObject as(JsonObject m, String path, String... keysAndValues) {
		String[] all = new String[keysAndValues.length + 4];
		all[0] = "CusID";
		all[1] = id(m);
		all[2] = "CookCode";
		all[3] = cook(m);
		System.arraycopy(keysAndValues, 0, all, 4, keysAndValues.length);
		return TestServers.post(path, all);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The view with this id in any window on screen, popup windows included; null if none shows it. */
	static View onScreen(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View v = windows.getRootView(name).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}
}
