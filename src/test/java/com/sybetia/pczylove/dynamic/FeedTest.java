/*
 * Robolectric tests for the home feed. Each test posts dynamics, comments or likes to the test
 * backend, builds HomeActivity and finds the posted content through the Members helpers. The tests
 * cover the "+" publish menu and its three screens, feed order and the batch fetched from the last
 * row, and the banner page. They also cover liking and un-liking, the share menu's report entry,
 * and the list of everyone who liked. UI state is checked against the backend where it keeps a
 * matching record: GoodNum for likes and the recorded reports.
 */
package com.sybetia.pczylove.dynamic;

import static com.sybetia.pczylove.TestServers.onScreen;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.dynamic.Members.feed;
import static com.sybetia.pczylove.dynamic.Members.row;
import static com.sybetia.pczylove.dynamic.Members.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.photoselector.ui.PhotoSelectorActivity;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.ImageRecActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.LikeDynaActivity;
import com.sybetia.pczylove.activity.RecommendedInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * H2 the "+" publish menu; the recommended feed of the home tab and another batch; a banner's page; like
 * and un-like; share and report; everyone who liked.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private JsonObject me;
	private JsonObject alan;

	@Before
	public void setUp() {
		TestServers.backend();
		me = TestServers.logIn(TestServers.member("小周"));
		alan = TestServers.member("阿兰");
	}

	@Test
	public void plusMenuLeadsToPictureTextAndRecommendationScreens() {
		// The controller is kept so the activity can later be taken through the lifecycle of
		// leaving and returning.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		View plus = home.findViewById(R.id.iv_ta);
		View cover = home.findViewById(R.id.ll_cover);
		TestServers.tap(plus);
		assertEquals(View.VISIBLE, cover.getVisibility());
		// The publish icons appear only while the menu is open, and onScreen() finds none after
		// the second tap.
		assertNotNull(onScreen(R.id.iv_coupleMake));
		TestServers.tap(plus);
		assertEquals(View.INVISIBLE, cover.getVisibility());
		assertNull(onScreen(R.id.iv_coupleMake));

		int[] icons = { R.id.iv_picture, R.id.iv_message, R.id.iv_coupleMake };
		Class<?>[] screens = { PhotoSelectorActivity.class, AddDynamicActivity.class, RecommendedInfoActivity.class };
		for (int i = 0; i < icons.length; i++) {
			TestServers.tap(plus);
			TestServers.tap(onScreen(icons[i]));
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertNull(onScreen(icons[i]));
			// back from that screen, the menu is closed again
			controller.pause().stop().restart().start().resume();
			assertEquals(View.INVISIBLE, cover.getVisibility());
		}
	}

	@Test
	public void recommendedFeedShowsDynamicsNewestFirstAndAnotherBatch() {
		JsonObject bei = TestServers.member("小北");
		String hike = Members.post(alan, "周末爬山去了");
		Members.post(bei, "新学了一道菜");
		Members.comment(bei, hike, "风景真好");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, "周末爬山去了");

		int hikeRow = row(feed, "周末爬山去了");
		// newest first: bei's dynamic was posted after the hike, so it sits one row above it.
		assertEquals(hikeRow - 1, row(feed, "新学了一道菜"));
		View hikeView = shown(feed, hikeRow);
		assertEquals("阿兰", text(hikeView, R.id.tv_name));
		assertEquals("170cm", text(hikeView, R.id.tv_height));
		assertEquals("小北: 风景真好", text(hikeView, R.id.tx_commnets));
		// Row 0 is the banner pager, not a dynamic, which is why the newest dynamic below is
		// expected at row 1.
		assertNotNull(((ViewPager) shown(feed, 0).findViewById(R.id.vPager_image)).getAdapter());

		// the last row fetches another batch, which now starts with a newer dynamic
		Members.post(bei, "山顶的日落");
		// The last adapter entry carries the refresh button. The dynamic posted just before it
		// must come back at row 1, right under the banner.
		TestServers.tap(shown(feed, feed.getAdapter().getCount() - 1).findViewById(R.id.btn_refresh));
		TestServers.waitFor(() -> row(feed, "山顶的日落") == 1);
		assertEquals("小北", text(shown(feed, 1), R.id.tv_name));
	}

	@Test
	public void bannerOpensItsPage() {
		Members.post(alan, "横幅下面的第一条");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, "横幅下面的第一条");
		ViewPager banner = shown(feed, 0).findViewById(R.id.vPager_image);
		TestServers.waitFor(() -> banner.getChildCount() > 0);
		TestServers.tap(banner.getChildAt(0));
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(ImageRecActivity.class.getName(), page.getComponent().getClassName());
		// The page started for the first banner carries its page URL in the "url" extra, and the
		// WebView must load exactly that URL.
		assertTrue(page.getStringExtra("url").endsWith("/h5/Activity?Id=1"));
		ImageRecActivity web = Robolectric.buildActivity(ImageRecActivity.class, page).setup().get();
		assertEquals(page.getStringExtra("url"),
				shadowOf((WebView) web.findViewById(R.id.wb_details_article)).getLastLoadedUrl());
	}

	@Test
	public void likeThenUnlikeADynamic() {
		String id = Members.post(alan, "一起去看展吗");
		ListView feed = feed(Robolectric.buildActivity(HomeActivity.class).setup().get(), "一起去看展吗");
		int row = row(feed, "一起去看展吗");
		// With no likes, the avatar strip is hidden.
		assertEquals(View.GONE, shown(feed, row).findViewById(R.id.ll_image).getVisibility());

		TestServers.tap(shown(feed, row).findViewById(R.id.ll_like));
		// tv_likes_name shows the like count, and the strip gains one avatar.
		TestServers.waitFor(() -> "1".equals(text(shown(feed, row), R.id.tv_likes_name)));
		assertEquals(1, ((ViewGroup) shown(feed, row).findViewById(R.id.ll_image)).getChildCount());
		assertEquals("1", Members.dynamic(me, id).getAsJsonObject("Data").get("GoodNum").getAsString());

		TestServers.tap(shown(feed, row).findViewById(R.id.ll_like));
		// A second tap on ll_like removes the like, confirmed by a toast and by GoodNum returning
		// to 0.
		TestServers.waitFor(() -> "已取消赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, shown(feed, row).findViewById(R.id.ll_image).getVisibility());
		assertEquals("0", Members.dynamic(me, id).getAsJsonObject("Data").get("GoodNum").getAsString());
	}

	@Test
	public void shareADynamicThenReportIt() {
		String id = Members.post(alan, "转发一下这条");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, "转发一下这条");
		int row = row(feed, "转发一下这条");

		TestServers.tap(shown(feed, row).findViewById(R.id.ll_dynamic_share));
		GridView menu = (GridView) onScreen(R.id.share_gridview);
		// The menu has four entries, and index 3 is the report entry. Picking index 0 just closes
		// the menu.
		assertEquals(4, menu.getAdapter().getCount());
		assertEquals("举报", text(menu.getAdapter().getView(3, null, menu), R.id.share_title));
		menu.performItemClick(null, 0, 0);
		assertNull(onScreen(R.id.share_gridview));

		TestServers.tap(shown(feed, row).findViewById(R.id.ll_dynamic_share));
		menu = (GridView) onScreen(R.id.share_gridview);
		menu.performItemClick(null, 3, 3);
		assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
		// The backend must record a report naming both the dynamic and its author.
		TestServers.waitFor(() -> TestServers.backend().reports().stream()
				.anyMatch(r -> id.equals(r.get("DynamicID")) && TestServers.id(alan).equals(r.get("BeReportedID"))));
	}

	@Test
	public void moreTileListsEveryoneWhoLiked() {
		String id = Members.post(alan, "求点赞");
		// a 360dp screen has room for 360 / 45 - 3 = 5 avatars (item_image is 45dp), so the sixth needs the tile
		String[] names = { "赞一", "赞二", "赞三", "赞四", "赞五", "赞六" };
		JsonObject liker = null;
		for (String name : names) {
			liker = TestServers.member(name);
			Members.like(liker, id);
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, "求点赞");
		ViewGroup likes = shown(feed, row(feed, "求点赞")).findViewById(R.id.ll_image);
		assertEquals("6", text(shown(feed, row(feed, "求点赞")), R.id.tv_likes_name));
		// the strip holds the avatars that fit, then the tile that opens them all
		assertTrue(likes.getChildCount() < names.length + 1);
		TestServers.tap(likes.getChildAt(likes.getChildCount() - 1));
		Intent all = shadowOf(home).getNextStartedActivity();
		assertEquals(LikeDynaActivity.class.getName(), all.getComponent().getClassName());

		LikeDynaActivity likers = Robolectric.buildActivity(LikeDynaActivity.class, all).setup().get();
		ListView list = likers.findViewById(R.id.lv_like);
		// Every liker is listed, in the order they liked.
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(list.getAdapter().getView(i, null, list), R.id.tv_name));
		}
		// Row 5 is the last liker, so the started profile must carry that member's id as "cusID".
		list.performItemClick(null, 5, 5);
		Intent profile = shadowOf(likers).getNextStartedActivity();
		assertEquals(IndividualCenterActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(TestServers.id(liker), profile.getStringExtra("cusID"));
	}
}
