/*
 * Drives the logged-in home screen under Robolectric against the test backend: setUp registers a
 * member whose profile step 1 is saved, stores that session and builds HomeActivity before each
 * test. Tabs are looked up by the fragment tags TAB0 to TAB3 and switched by tapping their
 * bottom-bar rows. waitFor runs the main looper until each tab's replies have filled its views.
 * The tests check that the tapped tab shows while the one before is hidden, that the profile row
 * leads through my page to my dynamics list, and that Back must be pressed twice before the
 * activity finishes.
 */
package com.sybetia.pczylove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.activity.HomeActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.SelfDynamicActivity;
import com.sybetia.pczylove.thread.DynamicNewThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The four tabs of the home screen; leaving the app with two presses of Back; my page from the my tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * A fresh activity per test, built in setUp, so no tab state carries over from another test.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		// Starts the shared backend on first use; later calls reuse the same one.
		TestServers.backend();
		// The session is stored before HomeActivity is built, so the screen starts as this member,
		// whose nickname begins with the prefix the my tab check waits for.
		TestServers.logIn(StartTest.member(true));
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/**
	 * Tab i by its tag, TAB0 to TAB3; the waits below check for null before isVisible because a
	 * tab may not exist until it is first opened.
	 */
	private Fragment tab(int i) {
		return home.getSupportFragmentManager().findFragmentByTag("TAB" + i);
	}

	@Test
	public void tabsSwitchBetweenTheirFragments() {
		// The recommended tab is the one shown after setup, so it is looked up at once; this same
		// object is checked again at the end.
		Fragment rec = tab(0);
		assertTrue(rec.isVisible());
		// the recommended feed is built once the banner reply is in: the banner row, then the dynamics
		ListView feed = rec.getView().findViewById(R.id.lv_dynamic_fragment_find);
		// Both conditions are needed: the adapter can still be null, or set but empty, until the
		// reply has been handled on the main looper.
		TestServers.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 0);

		TestServers.tap(home.findViewById(R.id.rl_ab));
		TestServers.waitFor(() -> tab(1) != null && tab(1).isVisible());
		assertTrue(rec.isHidden());
		// the seed's four events, between the pull-to-refresh header and footer
		ListView events = ((PullToRefreshListView) tab(1).getView().findViewById(R.id.lv_activie)).getRefreshableView();
		TestServers.waitFor(() -> events.getAdapter().getCount() - 2 == 4);
		// The label of the selected tab takes the highlight colour #f43a6b.
		assertEquals(Color.parseColor("#f43a6b"), ((TextView) home.findViewById(R.id.tv_ab)).getCurrentTextColor());

		TestServers.tap(home.findViewById(R.id.rl_msg));
		TestServers.waitFor(() -> tab(2) != null && tab(2).isVisible());
		ViewPager msgPages = tab(2).getView().findViewById(R.id.msg_home_viewPage);
		assertEquals(2, msgPages.getAdapter().getCount());

		TestServers.tap(home.findViewById(R.id.rl_user));
		TestServers.waitFor(() -> tab(3) != null && tab(3).isVisible());
		TextView name = tab(3).getView().findViewById(R.id.tv_name);
		// The nickname is the prefix plus the last five phone digits, set in setUp, and shows only
		// once the tab's reply is in.
		TestServers.waitFor(() -> name.getText().toString().startsWith("小林"));
		assertTrue(tab(2).isHidden());

		TestServers.tap(home.findViewById(R.id.rl_rec));
		// Waits on the object captured at the start, so coming back must show that same fragment
		// again rather than a new one.
		TestServers.waitFor(() -> rec.isVisible());
		assertTrue(tab(3).isHidden());
	}

	/** The my tab's profile row opens my page; with no dynamics yet, its dynamics row still opens my list. */
	@Test
	public void ownPageWithoutDynamicsOpensTheDynamicsList() {
		TestServers.tap(home.findViewById(R.id.rl_user));
		// The profile row starts IndividualCenterActivity; its intent is taken from the home
		// shadow and built into a screen of its own.
		TestServers.tap(home.findViewById(R.id.rl_head));
		IndividualCenterActivity page = Robolectric
				.buildActivity(IndividualCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Waits until every DynamicNewThread has ended; the next wait is one more looper pass that
		// handles the replies those threads posted before the dynamics row is tapped.
		TestServers.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DynamicNewThread));
		TestServers.waitFor(() -> true);
		TestServers.tap(page.findViewById(R.id.tv_dynamic_self));
		assertEquals(SelfDynamicActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondBackPressLeavesTheApp() {
		// Tapping a tab first puts the screen in touch mode, as on a phone, before Back is sent.
		TestServers.tap(home.findViewById(R.id.rl_rec));
		// The first Back only shows the toast asking for another press and leaves the activity
		// running.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
