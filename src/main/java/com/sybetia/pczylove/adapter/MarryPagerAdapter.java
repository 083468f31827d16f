/*
 * Serves a fixed, caller-built list of fragments to a ViewPager by position; the page count is the
 * list size.
 */
package com.sybetia.pczylove.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 一组固定的页面：婚恋指导的三页（LoveBook、LoveWord、LoveStory，页签是页面上单独的 TextView，这里不给标题），
 * 消息页的聊天和通知两页（MsgBaseFragment 另给页签标题）。
 */
public class MarryPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragments;

	public MarryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// The list is stored by reference, so it must be complete before the pager first asks for
		// pages.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
