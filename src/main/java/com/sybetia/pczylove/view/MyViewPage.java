/*
 * Adds nothing to ViewPager: both constructors only pass their arguments on, so it behaves like a
 * plain ViewPager.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页的 ViewPager（推荐 / 单位两页），由 TopView 的标签栏驱动。
 */
public class MyViewPage extends ViewPager {

	public MyViewPage(Context context) {
		super(context);
	}

	public MyViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
