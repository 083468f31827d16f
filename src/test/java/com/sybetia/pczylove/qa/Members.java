package com.sybetia.pczylove.qa;

import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.nextStarted;
import static com.sybetia.pczylove.TestServers.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.fragment.MoreFragment;
import com.sybetia.pczylove.view.QaView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Members' tests set up over HTTP the way other phones would, and the screens the tests tab and the "more" page open. */
final class Members {
	private Members() {
	}

	/** The member took a habit/personality test earlier (answer = option number per question id, in pairs). */
	static void took(JsonObject m, String qcId, String... answers) {
		JsonObject a = new JsonObject();
		for (int i = 0; i < answers.length; i += 2) {
			a.addProperty(answers[i], answers[i + 1]);
		}
		JsonObject body = new JsonObject();
		body.add("answer", a);
		TestServers.post("api/Legacy/Answer?", "CusID", id(m), "QcID", qcId, "answer", body.toString());
	}

	/** The member's test rows as the backend lists them (Classify of AllQuType). */
	static JsonArray tests(JsonObject m, String quType) {
		return TestServers.post("api/Legacy/AllQuType?", "CusID", id(m), "QuType", quType).getAsJsonArray("Classify");
	}

	static JsonObject test(JsonObject m, String quType, String qcId) {
		for (JsonElement e : tests(m, quType)) {
			if (e.getAsJsonObject().get("QcID").getAsString().equals(qcId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** A plain screen to hold a view that no screen shows (QaView, OtherQaView). */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Shows the view on the host's screen, for the user to tap. */
	static View show(Activity host, View view) {
		host.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/** Taps a row of the tests tab (QaView) and returns the screen it opens. */
	static Intent fromQaView(int row) {
		Activity host = host();
		TestServers.tap(show(host, new QaView(host).getView()).findViewById(row));
		return nextStarted(host);
	}

	/** Taps a button of the "more" page (MoreFragment) and opens the screen it starts. */
	static <T extends Activity> T fromMore(int button, Class<T> screen) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MoreFragment more = new MoreFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, more).commitNow();
		TestServers.tap(more.getView().findViewById(button));
		Intent intent = nextStarted(host);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** The text of the reminder dialog shown last (QaPeopleRemDialog). */
	static String reminder() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_remind)).getText().toString();
	}
}
