/*
 * Builds a small red pill-shaped TextView and inserts it into the view tree over target. applyTo
 * wraps target in a new FrameLayout at the same index, with target's layout params, inside
 * target's former parent. target fills the container and the badge sits in its top-right corner.
 * The badge starts hidden; show and hide only change its visibility.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 红色数字角标，盖在 target 的右上角。构造时把 target 连同角标包进一个 FrameLayout，
 * 放回 target 原来的位置；角标先隐藏，调用方 setText 后再 show()/hide()。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// A 9 dp corner radius with an 18 dp minimum height gives a circle for one digit and a
		// pill for longer text.
		bg.setCornerRadius(9 * density);
		setBackgroundDrawable(bg);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (18 * density));
		setMinHeight((int) (18 * density));
		int pad = (int) (4 * density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		// target must already have its parent for the badge to take its place; otherwise the
		// container is left unattached.
		applyTo(target);
	}

	private void applyTo(View target) {
		ViewParent parent = target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// A view can have only one parent, so target must leave the old parent before it is
			// added to the container.
			group.removeView(target);
			// Using the same index and layout params keeps the sibling order, and the container
			// takes target's size.
			group.addView(container, index, lp);
		}
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge is added after target, so it is drawn on top of it.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
