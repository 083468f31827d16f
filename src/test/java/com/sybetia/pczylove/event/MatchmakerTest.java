/*
 * Drives the matchmaker flow end to end with Robolectric against the test backend: the home
 * screen's add menu, then the details step, then the words-and-photo step, and finally the stored
 * post, read over HTTP. Each screen is built from the intent the previous screen started, so the
 * steps must run in this order. Results go back between screens through receiveResult, because
 * each screen was built separately. The member logged in by setUp is the one whose personal feed
 * is read at the end.
 */
package com.sybetia.pczylove.event;

import static com.sybetia.pczylove.TestServers.pick;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.photoselector.ui.PhotoSelectorActivity;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.RecommendedInfoActivity;
import com.sybetia.pczylove.activity.SelfDynamicActivity;
import com.sybetia.pczylove.model.PhotoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Recommending a single friend as matchmaker: the person's details, then photo and words, then the post. */
@RunWith(RobolectricTestRunner.class)
public class MatchmakerTest {
	/**
	 * The logged-in member from setUp; the final check reads this member's own feed, so the post
	 * made through the screens has to belong to it.
	 */
	private JsonObject me;

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the state TestServers.backend sets up;
		// the member is created and logged in only after it.
		TestServers.backend();
		me = TestServers.logIn(People.member("小安"));
	}

	@Test
	public void recommendAFriendWithDetailsPhotoAndWords() throws Exception {
		// the home screen's add button opens the add menu, whose matchmaker icon opens the first step
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestServers.tap(home.findViewById(R.id.iv_ta));
		TestServers.tap(TestServers.onScreen(R.id.iv_coupleMake));
		Intent open = shadowOf(home).getNextStartedActivity();
		// The add menu must have started the details screen, which is then built from that same
		// intent so any extras it carries reach the screen.
		assertEquals(RecommendedInfoActivity.class.getName(), open.getComponent().getClassName());
		RecommendedInfoActivity info = Robolectric.buildActivity(RecommendedInfoActivity.class, open).setup().get();
		TestServers.tap(info.findViewById(R.id.rb_female));
		pick(info.findViewById(R.id.ll_his_relationship), 1);
		// Entry 12 of the height picker shows as 162cm (asserted below), and the server stores it
		// as recHigh "162", without the unit.
		pick(info.findViewById(R.id.ll_his_height), 12);
		// Sex, relationship and height are set but birthday and address are not, so this tap is
		// refused with the incomplete-information toast.
		TestServers.tap(info.findViewById(R.id.btn_two));
		assertEquals("请完整的填写信息", ShadowToast.getTextOfLatestToast());
		// These two pickers also take a wheel id: the year wheel moves three entries and the
		// province wheel stays on its first, which yields the address asserted below.
		pick(info.findViewById(R.id.ll_his_birthday), R.id.pick_year, 3);
		pick(info.findViewById(R.id.ll_his_address), R.id.pick_province, 0);
		assertEquals("同事", text(info, R.id.tv_relationship));
		assertEquals("162cm", text(info, R.id.tv_his_height));
		assertEquals("北京市北京市东城区", text(info, R.id.tv_his_address));
		TestServers.tap(info.findViewById(R.id.btn_two));
		// The words step is started for a result, so the details screen can close once that result
		// is handed back near the end.
		IntentForResult next = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(AddDynamicActivity.class.getName(), next.intent.getComponent().getClassName());

		AddDynamicActivity words = Robolectric.buildActivity(AddDynamicActivity.class, next.intent).setup().get();
		assertEquals("推荐", words.tv_title.getText().toString());
		EditText edit = words.findViewById(R.id.edit);
		assertEquals("给TA写几句推荐语吧", edit.getHint().toString());
		edit.setText("性格开朗，喜欢旅行");
		TestServers.tap(words.findViewById(R.id.btn_two));
		// Words without a photo are refused with the "无图无真相" toast, so a photo must be added
		// before the post can go through.
		assertEquals("无图无真相", ShadowToast.getTextOfLatestToast());

		// one photo from the picker
		TestServers.tap(words.findViewById(R.id.bt_add_image));
		IntentForResult album = shadowOf(words).getNextStartedActivityForResult();
		assertEquals(PhotoSelectorActivity.class.getName(), album.intent.getComponent().getClassName());
		// A real 60×40 PNG in a temp file, so the upload has an actual image on disk; deleteOnExit
		// removes the file when the JVM ends.
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		File photo = File.createTempFile("friend", ".png");
		photo.deleteOnExit();
		ImageIO.write(image, "png", photo);
		ArrayList<PhotoModel> picked = new ArrayList<PhotoModel>();
		picked.add(new PhotoModel(photo.getPath()));
		// Hands back the picker's answer as a list of PhotoModel under the "photo" extra with
		// RESULT_OK, the reply the add-image button was waiting for.
		shadowOf(words).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("photo", picked));
		TestServers.tap(words.findViewById(R.id.btn_two));

		// Waits for the words screen to finish, which follows a successful save, before reading
		// the toast and the next started screen.
		waitFor(words::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(SelfDynamicActivity.class.getName(),
				shadowOf(words).getNextStartedActivity().getComponent().getClassName());
		// Passes the words screen's result code to the details screen by hand; on receiving it the
		// details screen finishes itself.
		shadowOf(info).receiveResult(next.intent, shadowOf(words).getResultCode(), null);
		assertTrue(info.isFinishing());

		// Data[0] is taken as the post just made, since this member posted nothing else in the
		// test.
		JsonObject post = TestServers.as(me, "api/Dynamic/DynamicPersonal22?").getAsJsonArray("Data").get(0)
				.getAsJsonObject();
		assertEquals("性格开朗，喜欢旅行", post.get("DyContent").getAsString());
		assertTrue(post.get("IsMatchmaker").getAsBoolean());
		// The stored post keeps the details picked on screen: female from rb_female, the
		// relationship, and only the province part of the address; Images is comma-separated and
		// holds one name for the one photo.
		assertEquals("女", post.get("recSex").getAsString());
		assertEquals("162", post.get("recHigh").getAsString());
		assertEquals("同事", post.get("recRelation").getAsString());
		assertEquals("北京市", post.get("recProvince").getAsString());
		assertEquals(1, post.get("Images").getAsString().split(",").length);
	}
}
