/*
 * Checks the follow features under Robolectric: the lists of whom a member follows and who follows
 * them, following from search results and from people nearby, and the two-page friends pager.
 * Follows are made and read over HTTP, with follow posting AddFriend and following reading
 * GetMyAttention. Screens are driven by taps and by made-up touch gestures. Assertions compare
 * what a list shows with what the backend holds. Row and Intent lookups come from SearchTest's
 * shared helpers.
 */
package com.sybetia.pczylove.search;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.next;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.search.SearchTest.member;
import static com.sybetia.pczylove.search.SearchTest.names;
import static com.sybetia.pczylove.search.SearchTest.row;
import static com.sybetia.pczylove.search.SearchTest.rows;
import static com.sybetia.pczylove.search.SearchTest.searchForm;
import static com.sybetia.pczylove.search.SearchTest.started;
import static com.sybetia.pczylove.search.SearchTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AttentActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.SearchFriend;
import com.sybetia.pczylove.activity.SearchResultActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.activity.SurrendActivity;
import com.sybetia.pczylove.fragment.AttentionBeMeFragment;
import com.sybetia.pczylove.fragment.AttentionToMeFragment;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.view.SlideView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Whom I follow (and unfollow), who follows me, follow a user, the friends pager, people nearby. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	@Before
	public void setUp() {
		TestServers.backend();
	}

	private static void follow(JsonObject from, JsonObject to) {
		// Follows as from, identified by its CookCode, toward to's id; the session the app holds
		// is not touched.
		TestServers.post("api/Friend/AddFriend?", "CookCode", cook(from), "toId", id(to));
	}

	/** The nicknames the backend lists under GetMyAttention for this member. */
	private static List<String> following(JsonObject who) {
		// Reads the list straight from the backend, not from any screen; the null check in the
		// loop turns a missing Data array into an empty list.
		JsonArray data = TestServers.post("api/Friend/GetMyAttention?", "CookCode", cook(who))
				.getAsJsonArray("Data");
		List<String> l = new ArrayList<String>();
		for (int i = 0; data != null && i < data.size(); i++) {
			l.add(data.get(i).getAsJsonObject().get("NickName").getAsString());
		}
		return l;
	}

	/** MyFragment (tab "我" of the home screen), where both follow lists begin. */
	private static Fragment myTab(HomeActivity home) {
		TestServers.tap(home.findViewById(R.id.rl_user));
		// The tab fragment exists only after the tap is handled, so the code waits for the tag
		// TAB3 before reading it.
		TestServers.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("TAB3") != null);
		return home.getSupportFragmentManager().findFragmentByTag("TAB3");
	}

	/** The names on the rows the list shows. */
	private static List<String> shown(ListView list) {
		List<String> l = new ArrayList<String>();
		// Reads only laid-out child views, so rows scrolled off screen are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			l.add(text(list.getChildAt(i), R.id.tv_name));
		}
		return l;
	}

	private static MotionEvent touch(long down, long t, int action, float x, float y) {
		// down is the gesture's start time and t an offset from it, so every event of one gesture
		// shares the same down time; metaState is 0.
		return MotionEvent.obtain(down, down + t, action, x, y, 0);
	}

	@Test
	public void whomIFollowAndUnfollowBySlidingARow() {
		JsonObject me = member("关注者一", 30, "", "");
		JsonObject a = member("被关注甲", 25, "", "");
		JsonObject b = member("被关注乙", 26, "", "");
		JsonObject c = member("被关注丙", 27, "", "");
		TestServers.logIn(me);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View open = myTab(home).getView().findViewById(R.id.tv_toattention);
		TestServers.tap(open);
		// With nothing followed, the screen only shows a toast saying the member follows nobody.
		next(home, AttentionBeMeFragment.class);
		waitToast("亲，你还没有关注别人哦！");

		follow(me, a);
		follow(me, b);
		follow(me, c);
		// After the three follows, tapping again reopens the screen, which now loads them.
		TestServers.tap(open);
		AttentionBeMeFragment screen = next(home, AttentionBeMeFragment.class);
		ListView list = screen.findViewById(R.id.lv_attentiontome);
		TestServers.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
		// Rows come newest follow first: c, then b, then a.
		assertEquals(List.of("被关注丙", "被关注乙", "被关注甲"), shown(list));

		// slide the middle row to the left: its delete holder comes out
		View row = list.getChildAt(1);
		// The drag starts 10 px inside the right edge at the row's vertical centre and moves left
		// 30 px, then 200 px, so the touch lands on that row.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(touch(t, 0, MotionEvent.ACTION_DOWN, x, y));
		list.dispatchTouchEvent(touch(t, 20, MotionEvent.ACTION_MOVE, x - 30, y));
		list.dispatchTouchEvent(touch(t, 40, MotionEvent.ACTION_MOVE, x - 200, y));
		list.dispatchTouchEvent(touch(t, 60, MotionEvent.ACTION_UP, x - 200, y));
		// A positive scrollX shows the SlideView moved its content left to reveal holder.
		assertTrue(((SlideView) row).getScrollX() > 0);
		TestServers.tap(row.findViewById(R.id.holder));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消关注吗？", shadowOf(ask).getMessage().toString());
		// Confirming unfollows b; both the list and the backend must drop b only.
		TestServers.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		waitToast("已取消关注");
		TestServers.waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("被关注丙", "被关注甲"), shown(list));
		assertEquals(List.of("被关注丙", "被关注甲"), following(me));
	}

	@Test
	public void whoFollowsMeOpensTheirProfile() {
		JsonObject me = member("被关注者", 30, "", "");
		JsonObject a = member("粉丝甲", 25, "", "");
		JsonObject b = member("粉丝乙", 26, "", "");
		TestServers.logIn(me);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View open = myTab(home).getView().findViewById(R.id.tv_beattention);
		TestServers.tap(open);
		// With no followers yet, the screen only shows a toast.
		next(home, AttentionToMeFragment.class);
		waitToast("亲，现在还没有人关注你哦！");

		follow(a, me);
		follow(b, me);
		TestServers.tap(open);
		AttentionToMeFragment screen = next(home, AttentionToMeFragment.class);
		ListView list = screen.findViewById(R.id.lv_attentionbeme);
		TestServers.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		// Followers also come newest first, so row 1 is a.
		assertEquals(List.of("粉丝乙", "粉丝甲"), shown(list));
		TestServers.tap(list.getChildAt(1).findViewById(R.id.ll_info));
		// Tapping ll_info asks for IndividualCenterActivity, with the follower's id as cusID.
		Intent profile = started(screen);
		assertEquals(IndividualCenterActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(id(a), profile.getStringExtra("cusID"));
	}

	@Test
	public void followFromSearchResults() {
		JsonObject me = member("关注者三", 30, "", "");
		member("可关注甲", 25, "", "");
		member("可关注乙", 26, "", "");
		TestServers.logIn(me);
		// searchForm opens SearchFriend, and btn_two submits the typed part of a nickname.
		SearchFriend form = searchForm();
		((EditText) form.findViewById(R.id.et_searchID)).setText("可关注");
		TestServers.tap(form.findViewById(R.id.btn_two));
		SearchResultActivity results = next(form, SearchResultActivity.class);
		// Both members whose nicknames contain the typed text are listed; row 0 is the first one
		// created.
		TestServers.waitFor(() -> rows(results, R.id.lv_surrend).getCount() == 2);
		TestServers.tap(row(results, R.id.lv_surrend, 0).findViewById(R.id.btn_like));
		waitToast("关注成功");
		assertEquals(List.of("可关注甲"), following(me));
		View button = row(results, R.id.lv_surrend, 0).findViewById(R.id.btn_like);
		// Once the follow succeeds, the like button's background changes to image_already_added.
		assertEquals(R.drawable.image_already_added, shadowOf(button.getBackground()).getCreatedFromResId());

		// a session the server no longer knows is refused
		GSApplication.getInstance().setCookCode("ck-expired");
		TestServers.tap(row(results, R.id.lv_surrend, 1).findViewById(R.id.btn_like));
		waitToast("关注失败");
		assertEquals(List.of("可关注甲"), following(me));
	}

	/** Lets a pager's page slide in: time passes and the screen is drawn (a pager moves its pages as it draws). */
	private static void slide(ViewPager pager) {
		// One second of simulated time lets the page scroll run; the 1x1 bitmap is only a drawing
		// target, and the last idle runs what the draw posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((View) pager.getParent()).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void friendsPagerShowsFollowersAndFollowed() {
		JsonObject me = member("好友页者", 30, "", "");
		JsonObject fan1 = member("好友粉甲", 25, "", ""), fan2 = member("好友粉乙", 26, "", "");
		JsonObject idol1 = member("好友关甲", 27, "", ""), idol2 = member("好友关乙", 28, "", "");
		// Followers and followed members are set up before login, so both pages load them when the
		// screen starts.
		follow(fan1, me);
		follow(fan2, me);
		follow(me, idol1);
		follow(me, idol2);
		TestServers.logIn(me);
		AttentActivity friends = Robolectric.buildActivity(AttentActivity.class).setup().get();
		ViewPager pager = friends.findViewById(R.id.vPager);
		// mListViews holds the adapter's two page views, followers at 0 and followed at 1, each
		// with its own ll_adapter.
		List<View> pages = ((AttentActivity.MyPagerAdapter) pager.getAdapter()).mListViews;
		LinearLayout fans = pages.get(0).findViewById(R.id.ll_adapter), idols = pages.get(1).findViewById(R.id.ll_adapter);
		TestServers.waitFor(() -> fans.getChildCount() == 2 && idols.getChildCount() == 2);
		// Newest first again: fan2 before fan1, and idol2 before idol1.
		assertEquals("好友粉乙", text(fans.getChildAt(0), R.id.tv_name));
		assertEquals("好友粉甲", text(fans.getChildAt(1), R.id.tv_name));
		assertEquals("好友关乙", text(idols.getChildAt(0), R.id.tv_name));

		TestServers.tap(friends.findViewById(R.id.tv_attent2));
		assertEquals(1, pager.getCurrentItem());
		// Rows on page 1 are tapped only after slide has brought the page into place.
		slide(pager);
		TestServers.tap(idols.getChildAt(1).findViewById(R.id.ll_info));
		Intent profile = started(friends);
		assertEquals(IndividualCenterActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(id(idol1), profile.getStringExtra("cusID"));
		TestServers.tap(friends.findViewById(R.id.tv_attent1));
		slide(pager);
		TestServers.tap(fans.getChildAt(0).findViewById(R.id.ll_info));
		assertEquals(id(fan2), started(friends).getStringExtra("cusID"));
	}

	@Test
	public void peopleNearbyFollowChatAndEndOfList() {
		// The last two arguments place the members: near shares this member's province and city,
		// far only the province, and the outsider neither; only near and far are listed.
		JsonObject me = member("附近者", 30, "寻友省", "近城");
		JsonObject far = member("近邻甲", 25, "寻友省", "远城");
		JsonObject near = member("近邻乙", 26, "寻友省", "近城");
		member("外省人", 26, "他省", "近城");
		TestServers.logIn(me);
		SurrendActivity nearby = Robolectric.buildActivity(SurrendActivity.class).setup().get();
		// rows may be null before the list has an adapter, so that is checked first.
		TestServers.waitFor(() -> rows(nearby, R.id.lv_surrend) != null && rows(nearby, R.id.lv_surrend).getCount() == 2);
		ListAdapter people = rows(nearby, R.id.lv_surrend);
		// my city first; every row binds its name, details and buttons
		assertEquals(List.of("近邻乙", "近邻甲"), names(people));
		// Row 0 is near, aged 26; its details line reads the age followed by a space.
		assertEquals("26岁 ", text(people.getView(0, null, null), R.id.tv_msg1));

		TestServers.tap(row(nearby, R.id.lv_surrend, 0).findViewById(R.id.btn_like));
		waitToast("关注成功");
		assertEquals(List.of("近邻乙"), following(me));
		// btn_call on row 1 opens a chat with far, and ll_info on row 0 opens near's profile.
		TestServers.tap(row(nearby, R.id.lv_surrend, 1).findViewById(R.id.btn_call));
		Intent chat = started(nearby);
		assertEquals(SpeakActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id(far), chat.getStringExtra("cusID"));
		TestServers.tap(row(nearby, R.id.lv_surrend, 0).findViewById(R.id.ll_info));
		assertEquals(id(near), started(nearby).getStringExtra("cusID"));

		// pulling up at the end of the list (the first drags scroll to it) asks for page 2, which is empty
		PullToRefreshListView pull = nearby.findViewById(R.id.lv_surrend);
		// Each try drags up from 10 px above the bottom in ten steps of 60 px (600 px in all), up
		// to five tries, until the list starts refreshing.
		float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
		for (int k = 0; k < 5 && !pull.isRefreshing(); k++) {
			long t = SystemClock.uptimeMillis();
			pull.dispatchTouchEvent(touch(t, 0, MotionEvent.ACTION_DOWN, x, y));
			for (int i = 1; i <= 10; i++) {
				pull.dispatchTouchEvent(touch(t, 20 * i, MotionEvent.ACTION_MOVE, x, y - 60 * i));
			}
			pull.dispatchTouchEvent(touch(t, 220, MotionEvent.ACTION_UP, x, y - 600));
			// Idling between gestures lets the list settle and send its request.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Page 2 is empty, so the end-of-list toast appears and the row count stays 2.
		waitToast("附近没有人了！");
		assertEquals(2, rows(nearby, R.id.lv_surrend).getCount());
	}
}
