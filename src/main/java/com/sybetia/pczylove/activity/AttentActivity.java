/*
 * Shows two pages of AttentMeView, modes 1 and 2, in a ViewPager with two tab labels above it.
 * Tapping a tab moves the pager to that index. Each page change recolours the tabs, giving the
 * selected one lightpink1 and black text and the other lightpink2 and white text. initViewPager
 * runs before initview, so the tab TextViews are assigned only after the page-change listener is
 * registered.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.view.AttentMeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注
 * 
 *
 *
 */
public class AttentActivity extends DefaultActivity {
	private ArrayList<View> listViews;
	private ViewPager mPager;
	private TextView tv_attent1, tv_attent2;
	int currIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attent_me);
		addTitleView();
		initViewPager();
		initview();
	}

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		listViews.clear();
		// The progress dialog is shown before the two AttentMeView pages are built.
		ProgressDialogOperate.showProgressDialog(this);
		listViews.add(new AttentMeView(this, 1).getView());
		listViews.add(new AttentMeView(this, 2).getView());
		mPager.setAdapter(new MyPagerAdapter(listViews));
		// With only two pages, a limit of 2 keeps both attached, so they are not destroyed while
		// swiping.
		mPager.setOffscreenPageLimit(2);
		mPager.setCurrentItem(0);
		// onPageSelected also fires when a tab click calls setCurrentItem, so the tab colours
		// track both swipes and taps.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					tv_attent1.setBackgroundColor(getResources().getColor(R.color.lightpink1));
					tv_attent2.setTextColor(0xffffffff);
					tv_attent1.setTextColor(0xff000000);
					tv_attent2.setBackgroundColor(getResources().getColor(R.color.lightpink2));
					break;
				case 1:
					tv_attent1.setTextColor(0xffffffff);
					tv_attent2.setTextColor(0xff000000);
					tv_attent2.setBackgroundColor(getResources().getColor(R.color.lightpink1));
					tv_attent1.setBackgroundColor(getResources().getColor(R.color.lightpink2));
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initview() {
		tv_attent1 = (TextView) findViewById(R.id.tv_attent1);
		tv_attent2 = (TextView) findViewById(R.id.tv_attent2);

		tv_title.setText("好友");
		tv_title.setVisibility(View.VISIBLE);
		tv_attent1.setOnClickListener(new MyOnclickListener(0));
		tv_attent2.setOnClickListener(new MyOnclickListener(1));
		// These starting colours match page 0, the item set above.
		tv_attent1.setBackgroundColor(getResources().getColor(R.color.lightpink1));
		tv_attent2.setBackgroundColor(getResources().getColor(R.color.lightpink2));
		tv_attent1.setTextColor(0xff000000);
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	/**
	 * Holds the page index that its tab jumps to.
	 */
	class MyOnclickListener implements View.OnClickListener {
		int index = 0;

		public MyOnclickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View arg0) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Serves a fixed list of prebuilt views; each view is its own key, so isViewFromObject is an
	 * identity check.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the prebuilt view at index 0 of the pager's children and returns that same view as
		 * the page key.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(mListViews.get(arg1), 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null because the pages carry no adapter state to restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
