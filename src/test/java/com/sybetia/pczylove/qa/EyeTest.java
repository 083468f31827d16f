/*
 * Robolectric test of the eye screen reached from the More page, run against the test backend. It
 * creates members, logs one in, and captures today's recommendation list. It then answers the
 * HD-photo prompts and delivers a camera result by writing a JPEG to the path the screen reads.
 * Finally it checks the upload in preferences and on the backend, and that liking and skipping
 * walk the list in order.
 */
package com.sybetia.pczylove.qa;

import static com.sybetia.pczylove.TestServers.as;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.logIn;
import static com.sybetia.pczylove.TestServers.member;
import static com.sybetia.pczylove.TestServers.settle;
import static com.sybetia.pczylove.TestServers.waitFor;
import static com.sybetia.pczylove.qa.Members.fromMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.EyeActivity;
import com.sybetia.pczylove.dialog.EyeDialog;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "eye" photos. */
@RunWith(RobolectricTestRunner.class)
public class EyeTest {
	@Before
	public void setUp() {
		// Runs before every test; member, logIn and as all depend on it.
		TestServers.backend();
	}

	/** Without an HD photo I am asked for one and upload it from the camera; then I like, skip, like. */
	@Test
	public void uploadAnHdPhotoThenLikeOrSkipTodaysPeople() throws Exception {
		// Three other members exist so today's list has people to like and skip; the viewer is
		// created and logged in last.
		JsonObject other = member("眼缘一");
		member("眼缘二");
		member("眼缘三");
		JsonObject me = logIn(member("小秦"));
		// The list is captured before any action so the liked entries can be compared by position.
		JsonArray today = as(me, "api/Friend/RecommendedToday2?").getAsJsonArray("recommended");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EyeActivity eye = fromMore(R.id.btn_eye, EyeActivity.class);
		settle();
		assertEquals("点击喜欢TA或不喜欢可以翻页", ShadowToast.getTextOfLatestToast());
		// The EyeDialog is picked out by type among all shown dialogs. Its first button leads to a
		// second dialog whose btn_two asks the camera for a picture.
		TestServers.tap(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof EyeDialog).findFirst().get()
				.findViewById(R.id.frist_btn));
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_two));
		Intent camera = shadowOf(eye).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen reads the shot from this fixed path, so a real 300x400 JPEG is written there
		// before RESULT_OK is delivered with no data.
		File shot = new File(Contents.imagepath + "cacheimage.jpg");
		shot.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(eye).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// After uploading, the screen stores the local path under MyHDFileImg.
		assertEquals(shot.getPath(), SharedPreferencesHelper.getInstance(eye).getStringValue("MyHDFileImg"));
		// The upload is visible to others: the viewer's entry in another member's list has a
		// non-empty HDFileAddress.
		assertFalse(person(as(other, "api/Friend/RecommendedToday2?").getAsJsonArray("recommended"), id(me))
				.get("HDFileAddress").getAsString().isEmpty());

		TestServers.tap(button(eye, "喜欢TA"));
		TestServers.tap(button(eye, "不喜欢"));
		TestServers.tap(button(eye, "喜欢TA"));
		// Like, skip, like moves through today's list in order, so exactly entries 0 and 2 should
		// end up followed.
		Set<String> liked = Set.of(id(today.get(0).getAsJsonObject()), id(today.get(2).getAsJsonObject()));
		waitFor(() -> following(me).equals(liked));
	}

	private static JsonObject person(JsonArray people, String cusId) {
		for (JsonElement e : people) {
			if (id(e.getAsJsonObject()).equals(cusId)) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("not listed: " + cusId);
	}

	private static Set<String> following(JsonObject me) {
		Set<String> out = new HashSet<>();
		// An empty set is returned when Data is not an array.
		JsonElement data = as(me, "api/Friend/GetMyAttention?").get("Data");
		if (data.isJsonArray()) {
			for (JsonElement e : data.getAsJsonArray()) {
				out.add(e.getAsJsonObject().get("CusId").getAsString());
			}
		}
		return out;
	}

	private static View button(Activity screen, String label) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches views that contain the label, so the filter keeps only a
		// Button whose text equals it exactly.
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.stream().filter(v -> v instanceof Button && label.equals(((Button) v).getText().toString()))
				.findFirst().orElseThrow(() -> new AssertionError("no button " + label));
	}
}
