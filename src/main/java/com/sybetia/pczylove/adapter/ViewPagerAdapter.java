/*
 * Each page's key object is the view itself: instantiateItem returns it and isViewFromObject
 * compares by identity. shownAt, written when a view is placed and read when a page is destroyed,
 * lets one view serve several pages.
 */
package com.sybetia.pczylove.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 轮播图的 PagerAdapter。多于一页时循环：页数取 Integer.MAX_VALUE，第 position 页显示
 * views.get(position % size)，所以 setCurrentItem(当前 + 1) 可以一直往后翻。
 * 同一个 View 会被相隔 size 的页复用：放上新页前先从原处取下，旧页销毁时不再取下它。
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	/** 每个 View 最近一次放在哪一页 */
	private HashMap<View, Integer> shownAt = new HashMap<View, Integer>();

	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// E.g. 3 views give Integer.MAX_VALUE pages, 1 view gives 1 page and no views give 0.
		return views.size() > 1 ? Integer.MAX_VALUE : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// E.g. with 3 views, page 7 shows views.get(1).
		View view = views.get(position % views.size());
		// 先从原来的父控件（上一次的 ViewPager 或本 ViewPager 的另一页）取下
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		shownAt.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 这个 View 已经挪去别的页时不取下
		Integer shown = shownAt.get(object);
		// E.g. with 3 views, a view placed on page 1 and then on page 4 is left alone when page 1
		// is destroyed, since 4 is not 1.
		if (shown != null && shown == position) {
			container.removeView((View) object);
		}
	}
}
