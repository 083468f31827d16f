/*
 * Drives the member search screens end to end under Robolectric, with the server side provided by
 * TestServers. Each test creates members with a saved first profile step, logs one in, fills in a
 * search form and checks the rows that come back. It then taps row buttons and checks the next
 * started intent. The helpers unwrap the pull-to-refresh list's adapter, find condition rows by
 * their label and drag the picker wheels with synthetic touch events. Rows arrive asynchronously,
 * so every check on a result list or a toast first waits until it has filled.
 */
package com.sybetia.pczylove.search;

import static com.sybetia.pczylove.TestServers.cook;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.next;
import static com.sybetia.pczylove.TestServers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.ConditionsSearchActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.SearchActivity;
import com.sybetia.pczylove.activity.SearchDetailsActivity;
import com.sybetia.pczylove.activity.SearchFriend;
import com.sybetia.pczylove.activity.SearchResultActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search members from the home screen; the older search screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		TestServers.backend();
	}

	/** A member with profile step 1 saved (so searches list it). */
	static JsonObject member(String nick, int age, String province, String city) {
		// The birthday year is the current year minus the age, so an age worked out as a
		// difference of years comes back exactly: member("x", 25, ...) this year gives 25.
		int year = Calendar.getInstance().get(Calendar.YEAR) - age;
		return TestServers.member(TestServers.phone(), "NickName", nick, "Gender", "2", "BirthDay", year + "-06-01", "High",
				"165", "Province", province, "City", city);
	}

	static Intent started(Activity from) {
		// Robolectric removes the intent it returns from the queue and gives null when nothing was
		// started; the second test relies on that null.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The app's own adapter behind a pull-to-refresh list (which adds header and footer rows). */
	static ListAdapter rows(Activity screen, int listId) {
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		ListAdapter a = list.getAdapter();
		// Without unwrapping, getCount would also count the header and footer rows that the
		// pull-to-refresh list adds, and every expected count would be off.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Row i of a pull-to-refresh list as the screen shows it, scrolled to as a user would. */
	static View row(Activity screen, int listId, int i) {
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// Adapter position i sits below the header rows. It is selected and the main looper
		// drained so that the row is laid out as a child; the child index is taken relative to the
		// first visible position.
		int p = i + list.getHeaderViewsCount();
		list.setSelection(p);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	/** The search form, opened from the search button of the home screen's first tab. */
	static SearchFriend searchForm() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestServers.tap(home.getSupportFragmentManager().findFragmentByTag("TAB0").getView().findViewById(R.id.btRight));
		return next(home, SearchFriend.class);
	}

	static List<String> names(ListAdapter a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Passing null as the convertView and the parent makes the adapter build a fresh row
			// view for each position, so names are read without any layout.
			l.add(text(a.getView(i, null, null), R.id.tv_name));
		}
		return l;
	}

	static void waitToast(String text) {
		// Polls until the most recent toast has exactly this text; an earlier toast with other
		// text does not count.
		TestServers.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Drags a picker wheel up by whole rows (40dp each) and lets go, as a finger does. */
	static void drag(View picker, int rows) {
		// One row is 40dp converted to pixels for the test display, so with a density of 2 a drag
		// of 7 rows moves the finger up 560px from y=600.
		int dy = rows * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				picker.getResources().getDisplayMetrics());
		long t = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 600, 0));
		// The move and the release carry event times one and three seconds after the press, so the
		// gesture reads as a slow drag rather than an instant jump.
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 600 - dy, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 50, 600 - dy, 0));
	}

	/** The condition row with this label in a search form. */
	static View conditionRow(Activity form, String label) {
		LinearLayout rows = form.findViewById(R.id.search_basic);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text(rows.getChildAt(i), R.id.tv_name).equals(label)) {
				return rows.getChildAt(i);
			}
		}
		// A missing label fails the test with the label in the message instead of a
		// NullPointerException.
		throw new AssertionError("no row " + label);
	}

	@Test
	public void searchByIdAndAgeThenChatAndOpenProfile() {
		JsonObject me = member("搜索者", 30, "", "");
		JsonObject a = member("寻友甲", 25, "", "");
		JsonObject b = member("寻友乙", 28, "", "");
		// At 40 this member matches the name search but falls outside the 24-29 age range. The
		// searcher's nickname does not contain "寻友", so three rows are expected at first.
		member("寻友丙", 40, "", "");
		TestServers.logIn(me);
		SearchFriend form = searchForm();

		// an ID nobody has
		EditText searchId = form.findViewById(R.id.et_searchID);
		searchId.setText("寻友无此人");
		TestServers.tap(form.findViewById(R.id.btn_two));
		SearchResultActivity none = next(form, SearchResultActivity.class);
		waitToast("无会员到达要求，请放宽条件再搜索！");
		// The empty result still opens the result screen; the toast and an empty adapter are its
		// only signs.
		assertEquals(0, rows(none, R.id.lv_surrend).getCount());

		searchId.setText("寻友");
		TestServers.tap(form.findViewById(R.id.btn_two));
		SearchResultActivity all = next(form, SearchResultActivity.class);
		// The result rows load asynchronously, so the test waits for the count before reading the
		// names.
		TestServers.waitFor(() -> rows(all, R.id.lv_surrend).getCount() == 3);
		assertEquals(List.of("寻友甲", "寻友乙", "寻友丙"), names(rows(all, R.id.lv_surrend)));

		// age 24 (row 7 after 不限) to 29 (row 5 of the ages above 24)
		View ageRow = conditionRow(form, "年龄");
		TestServers.tap(ageRow);
		Dialog picker = ShadowDialog.getLatestDialog();
		drag(picker.findViewById(R.id.frist_picker), 7);
		drag(picker.findViewById(R.id.two_picker), 5);
		TestServers.tap(picker.findViewById(R.id.two_btn));
		assertEquals("24岁-29岁", text(ageRow, R.id.tv_value));
		TestServers.tap(form.findViewById(R.id.btn_two));
		SearchResultActivity aged = next(form, SearchResultActivity.class);
		TestServers.waitFor(() -> rows(aged, R.id.lv_surrend).getCount() == 2);
		ListAdapter found = rows(aged, R.id.lv_surrend);
		assertEquals(List.of("寻友甲", "寻友乙"), names(found));
		// The age text ends with a space; the expected string keeps it.
		assertEquals("28岁 ", text(found.getView(1, null, null), R.id.tv_msg1));

		// Row 0 is 寻友甲 (member a), so the chat intent must carry a's id and nickname; row 1 is 寻友乙
		// (member b), whose profile opens.
		TestServers.tap(row(aged, R.id.lv_surrend, 0).findViewById(R.id.btn_call));
		Intent chat = started(aged);
		assertEquals(SpeakActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(id(a), chat.getStringExtra("cusID"));
		assertEquals("寻友甲", chat.getStringExtra("NickName"));
		TestServers.tap(row(aged, R.id.lv_surrend, 1).findViewById(R.id.ll_info));
		Intent profile = started(aged);
		assertEquals(IndividualCenterActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(id(b), profile.getStringExtra("cusID"));
	}

	@Test
	public void olderSearchScreens() {
		JsonObject me = member("旧搜者", 30, "", "");
		// The searcher's own nickname also contains "旧搜", yet only two rows are expected, so the
		// list has to leave out the logged-in member.
		JsonObject a = member("旧搜甲", 26, "", "");
		JsonObject b = member("旧搜乙", 33, "", "");
		TestServers.logIn(me);
		// the criteria as SearchActivity hands them on (its what-6 reply)
		Intent intent = new Intent(GSApplication.getInstance(), SearchDetailsActivity.class)
				.putExtra("Search_json", "{\"NickName\":\"旧搜\",\"ToAge\":\"0#0\"}");
		SearchDetailsActivity details = Robolectric.buildActivity(SearchDetailsActivity.class, intent).setup().get();
		LinearLayout list = details.findViewById(R.id.ll_search_list);
		TestServers.waitFor(() -> list.getChildCount() == 2);
		assertEquals("旧搜甲", text(list.getChildAt(0), R.id.tv_name));
		assertEquals("旧搜乙", text(list.getChildAt(1), R.id.tv_name));
		// Both figures come from member(): a height of 165 and an age of 33, written with double
		// spaces and a trailing space.
		assertEquals("身高  165cm  / 年龄  33岁 ", text(list.getChildAt(1), R.id.tv_msg1));

		TestServers.tap(list.getChildAt(0).findViewById(R.id.btn_like));
		waitToast("关注成功");
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_like).getVisibility());
		// Only one follow exists at this point, so entry 0 of the follow list must point at member
		// a.
		JsonObject mine = TestServers.post("api/Friend/GetMyAttention?", "CookCode", cook(me));
		assertEquals(id(a), mine.getAsJsonArray("Data").get(0).getAsJsonObject().get("ToID").getAsString());

		// a session the server no longer knows is refused
		SharedPreferencesHelper.getInstance(details).putStringValue("CookCode", "ck-expired");
		TestServers.tap(list.getChildAt(1).findViewById(R.id.btn_like));
		waitToast("关注失败");
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn_like).getVisibility());

		TestServers.tap(list.getChildAt(1).findViewById(R.id.ll_people));
		Intent profile = started(details);
		assertEquals(IndividualCenterActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(id(b), profile.getStringExtra("cusID"));
		// The profile opened from this screen carries 5 as its FLAG_IN extra; 0 is only the
		// fallback when the extra is absent.
		assertEquals(5, profile.getIntExtra("FLAG_IN", 0));

		// back to the conditions: the age range is kept as "low#high"; its search button sends nothing
		TestServers.tap(details.findViewById(R.id.detailts_btn_two));
		SearchActivity form = next(details, SearchActivity.class);
		// The older conditions form is expected to build exactly 14 condition rows inside
		// search_basic.
		assertEquals(14, ((LinearLayout) form.findViewById(R.id.search_basic)).getChildCount());
		View ageRow = conditionRow(form, "年龄");
		TestServers.tap(ageRow);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Only the first wheel is moved, by 3 rows, which leaves the upper bound open and is
		// expected to read "20岁以上".
		drag(picker.findViewById(R.id.frist_picker), 3);
		TestServers.tap(picker.findViewById(R.id.two_btn));
		assertEquals("20岁以上", text(ageRow, R.id.tv_value));
		TestServers.tap(form.findViewById(R.id.search_but));
		// Tapping search on this form starts no activity, so the next started intent is null.
		assertNull(started(form));

		ConditionsSearchActivity conditions = Robolectric.buildActivity(ConditionsSearchActivity.class).setup().get();
		// Only checks that the conditions screen can be built and shown without crashing.
		assertEquals(View.VISIBLE, conditions.getWindow().getDecorView().getVisibility());
	}
}
