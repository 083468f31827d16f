/*
 * Robolectric tests that drive the app's dynamics lists against the test backend that TestServers
 * starts. Each test first sets up posts, comments, replies or follows over HTTP through Members.
 * It then reaches the screen the way a user would and checks both the rows shown and, where
 * useful, what the backend now returns. dynamicsOf only works once the home feed shows the given
 * dynamic, because it enters the member's list through that row's poster and profile. List
 * positions include the pull-to-refresh header, so data row i sits at position i + 1.
 */
package com.sybetia.pczylove.dynamic;

import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.dynamic.Members.feed;
import static com.sybetia.pczylove.dynamic.Members.row;
import static com.sybetia.pczylove.dynamic.Members.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.GetFriensDynamicsActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.SelfDynamicActivity;
import com.sybetia.pczylove.model.Dynamic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My own or a friend's dynamics, deleting mine (SelfDynamicActivity); friends' dynamics. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * The logged-in member's JSON as logIn returns it; Members and TestServers.as use it as the
	 * identity for backend calls.
	 */
	private JsonObject me;
	private JsonObject alan;

	@Before
	public void setUp() {
		// Starts the backend before any member is created, because member and logIn below both go
		// through it.
		TestServers.backend();
		// 小周 is the logged-in user, so every screen built later shows 小周's view; 阿兰 is only
		// registered.
		me = TestServers.logIn(TestServers.member("小周"));
		alan = TestServers.member("阿兰");
	}

	/** SelfDynamicActivity as a profile's dynamics line opens it: the dynamic's feed row, its poster's part, that line. */
	private static ListView dynamicsOf(String content) {
		// A new home screen on each call, so its feed is loaded after the test's posts.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, content);
		// Tapping the poster part of the row starts the profile, whose intent is then taken from
		// the home screen's shadow.
		TestServers.tap(shown(feed, row(feed, content)).findViewById(R.id.ll_info));
		IndividualCenterActivity profile = Robolectric
				.buildActivity(IndividualCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		View line = profile.findViewById(R.id.tv_dynamic_self);
		// The dynamics line is not tappable until the profile attaches its listener, so the test
		// waits rather than tapping at once.
		TestServers.waitFor(() -> shadowOf(line).getOnClickListener() != null);
		TestServers.tap(line);
		SelfDynamicActivity screen = Robolectric
				.buildActivity(SelfDynamicActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		// The title confirms the screen opened as the personal dynamics list.
		assertEquals("个人动态", screen.tv_title.getText().toString());
		// The inner ListView is returned, so its adapter count includes the pull-to-refresh header
		// and footer.
		return ((PullToRefreshListView) screen.findViewById(R.id.lv_dynamic)).getRefreshableView();
	}

	@Test
	public void myDynamicsThenDeleteOneAndAFriendsDynamics() {
		// Listed newest first; the loop posts from the end, so 第一条 goes up first and 第三条 last.
		String[] mine = { "第三条", "第二条", "第一条" };
		for (int i = mine.length - 1; i >= 0; i--) {
			Members.post(me, mine[i]);
		}
		ListView list = dynamicsOf("第一条");
		// rows between the pull-to-refresh header and footer, newest first
		TestServers.waitFor(() -> list.getAdapter().getCount() - 2 == mine.length);
		// Position i + 1 skips the header, for example i = 0 reads position 1, which should be
		// 第三条.
		for (int i = 0; i < mine.length; i++) {
			assertEquals(mine[i], text(shown(list, i + 1), R.id.tv_content));
		}
		// Position 2 holds 第二条, the middle row, so the check after deleting shows both of its
		// neighbours closing up.
		View second = shown(list, 2);
		assertEquals(View.VISIBLE, second.findViewById(R.id.ll_delete).getVisibility());
		TestServers.tap(second.findViewById(R.id.ll_delete));
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
		// Three rows drop to two once the confirmed delete has reached the list.
		TestServers.waitFor(() -> list.getAdapter().getCount() - 2 == 2);
		assertEquals("第三条", text(shown(list, 1), R.id.tv_content));
		assertEquals("第一条", text(shown(list, 2), R.id.tv_content));
		// The backend's own list is checked too; index 1 being 第一条 means it also lists newest
		// first.
		JsonArray left = TestServers.as(me, "api/Dynamic/DynamicPersonal22?").getAsJsonArray("Data");
		assertEquals(2, left.size());
		assertEquals("第一条", left.get(1).getAsJsonObject().get("DyContent").getAsString());

		// a friend's dynamics: no delete button
		Members.post(alan, "阿兰的近况");
		// Opened from 阿兰's feed row, so this is 阿兰's list as 小周 sees it.
		ListView theirs = dynamicsOf("阿兰的近况");
		TestServers.waitFor(() -> theirs.getAdapter().getCount() - 2 == 1);
		assertEquals("阿兰", text(shown(theirs, 1), R.id.tv_name));
		assertEquals(View.GONE, shown(theirs, 1).findViewById(R.id.ll_delete).getVisibility());
	}

	/** Deleting my comment that has a reply, below a comment without replies. */
	@Test
	public void deleteMyRepliedCommentBelowAnother() {
		String id = Members.post(me, "周末去哪");
		Members.comment(alan, id, "爬山");
		Members.comment(me, id, "看海");
		// Index 1 is 小周's 看海, the second comment, because 阿兰's 爬山 was posted before it.
		String mine = Members.dynamic(me, id).getAsJsonObject("Data").getAsJsonArray("Commnets").get(1).getAsJsonObject()
				.get("CommentID").getAsString();
		// 阿兰 replies to 看海 by its CommentID, so the comment being deleted has a reply.
		TestServers.as(alan, "api/Dynamic/ReplyDynamic2?", "DynamicId", id, "content", "好", "ReplyCommentID", mine,
				"ReplyNickName", "小周");
		ListView list = dynamicsOf("周末去哪");
		TestServers.waitFor(() -> list.getAdapter().getCount() - 2 == 1);
		// asdfs holds the row's comment lines; child 0 is 爬山 and child 1 is 看海.
		ViewGroup lines = shown(list, 1).findViewById(R.id.asdfs);
		assertEquals("小周: 看海", text(lines.getChildAt(1), R.id.tx_commnets));
		TestServers.tap(lines.getChildAt(1));
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
		// The wait ends once the comment area holds only one line.
		TestServers.waitFor(() -> ((ViewGroup) shown(list, 1).findViewById(R.id.asdfs)).getChildCount() == 1);
	}

	@Test
	public void friendsDynamicsOfTheMembersIFollow() {
		JsonObject bei = TestServers.member("小北");
		// Not followed, so 路人的话 must stay out of the friends' list.
		JsonObject stranger = TestServers.member("路人");
		Members.follow(me, alan);
		Members.follow(me, bei);
		Members.post(alan, "兰的第一条");
		Members.post(stranger, "路人的话");
		Members.post(bei, "北的近况");
		Members.post(alan, "兰的新动态");

		// Built directly, not through navigation from home.
		GetFriensDynamicsActivity screen = Robolectric.buildActivity(GetFriensDynamicsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_dynamic)).getRefreshableView();
		// The adapter can be null until the first load, so it is checked before counting.
		TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 3);
		// Newest first, with 路人的话 left out: it was posted between 兰的第一条 and 北的近况.
		String[] friends = { "兰的新动态", "北的近况", "兰的第一条" };
		for (int i = 0; i < friends.length; i++) {
			assertEquals(friends[i], ((Dynamic) list.getAdapter().getItem(i + 1)).getDyContent());
		}
		// the adapter's first row is its header; the rows after it show the dynamics
		assertEquals("北的近况", text(shown(list, 2), R.id.tv_content));
		assertEquals("小北", text(shown(list, 2), R.id.tv_name));
		assertEquals("兰的第一条", text(shown(list, 3), R.id.tv_content));
	}

	/** A reply written in the friends' list shows under that dynamic only, with more dynamics listed. */
	@Test
	public void replyInFriendsDynamicsStaysUnderItsDynamic() {
		Members.follow(me, alan);
		for (String c : new String[] { "兰一", "兰二", "兰三" }) {
			Members.post(alan, c);
		}
		GetFriensDynamicsActivity screen = Robolectric.buildActivity(GetFriensDynamicsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_dynamic)).getRefreshableView();
		TestServers.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - 2 == 3);
		// Position 2 is 兰二, the middle of 兰三, 兰二 and 兰一, so a reply shown under the wrong row
		// would be caught on either side.
		TestServers.tap(shown(list, 2).findViewById(R.id.btn_call));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).setText("真好");
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn));
		TestServers.waitFor(() -> ((ViewGroup) shown(list, 2).findViewById(R.id.asdfs)).getChildCount() == 1);
		// Row 3 (兰一) must still have no comment lines.
		assertEquals(0, ((ViewGroup) shown(list, 3).findViewById(R.id.asdfs)).getChildCount());
	}
}
