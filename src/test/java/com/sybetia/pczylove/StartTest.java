package com.sybetia.pczylove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sybetia.pczylove.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01: the first launch shows the guide pages; the last one opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestServers.backend();
	}

	@Test
	public void firstLaunchShowsGuideThenLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pages = main.findViewById(R.id.guidePages);
		TestServers.waitFor(() -> pages.getAdapter() != null);
		assertEquals(View.VISIBLE, pages.getVisibility());
		assertEquals(3, pages.getAdapter().getCount());
		pages.setCurrentItem(2, false);
		TestServers.waitFor(() -> true);
		View last = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).hasOnClickListeners()) {
				last = pages.getChildAt(i);
			}
		}
		last.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
