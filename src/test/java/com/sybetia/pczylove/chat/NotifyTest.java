/*
 * Robolectric tests that seed the test backend and then drive HomeActivity to the notices list on
 * the message tab. Two new members follow, like, comment on and visit a third member's page. The
 * tests then check the list's five titles and counters, the tab badge, and the
 * NotifyNewFriendActivity screen that each of rows 1 to 4 opens. notices() does all the seeding
 * and navigation and stores the activity and the events count in fields. Each test must call it
 * before it reads `home` or `events`. counters() reduces the list's badges to one string, so a
 * test can compare them all at once.
 */
package com.sybetia.pczylove.chat;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.pullUp;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.chat.ChatTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.DetailDynamicActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.NotifyNewFriendActivity;
import com.sybetia.pczylove.model.NotifyChildBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The notices page of the message tab (its counters from the backend) and the four lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
	private HomeActivity home;
	/**
	 * Unread activity count for me, read from the backend before the app opens. The first counter
	 * is expected to equal it, and the tab badge is expected to equal it plus 8.
	 */
	private int events;

	@Before
	public void setUp() {
		TestServers.backend();
	}

	/**
	 * Each call registers a new member with a fresh phone number. The height 165 is what the
	 * new-friend and visitor rows later show as "165cm".
	 */
	static JsonObject member(String nick) {
		return TestServers.member(TestServers.phone(), "NickName", nick, "Gender", "2", "BirthDay", "1992-03-01", "High",
				"165");
	}

	/** Two members follow me, like and comment on my dynamic and visit my page; then I open the notices page. */
	ListView notices() {
		JsonObject me = member("小周");
		String meId = id(me);
		// The DcID of this dynamic is the target of every like and reply below.
		String dyn = TestServers.post("api/Dynamic/SaveDynamic?", "CookCode", cook(me), "Content", "hello")
				.getAsJsonObject("Data").get("DcID").getAsString();
		String[] comments = { "好看", "不错" };
		// Each of the two members does each action once, so each of the four counters reaches 2.
		// The second member acts last and is expected first in every opened list.
		for (int i = 0; i < 2; i++) {
			String cook = cook(member(i == 0 ? "小吴" : "小郑"));
			TestServers.post("api/Friend/AddFriend?", "CookCode", cook, "toId", meId);
			TestServers.post("api/Dynamic/Like?", "CookCode", cook, "DynamicId", dyn);
			TestServers.post("api/Dynamic/ReplyDynamic?", "CookCode", cook, "DynamicId", dyn, "content", comments[i]);
			TestServers.post("api/Person/PersonalShow?", "CookCode", cook, "CusID", meId);
		}
		// Read before logging in, so `events` holds the backend's own figure and does not depend
		// on the app.
		events = TestServers.as(me, "api/Message/GetAllUnreadMsg?").getAsJsonObject("Data").get("Activity").getAsInt();

		TestServers.logIn(me);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestServers.tap(home.findViewById(R.id.rl_msg));
		TestServers.waitFor(() -> tab(2) != null && tab(2).isVisible());
		// The tab strip's first child holds the tab views. Index 1 is checked to be the notices
		// tab before it is tapped.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tab(2).getView().findViewById(R.id.tabs)).getChildAt(0);
		assertEquals("通知", text(tabs.getChildAt(1), R.id.tabName));
		TestServers.tap(tabs.getChildAt(1));
		ListView list = tab(2).getView().findViewById(R.id.lv_notify_msg);
		// Waits until the counters read, for example, "5 2 2 2 2" when events is 5.
		TestServers.waitFor(() -> counters(list).equals(events + " 2 2 2 2"));
		return list;
	}

	Fragment tab(int i) {
		// Fragments are found by the tag "TAB" plus the index. These tests use 2 for the message
		// tab and 1 for the events tab.
		return home.getSupportFragmentManager().findFragmentByTag("TAB" + i);
	}

	/**
	 * Joins each row's badge with spaces, and writes "0" for an empty (hidden) badge. Badges "",
	 * "2" and "3" give "0 2 3".
	 */
	static String counters(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			String badge = ChatTest.badge(row(list, i).findViewById(R.id.tv_empty)); // hidden at 0
			s.append(i == 0 ? "" : " ").append(badge.isEmpty() ? "0" : badge);
		}
		return s.toString();
	}

	@Test
	public void noticesPageShowsEachCounterFromTheBackend() {
		ListView list = notices();
		assertTrue(events > 1); // the seed's events are new to me
		String[] titles = { "活动推荐", "新朋友", "赞", "评论", "访客" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(row(list, i), R.id.tv_notify_type_title));
		}
		// the tab's count is the notices' (no chat yet)
		TestServers.waitFor(() -> ChatTest.badge(home.findViewById(R.id.ll_msg)).equals(String.valueOf(events + 8)));
	}

	@Test
	public void eachNoticeOpensItsList() {
		ListView list = notices();
		String[] titles = { "新朋友", "赞", "评论", "访客" };
		NotifyNewFriendActivity screen = null;
		// i is both the row clicked and the INT_FLAG extra expected in the started intent. 1 is
		// new friends, 2 likes, 3 comments and 4 visitors.
		for (int i = 1; i <= 4; i++) {
			list.performItemClick(row(list, i), i, i);
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(NotifyNewFriendActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(i, intent.getIntExtra(NotifyChildBean.INT_FLAG, 0));
			assertEquals("", ChatTest.badge(row(list, i).findViewById(R.id.tv_empty)));
			screen = Robolectric.buildActivity(NotifyNewFriendActivity.class, intent).setup().get();
			assertEquals(titles[i - 1], screen.tv_title.getText().toString());
			ListView people = ((PullToRefreshListView) screen.findViewById(R.id.lv_new_friend)).getRefreshableView();
			// The adapter count has two entries beyond the two members, so a count of 4 means both
			// members are loaded. Their first row is read at child index 1.
			TestServers.waitFor(() -> people.getCount() - 2 == 2 && people.getChildCount() == people.getCount());
			View first = people.getChildAt(1);
			assertEquals("小郑", text(first, R.id.tv_notify_user_name));
			if (i == 2) {
				assertEquals("赞了", text(first, R.id.tv_notify_praised));
			} else if (i == 3) {
				assertEquals("不错", text(first, R.id.tv_notify_comment));
			} else {
				assertEquals("165cm", text(first, R.id.tv_notify_height));
			}
			if (i == 4) {
				assertEquals("1", ChatTest.badge(first.findViewById(R.id.tv_notify_visitor_count)));
			}
			// the row (the avatar in likes and comments) opens the member's page; the liked or commented dynamic its own
			TestServers.tap(first.findViewById(i == 1 ? R.id.ll_new_friend : i == 4 ? R.id.ll_new_vistor : R.id.iv_notify_left));
			assertEquals(IndividualCenterActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			if (i == 2 || i == 3) {
				TestServers.tap(first.findViewById(R.id.rl_msg_content));
				// A final copy of `screen` for the lambda, because `screen` is reassigned on each
				// pass.
				NotifyNewFriendActivity s = screen;
				TestServers.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
				assertEquals(DetailDynamicActivity.class.getName(),
						shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// Opening each of the four lists cleared its own badge, so only the events count is left.
		assertEquals(events + " 0 0 0 0", counters(list));

		// the visitors have one page: the next one is empty
		pullUp((PullToRefreshListView) screen.findViewById(R.id.lv_new_friend));
		TestServers.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));

		// the events row switches to the events tab
		list.performItemClick(row(list, 0), 0, 0);
		TestServers.waitFor(() -> tab(1) != null && tab(1).isVisible());
		// Leaving through the events row clears that counter too.
		assertEquals("0 0 0 0 0", counters(list));
	}
}
