/*
 * Robolectric tests for the dynamic detail screen. Dynamics and comments are posted straight to
 * the test backend, and the app is then driven from the home feed. detailFromFeed() builds
 * HomeActivity, taps a part of the feed row and starts the DetailDynamicActivity that the app
 * asked for. commentLines() reads the comment lines of that screen's single row. The tests check
 * that the UI and the backend agree after commenting, replying, deleting a reply and deleting a
 * whole dynamic. They also cover the photo viewer opened from a thumbnail.
 */
package com.sybetia.pczylove.dynamic;

import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.dynamic.Members.feed;
import static com.sybetia.pczylove.dynamic.Members.row;
import static com.sybetia.pczylove.dynamic.Members.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.DetailDynamicActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.ImageShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One dynamic in detail; comment; reply to a comment and delete my reply; photos full-screen; deleting
 * my dynamic on its detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * Logged-in member, whose comments and replies the app shows as "小周".
	 */
	private JsonObject me;
	private JsonObject alan;
	private JsonObject bei;
	/**
	 * Set by detailFromFeed() and some tests. commentFromTheFeedRow reuses it to reread the feed
	 * after commenting.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		TestServers.backend();
		me = TestServers.logIn(TestServers.member("小周"));
		alan = TestServers.member("阿兰");
		bei = TestServers.member("小北");
	}

	/** Taps the feed row's part that opens the detail screen, and opens it as the app starts it. */
	private DetailDynamicActivity detailFromFeed(String content, int part) {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, content);
		TestServers.tap(shown(feed, row(feed, content)).findViewById(part));
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DetailDynamicActivity.class.getName(), detail.getComponent().getClassName());
		return Robolectric.buildActivity(DetailDynamicActivity.class, detail).setup().get();
	}

	private static ViewGroup commentLines(DetailDynamicActivity detail) {
		// The detail list holds just the dynamic at position 0. R.id.asdfs is the container of its
		// comment lines, one child per comment or reply.
		return shown((ListView) detail.findViewById(R.id.lv_detail), 0).findViewById(R.id.asdfs);
	}

	@Test
	public void viewAllCommentsOpensTheDetail() {
		String id = Members.post(alan, "周五聚餐");
		String[] lines = { "小北: 我报名", "阿兰: 欢迎", "小北: 几点开始", "阿兰: 七点" };
		for (String line : lines) {
			// The author is chosen by the line's prefix. substring(4) drops the name, the colon
			// and the space, so "小北: 我报名" is posted as "我报名".
			Members.comment(line.startsWith("小北") ? bei : alan, id, line.substring(4));
		}
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, "周五聚餐");
		// the feed row shows three lines, then the way to all of them
		ViewGroup rowLines = shown(feed, row(feed, "周五聚餐")).findViewById(R.id.asdfs);
		// Four comments give three lines plus a fourth child at index 3 that shows the total and
		// opens the detail.
		assertEquals(4, rowLines.getChildCount());
		assertEquals("查看全部4条评论", text(rowLines.getChildAt(3), R.id.tx_commnets));
		TestServers.tap(rowLines.getChildAt(3));

		DetailDynamicActivity detail = Robolectric
				.buildActivity(DetailDynamicActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("动态详情", detail.tv_title.getText().toString());
		ListView list = detail.findViewById(R.id.lv_detail);
		// A single adapter entry: the dynamic itself, with every comment inline rather than in
		// rows of its own.
		assertEquals(1, list.getAdapter().getCount());
		View dynamic = shown(list, 0);
		assertEquals("阿兰", text(dynamic, R.id.tv_name));
		assertEquals("周五聚餐", text(dynamic, R.id.tv_content));
		ViewGroup all = dynamic.findViewById(R.id.asdfs);
		assertEquals(lines.length, all.getChildCount());
		for (int i = 0; i < lines.length; i++) {
			assertEquals(lines[i], text(all.getChildAt(i), R.id.tx_commnets));
		}
	}

	@Test
	public void commentFromTheFeedRow() {
		String id = Members.post(alan, "求推荐电影");
		DetailDynamicActivity detail = detailFromFeed("求推荐电影", R.id.ll_comment);
		// the comment box opens at once
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box.isShowing());
		TestServers.tap(box.findViewById(R.id.btn));
		// Submitting an empty box only shows a toast and keeps the box open for the second try.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) box.findViewById(R.id.edit)).setText("星际穿越");
		TestServers.tap(box.findViewById(R.id.btn));

		TestServers.waitFor(() -> commentLines(detail).getChildCount() == 1);
		assertEquals("小周: 星际穿越", text(commentLines(detail), R.id.tx_commnets));
		// The backend must store the comment under the logged-in member's CusID, not only show it.
		JsonObject comment = Members.dynamic(me, id).getAsJsonObject("Data").getAsJsonArray("Commnets").get(0)
				.getAsJsonObject();
		assertEquals("星际穿越", comment.get("Content").getAsString());
		assertEquals(TestServers.id(me), comment.get("CusID").getAsString());
		// the feed's row follows
		ListView feed = feed(home, "求推荐电影");
		TestServers.waitFor(() -> "小周: 星际穿越".equals(text(shown(feed, row(feed, "求推荐电影")), R.id.tx_commnets)));
	}

	@Test
	public void replyToACommentThenDeleteMyReply() {
		String id = Members.post(alan, "有人打羽毛球吗");
		Members.comment(bei, id, "我来");
		DetailDynamicActivity detail = detailFromFeed("有人打羽毛球吗", R.id.ll_dynamic);

		// Tapping another member's comment opens a reply box. The reply is shown as a second line
		// in "replier回复author: text" form, and the backend stores it under that comment's Replies.
		TestServers.tap(commentLines(detail).getChildAt(0));
		Dialog box = ShadowDialog.getLatestDialog();
		((EditText) box.findViewById(R.id.edit)).setText("算我一个");
		TestServers.tap(box.findViewById(R.id.btn));
		TestServers.waitFor(() -> commentLines(detail).getChildCount() == 2);
		assertEquals("小周回复小北: 算我一个", text(commentLines(detail).getChildAt(1), R.id.tx_commnets));
		assertEquals("算我一个", Members.dynamic(me, id).getAsJsonObject("Data").getAsJsonArray("Commnets").get(0)
				.getAsJsonObject().getAsJsonArray("Replies").get(0).getAsJsonObject().get("Content").getAsString());

		// my own line offers to delete it
		TestServers.tap(commentLines(detail).getChildAt(1));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确认要删除该评论么", text(confirm.getWindow().getDecorView(), R.id.tv_dilog_content));
		TestServers.tap(confirm.findViewById(R.id.btn_positive));
		TestServers.waitFor(() -> commentLines(detail).getChildCount() == 1);
		assertEquals("小北: 我来", text(commentLines(detail), R.id.tx_commnets));
		// The comment itself stays; only its Replies array empties.
		assertEquals(0, Members.dynamic(me, id).getAsJsonObject("Data").getAsJsonArray("Commnets").get(0)
				.getAsJsonObject().getAsJsonArray("Replies").size());
	}

	@Test
	public void photosOpenFullScreen() throws Exception {
		Members.postWithPhotos(alan, "海边的照片", 3);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView feed = feed(home, "海边的照片");
		GridView grid = shown(feed, row(feed, "海边的照片")).findViewById(R.id.grid_item);
		assertEquals(3, grid.getAdapter().getCount());
		// The second thumbnail is tapped, but the viewer still gets all three photos.
		TestServers.tap(grid.getChildAt(1).findViewById(R.id.ll_ll));

		Intent photos = shadowOf(home).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), photos.getComponent().getClassName());
		ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, photos).setup().get();
		ViewPager pages = show.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2, false);
		// The "filename" extra holds the photo names separated by '#'. After paging to index 2, a
		// page tagged with the third name must exist.
		TestServers.waitFor(() -> pages.findViewWithTag(photos.getStringExtra("filename").split("#")[2]) != null);
	}

	@Test
	public void deletingMyDynamicOnItsDetailScreen() {
		String id = Members.post(me, "发错了");
		DetailDynamicActivity detail = detailFromFeed("发错了", R.id.ll_dynamic);
		View mine = shown((ListView) detail.findViewById(R.id.lv_detail), 0);
		// The ll_call action is hidden on my own dynamic.
		assertEquals(View.GONE, mine.findViewById(R.id.ll_call).getVisibility());
		TestServers.tap(mine.findViewById(R.id.ll_delete));
		TestServers.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
		ListView list = detail.findViewById(R.id.lv_detail);
		TestServers.waitFor(() -> list.getAdapter().getCount() == 0);
		// The backend answers with this Message once the dynamic is gone.
		assertEquals("动态不存在", Members.dynamic(me, id).get("Message").getAsString());
	}
}
