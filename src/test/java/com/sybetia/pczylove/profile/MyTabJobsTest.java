/*
 * Tests the home screen's fourth tab and the screens it opens, plus IndividualCenterActivity for
 * another member, against the test backend. Data is set up by direct HTTP calls made as a given
 * member through as and post, then the tab is opened with myTab, which waits until the summary
 * shows the logged-in nickname. click taps a view on the tab and returns the intent that tap
 * started; start checks that intent's target and builds that screen from it. Results are checked
 * on the screen and again through the PersonalShow reply that show reads.
 */
package com.sybetia.pczylove.profile;

import static com.sybetia.pczylove.TestServers.as;
import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.ApplyActivity;
import com.sybetia.pczylove.activity.CertificationActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.PhotoScanActivity;
import com.sybetia.pczylove.activity.ShoppingActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.fragment.AttentionBeMeFragment;
import com.sybetia.pczylove.fragment.AttentionToMeFragment;
import com.sybetia.pczylove.model.PhotoBean;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.HttpFormData;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The "my" tab (summary, avatar, own profile, follow lists, applications, shop, unit certification) and
 * a member's profile page (view, follow, unfollow, chat).
 */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {
	/**
	 * The logged-in member; its nickname starts with 小林, which myTab and headOpensMyOwnProfile
	 * wait for.
	 */
	private JsonObject me;

	@Before
	public void setUp() {
		TestServers.backend();
		me = TestServers.logIn(member("小林"));
	}

	/** A registered member with profile step 1 saved (the nickname ends in a number of its own). */
	private static JsonObject member(String nick) {
		String mobile = TestServers.phone();
		// The nickname gets the phone number from its seventh character on, so two members made
		// from the same prefix still differ; checks on nicknames use startsWith for this reason.
		return TestServers.member(mobile, "NickName", nick + mobile.substring(6), "Gender", "2", "BirthDay", "1992-03-01",
				"High", "165", "Edu", "3");
	}

	private static String s(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static JsonObject show(JsonObject viewer, JsonObject shown) {
		// Fetches shown's profile as viewer; the request also counts as a visit, which the summary
		// test relies on for its visitor counts.
		return TestServers.post("api/Person/PersonalShow?", "CusID", id(shown), "CookCode", cook(viewer))
				.getAsJsonObject("Data");
	}

	/** HomeActivity with its fourth tab open and its summary loaded. */
	private Fragment myTab(HomeActivity home) {
		TestServers.tap(home.findViewById(R.id.rl_user));
		// The tab fragment appears and fills in later, so the test waits until it exists, is
		// visible and shows the nickname.
		TestServers.waitFor(() -> {
			Fragment f = home.getSupportFragmentManager().findFragmentByTag("TAB3");
			return f != null && f.isVisible() && text(f.getView(), R.id.tv_name).startsWith("小林");
		});
		return home.getSupportFragmentManager().findFragmentByTag("TAB3");
	}

	private Fragment myTab() {
		return myTab(Robolectric.buildActivity(HomeActivity.class).setup().get());
	}

	private static Intent click(Fragment tab, int id) {
		TestServers.tap(tab.getView().findViewById(id));
		// Returns the next intent queued on the host activity, so each call has to consume the
		// intent its own tap started.
		return shadowOf(tab.getActivity()).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails if the intent targets another screen, before building anything from it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private IndividualCenterActivity profileOf(JsonObject member) {
		IndividualCenterActivity page = start(IndividualCenterActivity.class,
				new Intent(GSApplication.getInstance(), IndividualCenterActivity.class).putExtra("cusID", id(member)));
		// The title stays empty until the member's data arrives.
		TestServers.waitFor(() -> page.tv_title.getText().length() > 0);
		return page;
	}

	@Test
	public void myTabShowsAccountSummary() {
		JsonObject a = member("阿"), b = member("贝");
		// me follows a and b, a follows me, a visits me, me certifies a unit and applies for one
		// activity: this gives the counts 2, 1 and 1 and the certified label checked below.
		as(me, "api/Friend/AddFriend?", "toId", id(a), "message", "test");
		as(me, "api/Friend/AddFriend?", "toId", id(b), "message", "test");
		as(a, "api/Friend/AddFriend?", "toId", id(me), "message", "test");
		show(a, me);
		as(me, "api/Unit/UnitAuthen?", "UnitID", "2", "Mobile", s(me, "Mobile"));
		as(me, "api/Activity/ActivityApplyOrder?", "ActivityID", "1", "UserName", "林", "Phone", s(me, "Mobile"));

		View v = myTab().getView();
		// The single visit by a counts both today and in the total.
		assertEquals("今日访客：1", text(v, R.id.tv_visitor_today));
		assertEquals("访客总量：1", text(v, R.id.tv_visitor_toal));
		assertEquals("关注 2", text(v, R.id.tv_toattention));
		assertEquals("被关注 1", text(v, R.id.tv_beattention));
		assertEquals("我的活动 1", text(v, R.id.tv_myactivite));
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_authentication_yes).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.tv_authentication_no).getVisibility());
	}

	@Test
	public void avatarOpensFullScreen() {
		Fragment tab = myTab();
		String avatar = show(me, me).get("Avatar").getAsString();
		Intent intent = click(tab, R.id.iv_head);
		// The avatar opens the full-screen viewer with a one-item list holding the avatar URL the
		// server reports.
		assertEquals(List.of(avatar), intent.getStringArrayListExtra("images"));
		PhotoScanActivity scan = start(PhotoScanActivity.class, intent);
		ViewPager pager = scan.findViewById(R.id.vPager_photo_scan);
		assertEquals(1, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		// The pager's only page carries that URL as the image view's tag.
		assertEquals(avatar, page.findViewById(R.id.iv_photo).getTag());
		TestServers.tap(page);
		// A tap on the page closes the viewer.
		assertTrue(scan.isFinishing());
	}

	@Test
	public void newAvatarIsCroppedShownAndUploaded() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ImageView head = myTab(home).getView().findViewById(R.id.iv_head);
		// External storage reads as mounted and the shot file is removed, so the first camera
		// result below finds no photo at that path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File shot = new File(Contents.imagepath + "cacheimage.jpg");
		shot.delete();
		// the camera came back without a photo
		shadowOf(home).callOnActivityResult(2, Activity.RESULT_OK, null);
		assertEquals("没有拍照", ShadowToast.getTextOfLatestToast());

		// A 400×300 JPEG written to the shot path; the same camera result now starts a crop
		// instead of the toast.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(shot)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(home).callOnActivityResult(2, Activity.RESULT_OK, null);
		Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop asks for 200 pixels wide, matching the 200×200 bitmap handed back.
		assertEquals(200, crop.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The head shows the returned 200-pixel bitmap itself.
		assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());

		String url = Contents.BASE_URL + "Content/images/1.png";
		// Waits until the stored avatar differs from this URL, the avatar before the upload; the
		// new URL must then serve a non-empty body.
		TestServers.waitFor(() -> !show(me, me).get("Avatar").getAsString().equals(url));
		try (InputStream in = new URL(show(me, me).get("Avatar").getAsString()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void headOpensMyOwnProfile() {
		IndividualCenterActivity page = start(IndividualCenterActivity.class, click(myTab(), R.id.rl_head));
		TestServers.waitFor(() -> page.tv_title.getText().toString().startsWith("小林"));
		// On the member's own centre rl_oo is hidden, while another member's centre shows it (see
		// memberProfileShowsTheirData).
		assertEquals(View.GONE, page.findViewById(R.id.rl_oo).getVisibility());
	}

	@Test
	public void countsOpenMyFollowsAndFollowers() {
		JsonObject a = member("阿"), b = member("贝"), c = member("茜");
		// me follows a and b while b and c follow me, so each list has two entries and b appears
		// on both.
		as(me, "api/Friend/AddFriend?", "toId", id(a), "message", "test");
		as(me, "api/Friend/AddFriend?", "toId", id(b), "message", "test");
		as(b, "api/Friend/AddFriend?", "toId", id(me), "message", "test");
		as(c, "api/Friend/AddFriend?", "toId", id(me), "message", "test");
		Fragment tab = myTab();
		ListView mine = start(AttentionBeMeFragment.class, click(tab, R.id.tv_toattention))
				.findViewById(R.id.lv_attentiontome);
		TestServers.waitFor(() -> mine.getAdapter() != null);
		assertEquals(2, mine.getAdapter().getCount());
		ListView theirs = start(AttentionToMeFragment.class, click(tab, R.id.tv_beattention))
				.findViewById(R.id.lv_attentionbeme);
		TestServers.waitFor(() -> theirs.getAdapter() != null);
		assertEquals(2, theirs.getAdapter().getCount());
	}

	@Test
	public void applicationsOpenFromMyTab() {
		// Only the target is checked; the applications screen is not built.
		assertEquals(ApplyActivity.class.getName(), click(myTab(), R.id.rl_myactivite).getComponent().getClassName());
	}

	@Test
	public void shopOpensTheServersShopPage() {
		ShoppingActivity shop = start(ShoppingActivity.class, click(myTab(), R.id.rl_shopping));
		// The shop screen is a WebView loading the server's H5/shop page.
		assertEquals(Contents.BASE_URL + "H5/shop", shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void unitCertificationPicksAListedUnit() {
		Intent intent = click(myTab(), R.id.rl_authentication);
		// A member without certification opens the screen with unitConfirm false.
		assertFalse(intent.getBooleanExtra("unitConfirm", true));
		CertificationActivity cert = start(CertificationActivity.class, intent);
		ListView units = cert.findViewById(R.id.list_company);
		// The backend lists three units, so the list is ready once it holds three.
		TestServers.waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 3);
		// The phone field shows the bound mobile with four digits masked: the first three
		// characters, four stars, then the rest from the eighth on.
		assertEquals(s(me, "Mobile").substring(0, 3) + "****" + s(me, "Mobile").substring(7),
				text(cert.getWindow().getDecorView(), R.id.et_tel_num));

		EditText company = cert.findViewById(R.id.et_company);
		company.setText("市第九医院");
		TestServers.tap(cert.findViewById(R.id.tv_commit));
		// A name that matches no listed unit is refused with "单位不存在".
		assertEquals("单位不存在", ShadowToast.getTextOfLatestToast());

		company.setText("市第");
		// The list filters as the text changes, with no wait: "市第" leaves one unit.
		assertEquals(1, units.getAdapter().getCount());
		// Lays out the filtered row before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		TestServers.tap(units.getChildAt(0).findViewById(R.id.tv_company));
		TestServers.waitFor(() -> company.getText().toString().equals("市第一医院"));
		TestServers.tap(cert.findViewById(R.id.tv_commit));
		TestServers.waitFor(cert::isFinishing);
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
		List<String> sent = new ArrayList<>();
		// Collects the action of every broadcast sent so far; certifying must have sent both
		// actions checked next.
		for (Intent b : shadowOf(GSApplication.getInstance()).getBroadcastIntents()) {
			sent.add(b.getAction());
		}
		assertTrue(sent.contains("action.MyFragment") && sent.contains("action.refreshUnitList"));
		assertTrue(show(me, me).get("UnitConfirm").getAsBoolean());
	}

	@Test
	public void unitCertificationWithoutABoundPhoneAsksForOne() {
		// Clears the stored Mobile, so the screen has no phone to certify with.
		SharedPreferencesHelper.getInstance(GSApplication.getInstance()).putStringValue("Mobile", "");
		CertificationActivity cert = start(CertificationActivity.class, click(myTab(), R.id.rl_authentication));
		TestServers.tap(cert.findViewById(R.id.tv_commit));
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unitCertificationCanBeCancelled() {
		as(me, "api/Unit/UnitAuthen?", "UnitID", "3", "Mobile", s(me, "Mobile"));
		Intent intent = click(myTab(), R.id.rl_authentication);
		// With a unit already certified, unitConfirm is true and the screen shows that unit with a
		// cancel button and no commit.
		assertTrue(intent.getBooleanExtra("unitConfirm", false));
		CertificationActivity cert = start(CertificationActivity.class, intent);
		View root = cert.getWindow().getDecorView();
		TestServers.waitFor(() -> text(root, R.id.et_company).equals("高新区管委会"));
		assertEquals(View.GONE, cert.findViewById(R.id.tv_commit).getVisibility());
		TestServers.tap(cert.findViewById(R.id.tv_cancel));
		TestServers.waitFor(cert::isFinishing);
		assertEquals("已取消认证", ShadowToast.getTextOfLatestToast());
		assertFalse(show(me, me).get("UnitConfirm").getAsBoolean());
	}

	@Test
	public void memberProfileShowsTheirData() throws Exception {
		JsonObject her = member("小雨");
		as(her, "api/Person/IntroduceSave?", "Content", "hello");
		as(her, "api/Person/MarryHopeSave?", "Relation", "恋爱", "Attitude", "未填");
		as(her, "api/Unit/UnitAuthen?", "UnitID", "1", "Mobile", s(her, "Mobile"));
		ArrayList<PhotoBean> photos = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			PhotoBean p = new PhotoBean();
			p.setFileName(i + ".jpg");
			// Two photos of three bytes each are posted with the dynamic's text through
			// HttpFormData; the grid later shows two entries.
			p.setFileByte(new byte[] { 1, 2, 3 });
			photos.add(p);
		}
		Map<String, String> fields = new HashMap<>();
		fields.put("CusID", id(her));
		fields.put("CookCode", cook(her));
		fields.put("Content", "今天去爬山");
		HttpFormData.post(photos, fields, "api/Dynamic/SaveDynamic?");

		IndividualCenterActivity page = profileOf(her);
		View root = page.getWindow().getDecorView();
		GridView grid = page.findViewById(R.id.lv_active_details);
		TestServers.waitFor(() -> grid.getAdapter() != null);
		assertTrue(text(root, R.id.tv_nickname).startsWith("小雨"));
		ViewGroup chips = page.findViewById(R.id.tv_basicdata_content);
		// Three basic data chips, the second being the height saved as "165".
		assertEquals(3, chips.getChildCount());
		assertEquals("165cm", ((TextView) chips.getChildAt(1)).getText().toString());
		assertEquals("hello", text(root, R.id.tv_innerWord_content));
		// Conditions she never set show as 18岁-60岁 and 学历不限.
		assertEquals("18岁-60岁", text(root, R.id.tv_conditionAge));
		assertEquals("学历不限", text(root, R.id.tv_conditionEdu));
		assertEquals("恋爱", text(root, R.id.tv_hoperelation1));
		// The relation shows, while the attitude saved as "未填" stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.tv_hopeattitude1).getVisibility());
		assertEquals("单位认证", text(root, R.id.tv_unitcertification));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_oo).getVisibility());
		// Another member's centre shows rl_oo and, since she is not yet followed, tv_add.
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_add).getVisibility());
		assertEquals("今天去爬山", text(root, R.id.tv_dynamic_self));
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void followMemberFromProfile() {
		JsonObject her = member("小雨");
		IndividualCenterActivity page = profileOf(her);
		TestServers.tap(page.findViewById(R.id.ll_friend));
		// The follow reply comes later; after its toast, tv_delete shows and the server reports
		// IfFocused for her.
		TestServers.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_delete).getVisibility());
		assertTrue(show(me, her).get("IfFocused").getAsBoolean());
	}

	@Test
	public void unfollowMemberFromProfile() {
		JsonObject her = member("小雨");
		as(me, "api/Friend/AddFriend?", "toId", id(her), "message", "test");
		IndividualCenterActivity page = profileOf(her);
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_delete).getVisibility());
		// ll_friend unfollows a member who is already followed.
		TestServers.tap(page.findViewById(R.id.ll_friend));
		TestServers.waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_add).getVisibility());
		assertFalse(show(me, her).get("IfFocused").getAsBoolean());
	}

	@Test
	public void chatStartsFromProfile() {
		JsonObject her = member("小雨");
		IndividualCenterActivity page = profileOf(her);
		TestServers.tap(page.findViewById(R.id.ll_call));
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(SpeakActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id(her), chat.getStringExtra("cusID"));
		// The chat screen gets the member's id and, as NickName, the title shown on the page.
		assertEquals(page.tv_title.getText().toString(), chat.getStringExtra("NickName"));
	}
}
