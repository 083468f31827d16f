/*
 * Wraps the title bar inside a fragment's root layout and gives callers setters for the title, the
 * right button and the tab strip instead of the raw views. The constructor needs all three ids in
 * the root, or the first setVisibility call fails on a null view.
 */
package com.sybetia.pczylove;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.view.PagerSlidingTabStrip;

/**
 * 碎片顶部标题栏：在碎片的根布局里找标题 tvTitle、右侧按钮 btRight 和可代替标题显示的标签栏 tabs
 * （PagerSlidingTabStrip）。按钮和标签栏起初隐藏。
 */
public class TopView {
	private TextView tvTitle;
	private Button btRight;
	private PagerSlidingTabStrip tabs;

	public TopView(View root) {
		tvTitle = (TextView) root.findViewById(R.id.tvTitle);
		btRight = (Button) root.findViewById(R.id.btRight);
		tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
		// 右侧按钮和标签栏要由调用方显示
		btRight.setVisibility(View.GONE);
		tabs.setVisibility(View.GONE);
	}

	public void setTitileText(String text) {
		tvTitle.setText(text);
	}

	/**
	 * Takes View.VISIBLE, View.INVISIBLE or View.GONE; hiding the title is how the tab strip can
	 * be shown in its place.
	 */
	public void setTitleVisible(int visibility) {
		tvTitle.setVisibility(visibility);
	}

	public void setPagerSlidingTabStripVisible(int visibility) {
		tabs.setVisibility(visibility);
	}

	/** 标签栏跟随 viewPager 翻页，点标签翻到对应页；标签文字取自 adapter 的 getPageTitle */
	public void setViewPager(ViewPager viewPager) {
		tabs.setViewPager(viewPager);
	}

	/**
	 * Must be called with View.VISIBLE before the button appears at all, since the constructor
	 * hides it.
	 */
	public void setRightButtonVisible(int visibility) {
		btRight.setVisibility(visibility);
	}

	public void setRightButtonBackgroundResource(int resid) {
		btRight.setBackgroundResource(resid);
	}

	public void setRightButtonBackground(Drawable background) {
		btRight.setBackgroundDrawable(background);
	}

	public void setRightButtonText(String text) {
		btRight.setText(text);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		btRight.setOnClickListener(listener);
	}
}
