/*
 * Robolectric tests for the event screens, with 小安 logged in against the test backend. They find
 * event posters in the home events tab or in the applications list, then follow real taps and
 * started intents into the details, registration, payment, introduction, share and fee screens.
 * They check what each screen shows and what the backend's Detail and ApplyList answers hold
 * afterwards. The tests expect fixed backend events: event 1 is free with an inline introduction,
 * event 2 costs ￥30.00, event 4 has an introduction page, and 999 does not exist. Other members
 * register over HTTP through register.
 */
package com.sybetia.pczylove.event;

import static com.sybetia.pczylove.TestServers.as;
import static com.sybetia.pczylove.TestServers.id;
import static com.sybetia.pczylove.TestServers.onScreen;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.ActiveDetailsActivity;
import com.sybetia.pczylove.activity.ActiveMarkActivity;
import com.sybetia.pczylove.activity.ActivityRegistered;
import com.sybetia.pczylove.activity.ApplyActivity;
import com.sybetia.pczylove.activity.ExplainMoneyActivity;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.HorizontalListView;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.PayMergeActivity;
import com.sybetia.pczylove.model.DataActivityList;
import com.sybetia.pczylove.util.Contents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The events tab; an event's details; its introduction page; registering for a free and for a paid
 * event; sharing an event; the events I applied for; the fee explanation.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {
	private JsonObject me;

	@Before
	public void setUp() {
		TestServers.backend();
		me = TestServers.logIn(People.member("小安"));
	}

	/** The events tab of the home screen, tapped as a user does, once its four posters are listed. */
	private static ListView eventsTab(HomeActivity home) {
		// The tab's fragment is added after the tap, so it is looked up by tag only once it
		// exists.
		TestServers.tap(home.findViewById(R.id.rl_ab));
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("TAB1") != null);
		Fragment tab = home.getSupportFragmentManager().findFragmentByTag("TAB1");
		ListView events = ((PullToRefreshListView) tab.getView().findViewById(R.id.lv_activie)).getRefreshableView();
		// Rows are counted without the header and footer; the backend is expected to list four
		// events.
		waitFor(() -> rows(events) == 4);
		return events;
	}

	/** Scrolls the list of posters to this event's and taps it; returns what the tap started. */
	private static Intent tapPoster(Activity screen, ListView list, String activityId) {
		int position = 0;
		// Scans from position 0, skipping items that are not DataActivityList, such as header
		// items, until the event id matches.
		while (!(list.getAdapter().getItem(position) instanceof DataActivityList)
				|| !((DataActivityList) list.getAdapter().getItem(position)).getActivityID().equals(activityId)) {
			position++;
		}
		list.setSelection(position);
		// Idling the main looper lays the list out at the new selection, so the child index below
		// is the position minus the first visible one.
		shadowOf(Looper.getMainLooper()).idle();
		TestServers.tap(list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.iv_head));
		// The intent the tap started, or null when it started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The details screen as a tap on the event's poster in the events tab opens it, once the detail reply is shown. */
	private static ActiveDetailsActivity details(String activityId) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent intent = tapPoster(home, eventsTab(home), activityId);
		ActiveDetailsActivity details = Robolectric.buildActivity(ActiveDetailsActivity.class, intent).setup().get();
		// A filled title shows that the detail reply has arrived and been displayed.
		waitFor(() -> text(details, R.id.tv_active_title).length() > 0);
		return details;
	}

	/** What the backend answers for this event as this member sees it. */
	private static JsonObject detail(JsonObject m, String activityId) {
		// UserID makes the answer specific to this member, including its Status.
		return as(m, "api/Activity/Detail?", "ActivityID", activityId, "UserID", id(m)).getAsJsonObject("Data");
	}

	/** Registers the member for a free event from another phone. */
	private static void register(JsonObject m, String activityId) {
		// A fixed phone and company, with an empty PayMethod, as for a free event.
		as(m, "api/Activity/ActivityApplyOrder?", "UserID", id(m), "ActivityID", activityId, "Phone",
				"13900900000", "CompanyName", "市图书馆", "UserName", m.get("NickName").getAsString(), "PayMethod", "");
	}

	/** The registration form as the details screen's button opens it. */
	private static ActivityRegistered registrationForm(ActiveDetailsActivity details) {
		TestServers.tap(details.findViewById(R.id.rl_registered));
		// The form is started for a result; its intent is then used to build it.
		IntentForResult form = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(ActivityRegistered.class.getName(), form.intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityRegistered.class, form.intent).setup().get();
	}

	private static void fill(ActivityRegistered form, String phone, String company, String name) {
		((EditText) form.findViewById(R.id.et_registered_phone)).setText(phone);
		((EditText) form.findViewById(R.id.et_company_name)).setText(company);
		((EditText) form.findViewById(R.id.et_register_name)).setText(name);
		// tv_registered is the form's submit button.
		TestServers.tap(form.findViewById(R.id.tv_registered));
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void eventsTabShowsPostersThatOpenDetails() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Intent details = tapPoster(home, eventsTab(home), "2");
		assertEquals(ActiveDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("ActivityID"));
		assertEquals("读书分享下午茶", details.getStringExtra("Name"));
	}

	@Test
	public void detailsShowTheEventAndWhoRegistered() {
		JsonObject before = detail(me, "1");
		// Baselines are read first so the assertions hold whatever the event already has; a JSON
		// null Applies counts as zero.
		int applied = before.get("Applies").isJsonNull() ? 0 : before.getAsJsonArray("Applies").size();
		int men = before.get("AppliedMaleCount").getAsInt();
		JsonObject jie = People.member("阿杰"), ming = People.member("阿明");
		register(jie, "1");
		register(ming, "1");

		ActiveDetailsActivity details = details("1");
		assertEquals("周末户外徒步交友", text(details, R.id.tv_active_title));
		assertEquals("2030.05.18 09:00—05.18 16:00", text(details, R.id.tv_active_date));
		assertEquals("滨江公园东门", text(details, R.id.tv_active_address));
		// Both new members are expected in the male count, for example 3 before gives 5/10.
		assertEquals((men + 2) + "/10", text(details, R.id.tv_active_count_male));
		assertEquals("￥0.00", text(details, R.id.tv_active_funds));
		// no introduction page: the introduction shows inline
		assertEquals("沿江徒步约8公里，午餐自备。", text(details, R.id.tv_mark).trim());
		assertEquals(View.GONE, details.findViewById(R.id.rl_mark1).getVisibility());
		assertEquals("我要报名", text(details, R.id.tv_registered));

		HorizontalListView people = details.findViewById(R.id.lv_active_details);
		assertEquals(applied + 2, people.getAdapter().getCount());
		// 阿明 registered last, so the avatar at applied + 1 should open 阿明's profile.
		people.performItemClick(null, applied + 1, applied + 1);
		Intent page = shadowOf(details).getNextStartedActivity();
		assertEquals(IndividualCenterActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(id(ming), page.getStringExtra("cusID"));
	}

	@Test
	public void introductionPageOpensFromDetails() {
		ActiveDetailsActivity details = details("4");
		// Event 4 hides the inline text and shows the row that opens the introduction page.
		assertEquals(View.GONE, details.findViewById(R.id.tv_mark).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.rl_mark1).getVisibility());
		TestServers.tap(details.findViewById(R.id.ll_mark));
		Intent intro = shadowOf(details).getNextStartedActivity();
		assertEquals(ActiveMarkActivity.class.getName(), intro.getComponent().getClassName());

		ActiveMarkActivity page = Robolectric.buildActivity(ActiveMarkActivity.class, intro).setup().get();
		WebView web = page.findViewById(R.id.wv_activemark);
		// The page URL is BASE_URL followed by h5/Activity?Id=4.
		assertEquals(Contents.BASE_URL + "h5/Activity?Id=4", shadowOf(web).getLastLoadedUrl());
		TestServers.tap(page.findViewById(R.id.iv_back_mark));
		assertTrue(page.isFinishing());
	}

	@Test
	public void freeEventRegistrationCompletes() {
		ActiveDetailsActivity details = details("1");
		ActivityRegistered form = registrationForm(details);
		// An empty company gives a toast and leaves the form open, so it can be filled again.
		fill(form, "13900911111", "", "林安");
		assertEquals("公司或单位不能为空", ShadowToast.getTextOfLatestToast());
		fill(form, "13900911111", "市第一医院", "林安");
		waitFor(form::isFinishing);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

		// the details screen hears of it: reloads and shows the success popup, a tap on its background closes it
		waitFor(() -> text(details, R.id.tv_registered).equals("已报名")
				&& onScreen(R.id.iv_share_register_pop) != null);
		TestServers.tap(onScreen(R.id.rl_pop_register));
		assertNull(onScreen(R.id.iv_share_register_pop));
		TestServers.tap(details.findViewById(R.id.rl_registered));
		assertEquals("你已经报名此活动了.....", ShadowToast.getTextOfLatestToast());
		// After a completed registration the backend reports Status 4 for this member; the unpaid
		// case below expects 1.
		assertEquals("4", detail(me, "1").get("Status").getAsString());
	}

	@Test
	public void paidEventGoesToPaymentAndEndsUnpaid() {
		ActiveDetailsActivity details = details("2");
		assertEquals("￥30.00", text(details, R.id.tv_active_funds));
		ActivityRegistered form = registrationForm(details);
		fill(form, "13900922222", "市实验中学", "林安");
		// For a paid event, submitting the form starts PayMergeActivity with the entered phone
		// instead of finishing.
		Intent pay = shadowOf(form).getNextStartedActivity();
		assertEquals(PayMergeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("13900922222", pay.getStringExtra("Phone"));

		PayMergeActivity payment = Robolectric.buildActivity(PayMergeActivity.class, pay).setup().get();
		assertEquals("￥30.00", text(payment, R.id.tv_money));
		TestServers.tap(payment.findViewById(R.id.radiozhifubao));
		TestServers.tap(payment.findViewById(R.id.btn_sign));
		// the order is made, its check answers unpaid: the result is shown and nothing is registered
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付结果：订单未支付", shadowOf(result).getMessage().toString());
		assertFalse(payment.isFinishing());
		assertFalse(form.isFinishing());
		// Status is still 1 and ApplyList is null, so nothing was registered.
		assertEquals("1", detail(me, "2").get("Status").getAsString());
		assertTrue(as(me, "api/Activity/ApplyList?", "pageIndex", "1", "pageSize", "8").get("Data").isJsonNull());
	}

	@Test
	public void shareAnEventThroughTheShareMenu() {
		ActiveDetailsActivity details = details("1");
		TestServers.tap(details.findViewById(R.id.iv_active_share));
		GridView menu = (GridView) onScreen(R.id.share_gridview);
		// The share popup's grid has three targets; the first is tapped.
		assertEquals(3, menu.getAdapter().getCount());
		menu.performItemClick(null, 0, 0);
		waitFor(() -> onScreen(R.id.share_gridview) == null);
		// Tapping an item should close the popup without a failure toast.
		assertNotEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	/** My applications as the "我" tab's row opens them. */
	private static ApplyActivity myApplications() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestServers.tap(home.findViewById(R.id.rl_user));
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("TAB3") != null);
		// The "我" tab's fragment is TAB3; its rl_myactivite row starts ApplyActivity.
		TestServers.tap(home.getSupportFragmentManager().findFragmentByTag("TAB3").getView().findViewById(R.id.rl_myactivite));
		return Robolectric.buildActivity(ApplyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void myApplicationsListTheEventsIRegisteredFor() {
		myApplications();
		// With no registrations yet, the screen only shows a toast.
		waitFor(() -> "你还没有参加活动！".equals(ShadowToast.getTextOfLatestToast()));

		register(me, "1");
		register(me, "4");
		// A new home screen and list, so the two new registrations are loaded.
		ApplyActivity mine = myApplications();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_activie_apply)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && rows(list) == 2);

		// newest first
		DataActivityList first = (DataActivityList) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("4", first.getActivityID());
		assertEquals("4", tapPoster(mine, list, "4").getStringExtra("ActivityID"));
	}

	@Test
	public void signUpOnAnEventTheServerNoLongerHasOpensNothing() {
		// The intent carries only ActivityID, which the backend does not know.
		ActiveDetailsActivity details = Robolectric.buildActivity(ActiveDetailsActivity.class,
				new Intent().putExtra("ActivityID", "999")).setup().get();
		waitFor(() -> "暂没有数据".equals(ShadowToast.getTextOfLatestToast()));
		TestServers.tap(details.findViewById(R.id.rl_registered));
		// With no detail loaded, the registration button starts nothing.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void feeExplanationShowsTheFeeRule() {
		ExplainMoneyActivity explain = Robolectric.buildActivity(ExplainMoneyActivity.class).setup().get();
		// The content root's first child holds the page, whose first child is the fee text.
		ViewGroup page = (ViewGroup) ((ViewGroup) explain.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) page.getChildAt(0)).getText().toString().startsWith("免费活动"));
	}
}
