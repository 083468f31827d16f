/*
 * Robolectric tests for posting a dynamic while 小周 is logged in. The photo test grants image
 * access and registers Album as the MediaStore provider so the photo picker lists four temporary
 * PNGs. It then goes from the home "+" menu to the picker and on to the post screen, and adds a
 * third picture by handing a picker result back to that screen by hand. It also checks the
 * empty-text toast and the character counter. Both tests read the newest entry of
 * DynamicPersonal22 to confirm what the backend saved.
 */
package com.sybetia.pczylove.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.photoselector.ui.PhotoSelectorActivity;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.activity.AddDynamicTextActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.SelfDynamicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Post a dynamic with text and photos from the album; post a text-only dynamic. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
	private JsonObject me;

	@Before
	public void setUp() {
		TestServers.backend();
		me = TestServers.logIn(TestServers.member("小周"));
	}

	/** The phone's picture album as MediaStore answers the picker: these files, newest first. */
	public static class Album extends ContentProvider {
		/**
		 * Paths the test adds after registering the provider; query reads the list on each call,
		 * so files added later still appear.
		 */
		final List<String> files = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor has only the DATA column, whatever projection, selection or order is
			// asked for, and rows come in insertion order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String f : files) {
				cursor.addRow(new Object[] { f });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Ticks these pictures in the picker and confirms. */
	private static void pick(PhotoSelectorActivity picker, int... positions) {
		// Relies on the picker's layout: the content root's first child holds the grid at index 0
		// and the confirm button at index 1.
		ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		GridView grid = (GridView) screen.getChildAt(0);
		for (int p : positions) {
			// No row view is passed; position and id are the same index into the album.
			grid.performItemClick(null, p, p);
		}
		TestServers.tap(screen.getChildAt(1));
	}

	@Test
	public void postTextWithPhotosFromTheAlbum() throws Exception {
		// The permission is granted before the picker opens so that it can query the album.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		Album album = Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		// Four files whose widths differ, so each picked picture is a distinct file.
		for (int i = 0; i < 4; i++) {
			album.files.add(Members.png(i).getPath());
		}
		// the "+" menu's picture icon opens the picker; two pictures go on to the post screen
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestServers.tap(home.findViewById(R.id.iv_ta));
		TestServers.tap(TestServers.onScreen(R.id.iv_picture));
		PhotoSelectorActivity picker = Robolectric
				.buildActivity(PhotoSelectorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Picks the first and third files; the two go on to the post screen.
		pick(picker, 0, 2);
		AddDynamicActivity post = Robolectric
				.buildActivity(AddDynamicActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
		assertEquals("相册", post.tv_title.getText().toString());
		ViewGroup photos = post.findViewById(R.id.ll_image);
		assertEquals(2, photos.getChildCount());

		// one more picture through the add button
		TestServers.tap(post.findViewById(R.id.bt_add_image));
		IntentForResult more = shadowOf(post).getNextStartedActivityForResult();
		// The picker is told that two pictures are already chosen.
		assertEquals(2, more.intent.getIntExtra("PHOTO_COUNT", -1));
		PhotoSelectorActivity picker2 = Robolectric.buildActivity(PhotoSelectorActivity.class, more.intent).setup().get();
		// The picker only returns a result if it has a caller, and Robolectric does not route that
		// result between separately built activities, so receiveResult below delivers it.
		shadowOf(picker2).setCallingActivity(post.getComponentName());
		pick(picker2, 3);
		shadowOf(post).receiveResult(more.intent, shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());
		assertEquals(3, photos.getChildCount());

		// Tapped with empty text first, to check that the post is refused.
		TestServers.tap(post.findViewById(R.id.btn_two));
		assertEquals("动态内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.edit)).append("春天的花开了");
		// The counter shows characters used out of 150; 春天的花开了 is six characters.
		assertEquals("6/150", ((TextView) post.findViewById(R.id.tv_num)).getText().toString());
		TestServers.tap(post.findViewById(R.id.btn_two));

		// The screen finishes only after the save reply, so the wait covers the upload.
		TestServers.waitFor(post::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// After saving, the screen opens the member's own dynamics by cusID.
		Intent mine = shadowOf(post).getNextStartedActivity();
		assertEquals(SelfDynamicActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(TestServers.id(me), mine.getStringExtra("cusID"));
		JsonObject saved = TestServers.as(me, "api/Dynamic/DynamicPersonal22?").getAsJsonArray("Data").get(0)
				.getAsJsonObject();
		assertEquals("春天的花开了", saved.get("DyContent").getAsString());
		// Images is a comma-separated string; three names means every picked photo was uploaded.
		assertEquals(3, saved.get("Images").getAsString().split(",").length);
	}

	@Test
	public void postTextOnly() {
		// Built directly, with no picker step.
		AddDynamicTextActivity post = Robolectric.buildActivity(AddDynamicTextActivity.class).setup().get();
		TestServers.tap(post.findViewById(R.id.btn_two));
		// The text-only screen uses its own empty-text message.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.edit)).setText("今天心情不错");
		TestServers.tap(post.findViewById(R.id.btn_two));

		TestServers.waitFor(post::isFinishing);
		JsonObject saved = TestServers.as(me, "api/Dynamic/DynamicPersonal22?").getAsJsonArray("Data").get(0)
				.getAsJsonObject();
		assertEquals("今天心情不错", saved.get("DyContent").getAsString());
		// A text-only post is saved with an empty Images string.
		assertTrue(saved.get("Images").getAsString().isEmpty());
	}
}
