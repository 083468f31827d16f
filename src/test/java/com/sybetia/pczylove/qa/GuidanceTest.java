/*
 * Drives the marriage-guidance screens under Robolectric against the backend that setUp prepares.
 * One test opens MarryDirectActivity and reaches each tab's pull-to-refresh list through the
 * pager's FragmentPagerAdapter. It counts data rows without header and footer views, and pages the
 * first tab by pulling up. Another taps a story and follows the started Intent into
 * DetailsActivity, checking the WebView's URL and fetching it directly. The third opens
 * DetailsActivity on an id the backend lacks.
 */
package com.sybetia.pczylove.qa;

import static com.sybetia.pczylove.TestServers.nextStarted;
import static com.sybetia.pczylove.TestServers.pullUp;
import static com.sybetia.pczylove.TestServers.start;
import static com.sybetia.pczylove.TestServers.text;
import static com.sybetia.pczylove.TestServers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TestServers;
import com.sybetia.pczylove.activity.DetailsActivity;
import com.sybetia.pczylove.activity.MarryDirectActivity;
import com.sybetia.pczylove.util.Contents;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Marriage guidance articles. */
@RunWith(RobolectricTestRunner.class)
public class GuidanceTest {
	@Before
	public void setUp() {
		// Runs before every test; the tests below post nothing of their own and rely on the
		// articles this backend serves.
		TestServers.backend();
	}

	/** The three tabs list their articles five a page; pulling up adds the next page, then says there is none. */
	@Test
	public void browseTipsWordsAndStories() {
		// An empty Intent is enough, because the screen loads all three tabs itself, which the
		// single combined wait below depends on.
		MarryDirectActivity marry = start(MarryDirectActivity.class, new Intent());
		ViewPager pages = marry.findViewById(R.id.vPager_marry);
		PullToRefreshListView tips = page(pages, 0, R.id.lv_lovebook);
		ListView words = page(pages, 1, R.id.lv_loveword).getRefreshableView();
		ListView stories = page(pages, 2, R.id.lv_lovestory).getRefreshableView();
		// One wait covers all three lists because they load on their own; the first tab should
		// fill a page of five, the other two hold one article each.
		waitFor(() -> rows(tips.getRefreshableView()) == 5 && rows(words) == 1 && rows(stories) == 1);
		assertEquals("第一次约会的五个建议", title(tips.getRefreshableView(), 0));
		// Row 2 is expected to show the placeholder text in place of a summary.
		assertEquals("暂没有简介，可直接点击进入查看详情！", ((TextView) row(tips.getRefreshableView(), 2)
				.findViewById(R.id.tv_item_marry_lovebook_details)).getText().toString());
		assertEquals("爱是恒久忍耐", title(words, 0));
		assertEquals("我们在徒步活动中相识", title(stories, 0));

		TestServers.tap(marry.findViewById(R.id.tv_loveword));
		assertEquals(1, pages.getCurrentItem());
		TestServers.tap(marry.findViewById(R.id.tv_lovebook));

		// The first pull-up fetches page two, which adds one article (5 + 1 = 6 rows); the second
		// finds nothing more and ends in a toast rather than a row change.
		pullUp(tips);
		waitFor(() -> rows(tips.getRefreshableView()) == 6);
		assertEquals("约会后怎么联系", title(tips.getRefreshableView(), 5));
		pullUp(tips);
		waitFor(() -> "没有更多的活动了！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A tapped article opens with its tab's name and the article page. */
	@Test
	public void readOneArticle() throws Exception {
		MarryDirectActivity marry = start(MarryDirectActivity.class, new Intent());
		ListView stories = page(marry.findViewById(R.id.vPager_marry), 2, R.id.lv_lovestory).getRefreshableView();
		waitFor(() -> rows(stories) == 1);
		// Passes 1 as position and id, the list position of the first data row when one header
		// view comes before it.
		stories.performItemClick(row(stories, 0), 1, 1);
		// DetailsActivity is started from the Intent the click asked to start, so its extras are
		// the ones the list put there.
		DetailsActivity details = start(DetailsActivity.class, nextStarted(marry));
		assertEquals("爱情故事", text(details, R.id.tv_details_title));
		WebView web = details.findViewById(R.id.wb_details_article);
		String url = Contents.BASE_URL + "h5/LoveSuggect?Id=3";
		waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
		// Fetches the same URL over HTTP to check that the backend serves the story's text there,
		// since Robolectric's WebView records the URL but renders nothing.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("一次周末徒步"));
		}
		TestServers.tap(details.findViewById(R.id.iv_details_back));
		assertTrue(details.isFinishing());
	}

	/** An article the server no longer has: the page says there is no content and loads nothing. */
	@Test
	public void missingArticleSaysNoContent() {
		// Starts DetailsActivity directly with the extras a list would send, using an id that has
		// no article on the backend.
		DetailsActivity details = start(DetailsActivity.class,
				new Intent().putExtra("id", "999").putExtra("details_name", "约会宝典"));
		waitFor(() -> "暂没有内容！".equals(ShadowToast.getTextOfLatestToast()));
		// Once the no-content toast has appeared, no URL may have been loaded for the missing id.
		assertEquals(null, shadowOf((WebView) details.findViewById(R.id.wb_details_article)).getLastLoadedUrl());
	}

	/**
	 * Looks up the list inside the view of the fragment the adapter returns for position i; that
	 * fragment must already have a view, or getView() gives null and the lookup throws.
	 */
	private static PullToRefreshListView page(ViewPager pages, int i, int list) {
		return ((FragmentPagerAdapter) pages.getAdapter()).getItem(i).getView().findViewById(list);
	}

	private static int rows(ListView list) {
		// Counts data rows only, since a ListView's adapter count includes header and footer views
		// (for example 5 articles plus 1 header plus 1 footer gives 7, minus 2 is 5). An adapter
		// not set yet counts as zero, so waits can start before loading ends.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row i below the pull-to-refresh header, as the list shows it. */
	private static View row(ListView list, int i) {
		// Shifts i past the header views so index 0 is the first data row, and builds a fresh row
		// from the adapter, so this works for rows that are off screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String title(ListView list, int i) {
		// Rows of every tab are read through the same title id.
		return ((TextView) row(list, i).findViewById(R.id.tv_item_marry_lovebook_title)).getText().toString();
	}
}
