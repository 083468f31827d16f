/*
 * Tests the same-city event screens against the test backend: the list, adding an event, the
 * filter screen, an event's detail screen with sign-up, and the list of who signed up. Events and
 * sign-ups by other members are created straight over HTTP with addEvent and join, and the screens
 * are then built and read. list, row and openNewest build on one another: list waits for the
 * adapter, row lets the main looper lay out rows before reading one, and openNewest taps row 0 and
 * builds the detail screen from the intent that tap started. setUp logs in one member and
 * registers a second, zhou, who owns the events.
 */
package com.sybetia.pczylove.event;

import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.pick;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.AbFindActivity;
import com.sybetia.pczylove.activity.AbInfoActivity;
import com.sybetia.pczylove.activity.AbPeopleActivity;
import com.sybetia.pczylove.activity.AddAbActivity;
import com.sybetia.pczylove.activity.MyAbActivity;
import com.sybetia.pczylove.activity.UserActivity;
import com.sybetia.pczylove.util.GSApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The same-city events list; starting one; the filter; one event and signing up; who signed up. */
@RunWith(RobolectricTestRunner.class)
public class SameCityTest {
	/**
	 * The logged-in member, who views the screens and signs up.
	 */
	private JsonObject me;
	/**
	 * A second registered member who is not logged in; the events are started as this member, so
	 * they come from someone other than the viewer.
	 */
	private JsonObject zhou;

	@Before
	public void setUp() {
		TestServers.backend();
		me = TestServers.logIn(People.member("小安"));
		zhou = People.member("老周");
	}

	/** A same-city event the member starts from another phone; returns its id. */
	private static String addEvent(JsonObject m, String title, String type) {
		// Posts an event with fixed dates and place; the content is the title followed by "，欢迎报名",
		// which viewAnEventAndSignUp waits for. The reply's CeID is returned for join and the
		// AbPeople request.
		return TestServers.post("api/Legacy/AddAb?", "CusID", id(m), "CeLocation", "广东省深圳市南山区", "Title",
				title, "StartDate", "2030-06-01", "EndDate", "2030-06-02", "CeCategory", type, "CeContent",
				title + "，欢迎报名").get("CeID").getAsString();
	}

	private static void join(JsonObject m, String ceId, String message) {
		// An empty message is allowed and still counts as a sign-up, as the 1人 count in
		// viewAnEventAndSignUp shows.
		TestServers.post("api/Legacy/AddAbPeople?", "CusID", id(m), "CeID", ceId, "Message", message);
	}

	/** The list screen once its reply is shown (newest event first). */
	private static MyAbActivity list() {
		MyAbActivity list = Robolectric.buildActivity(MyAbActivity.class).setup().get();
		ListView events = list.findViewById(R.id.listView);
		// The adapter stays null until the list's reply is shown, so reading rows before this
		// would find none.
		waitFor(() -> events.getAdapter() != null);
		return list;
	}

	/** The row shown at this position of the list (laid out on the screen). */
	private static View row(ListView list, int position) {
		// Runs pending main-thread work so the ListView lays out its rows; getChildAt counts
		// visible rows only, so the position is offset by the first visible one, e.g. position 1
		// with first visible 0 is child 1.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The event screen as a tap on the list's newest row opens it. */
	private static AbInfoActivity openNewest() {
		MyAbActivity list = list();
		// Row 0 is the newest event, so this opens the event added last.
		TestServers.tap(row(list.findViewById(R.id.listView), 0));
		Intent info = shadowOf(list).getNextStartedActivity();
		assertEquals(AbInfoActivity.class.getName(), info.getComponent().getClassName());
		return Robolectric.buildActivity(AbInfoActivity.class, info).setup().get();
	}

	@Test
	public void listShowsNewestFirstAndOpensOne() throws Exception {
		// Two events added in order; the later one, 周末羽毛球, must be row 0.
		addEvent(zhou, "江边夜跑", "运动");
		addEvent(zhou, "周末羽毛球", "运动");
		MyAbActivity list = list();
		assertEquals("我的活动", list.tv_title.getText().toString());
		ListView events = list.findViewById(R.id.listView);
		View first = row(events, 0);
		assertEquals("周末羽毛球", text(first, R.id.tv_ab_name));
		// StartDate "2030-06-01" is shown with " 00:00" appended.
		assertEquals("2030-06-01 00:00", text(first, R.id.tv_time));
		assertEquals("广东省深圳市南山区", text(first, R.id.tv_local));
		// No one has signed up yet, so the count reads 0人.
		assertEquals("0人", text(first, R.id.tv_people_num));
		assertEquals("江边夜跑", text(row(events, 1), R.id.tv_ab_name));

		TestServers.tap(first);
		Intent info = shadowOf(list).getNextStartedActivity();
		assertEquals(AbInfoActivity.class.getName(), info.getComponent().getClassName());
		// The tapped row's event travels as JSON text in the "abInfo" extra; its Title must be the
		// tapped row's.
		assertEquals("周末羽毛球", new JSONObject(info.getStringExtra("abInfo")).getString("Title"));
	}

	@Test
	public void startAnEventWithTheDateAndPlacePickers() {
		MyAbActivity list = list();
		// btn_two starts the add screen for a result, so the list can take back the result once
		// the event is saved.
		TestServers.tap(list.findViewById(R.id.btn_two));
		IntentForResult start = shadowOf(list).getNextStartedActivityForResult();
		AddAbActivity add = Robolectric.buildActivity(AddAbActivity.class, start.intent).setup().get();
		TestServers.tap(add.findViewById(R.id.btn_add));
		// An empty form is refused with the incomplete-information toast.
		assertEquals("请填写完整的信息", ShadowToast.getTextOfLatestToast());

		pick(add.findViewById(R.id.ll_nation), R.id.pick_province, 0);
		((EditText) add.findViewById(R.id.et_title)).setText("江边骑行");
		((EditText) add.findViewById(R.id.et_content)).setText("沿江骑行二十公里");
		pick(add.findViewById(R.id.ll_type), 1);
		// The year wheel counts from the current year: moving it one entry makes the start year
		// year + 1, as asserted below.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		pick(add.findViewById(R.id.ll_starttime), R.id.pick_year, 1);
		// The end year is left one entry below the start's, so the next submit is refused with the
		// time-error toast.
		pick(add.findViewById(R.id.ll_endtime), R.id.pick_year, 0);
		assertTrue(text(add, R.id.tv_starttime).startsWith((year + 1) + "-"));
		TestServers.tap(add.findViewById(R.id.btn_add));
		assertEquals("时间设置错误", ShadowToast.getTextOfLatestToast());

		// Two entries puts the end year after the start year, so this submit goes through and the
		// screen finishes.
		pick(add.findViewById(R.id.ll_endtime), R.id.pick_year, 2);
		TestServers.tap(add.findViewById(R.id.btn_add));
		waitFor(add::isFinishing);
		// Hands the add screen's result code and data back to the list, which then shows the new
		// event.
		shadowOf(list).receiveResult(start.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ListView events = list.findViewById(R.id.listView);
		// The list updates asynchronously, so the test polls until row 0 shows the new title
		// instead of reading it at once.
		waitFor(() -> text(row(events, 0), R.id.tv_ab_name).equals("江边骑行"));
		assertEquals("北京市北京市东城区", text(row(events, 0), R.id.tv_local));
		// Type entry 1 shows as 运动, and the province wheel's first entry gives 北京市北京市东城区.
		assertEquals("运动", text(row(events, 0), R.id.tv_type));
		assertTrue(text(row(events, 0), R.id.tv_time).startsWith((year + 1) + "-"));
	}

	@Test
	public void filterSendsThePickedPlaceTimeAndType() {
		// The filter screen gets the current filter as a '#'-separated string of place, time, type
		// and a trailing field; here time is empty, and place and type show on the screen at once.
		Intent open = new Intent(GSApplication.getInstance(), AbFindActivity.class).putExtra("view_change_msg",
				"北京市北京市东城区##运动#a");
		AbFindActivity find = Robolectric.buildActivity(AbFindActivity.class, open).setup().get();
		assertEquals("北京市北京市东城区", text(find, R.id.tv_nation));
		assertEquals("运动", text(find, R.id.tv_type));
		// Time entry 3 reads 近一周, and the sent filter carries the date seven days from today.
		pick(find.findViewById(R.id.ll_time), 3);
		assertEquals("近一周", text(find, R.id.tv_time));
		// Type entry 0 leaves the type empty, so the sent string has nothing between the date and
		// the trailing "a".
		pick(find.findViewById(R.id.ll_type), 0);
		TestServers.tap(find.findViewById(R.id.btn_find));

		Calendar week = Calendar.getInstance();
		week.add(Calendar.DATE, 7);
		// Builds the date as the screen sends it, month and day unpadded: month 1 and day 5 appear
		// as "1" and "5", not "01" and "05".
		String date = week.get(Calendar.YEAR) + "-" + (week.get(Calendar.MONTH) + 1) + "-" + week.get(Calendar.DATE);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The filter goes back as an application broadcast, not an activity result; the last
		// broadcast sent is the filter's.
		Intent filter = sent.get(sent.size() - 1);
		assertEquals("Intent_Action_View_Change", filter.getAction());
		assertEquals(11, filter.getIntExtra("view_change", 0));
		assertEquals("北京市北京市东城区#" + date + "##a", filter.getStringExtra("view_change_msg"));
		assertTrue(find.isFinishing());
	}

	@Test
	public void viewAnEventAndSignUp() {
		// Another member signs up first with no message, so the count starts at 1人 and the
		// viewer's sign-up is the second entry.
		String ceId = addEvent(zhou, "湿地观鸟", "户外");
		join(People.member("小夏"), ceId, "");
		AbInfoActivity info = openNewest();
		assertEquals("湿地观鸟", text(info, R.id.tv_ab_name));
		assertEquals("1人", text(info, R.id.tv_people_num));
		// Name and count are on screen at once, but the content shows only later, so it is polled.
		waitFor(() -> text(info, R.id.tv_content).equals("湿地观鸟，欢迎报名"));
		assertEquals("我要报名", text(info, R.id.btn_add));

		TestServers.tap(info.findViewById(R.id.btn_add));
		// The sign-up button opens a dialog for a message; its first button sends the sign-up.
		Dialog message = ShadowDialog.getLatestDialog();
		((EditText) message.findViewById(R.id.edit)).setText("我带望远镜");
		TestServers.tap(message.findViewById(R.id.frist_btn));
		waitFor(info::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// Read as the organiser zhou; entries come in sign-up order, so the viewer's message is at
		// index 1.
		JsonArray people = TestServers.post("api/Legacy/AbPeople?", "CusID", id(zhou), "CeID", ceId)
				.getAsJsonArray("EventsPersonal");
		assertEquals(2, people.size());
		assertEquals("我带望远镜", people.get(1).getAsJsonObject().get("Message").getAsString());

		// opened again, the button says so and opens nothing
		AbInfoActivity again = openNewest();
		waitFor(() -> text(again, R.id.tv_content).equals("湿地观鸟，欢迎报名"));
		// The count now includes the viewer's own sign-up.
		assertEquals("2人", text(again, R.id.tv_people_num));
		assertEquals("我已报名", text(again, R.id.btn_add));
		// The button stays visible but is not clickable, so a second sign-up cannot be started
		// from it.
		assertFalse(again.findViewById(R.id.btn_add).isClickable());
	}

	@Test
	public void whoSignedUpListsThemAndOpensTheirPage() {
		// For an event with no sign-ups, the people screen shows only a toast, which arrives
		// later, so the test waits for its text.
		String empty = addEvent(zhou, "书法体验", "其他");
		Robolectric.buildActivity(AbPeopleActivity.class, new Intent(GSApplication.getInstance(),
				AbPeopleActivity.class).putExtra("ceid", empty).putExtra("cusID", id(zhou))).setup();
		waitFor(() -> "此活动暂时没人报名".equals(ShadowToast.getTextOfLatestToast()));

		String ceId = addEvent(zhou, "茶园采风", "旅行");
		JsonObject lan = People.member("阿蓝");
		// Two sign-ups in order, the second with no message, so row 1 of the list is 阿蓝.
		join(People.member("阿青"), ceId, "同去");
		join(lan, ceId, "");
		AbPeopleActivity people = Robolectric.buildActivity(AbPeopleActivity.class, new Intent(
				GSApplication.getInstance(), AbPeopleActivity.class).putExtra("ceid", ceId).putExtra("cusID",
						id(zhou))).setup().get();
		ListView list = people.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// Both sign-ups are listed, including the one with an empty message.
		assertEquals(2, list.getAdapter().getCount());
		View second = row(list, 1);
		assertEquals("阿蓝", text(second, R.id.tv_name));
		// Tapping ll_info in a row opens UserActivity with that row's member id in cusID.
		TestServers.tap(second.findViewById(R.id.ll_info));
		Intent page = shadowOf(people).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(id(lan), page.getStringExtra("cusID"));
	}
}
