/*
 * Tabs are rebuilt from the pager's adapter, one inflated view per page in a horizontal row,
 * whenever setViewPager or notifyDataSetChanged runs; notifyDataSetChanged reads the pager, so
 * setViewPager has to come first. From then on the pager's change listener drives everything:
 * scroll events update currentPosition and currentPositionOffset, scroll the strip and trigger
 * onDraw, which slides the indicator between two tabs, while selection events recolor the tab
 * texts.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;

/**
 * 标题栏里的标签栏：每页一个标签（布局 view_tab，文字取 getPageTitle），当前页的标签下画指示条、
 * 文字用选中色；点标签翻到那一页，翻页时指示条跟着滑动。属性见 attrs PagerSlidingTabStrip。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * currentPosition and currentPositionOffset follow the scroll and place the indicator;
	 * selectedPosition follows page selection and sets text colors, so the two can differ during a
	 * swipe.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int selectedPosition = 0;

	private int indicatorColor;
	private int indicatorHeight;
	private int underlineColor;
	private int underlineHeight;
	private int textSelectedColor;
	private boolean shouldExpand;
	/**
	 * Captured from the first inflated tab and reused for every unselected tab; it is kept across
	 * rebuilds.
	 */
	private ColorStateList textColors;
	private Paint rectPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tab row stretch to the strip's width, which the weighted tabs need when
		// shouldExpand is set.
		setFillViewport(true);
		// Without this a ViewGroup skips onDraw, and the indicator and underline would never be
		// painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		// Defaults: indicator 3 dp, underline transparent and 0 px high, so only the indicator
		// shows unless attributes say otherwise.
		indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0xfff0608a);
		indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight,
				(int) (3 * density));
		underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, 0x00000000);
		underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, 0);
		textSelectedColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsTextSelectedColor, 0xfff0608a);
		shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, true);
		a.recycle();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** 按 pager 的 adapter 重建标签 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// No adapter gives zero tabs; onDraw then finds no current tab and draws nothing.
		int count = adapter == null ? 0 : adapter.getCount();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = inflater.inflate(R.layout.view_tab, null);
			TextView tabName = (TextView) tab.findViewById(R.id.tabName);
			if (textColors == null) {
				textColors = tabName.getTextColors();
			}
			tabName.setText(adapter.getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// 标签等分宽度（shouldExpand）或按内容宽
			if (shouldExpand) {
				tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
			} else {
				tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT));
			}
		}
		// After a rebuild both positions jump to the pager's current item with no offset, so the
		// indicator and colors match it before any scroll event arrives.
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tabName = (TextView) tabsContainer.getChildAt(i).findViewById(R.id.tabName);
			if (i == selectedPosition) {
				tabName.setTextColor(textSelectedColor);
			} else {
				tabName.setTextColor(textColors);
			}
		}
	}

	/** 让当前标签（连同滑动偏移）居中可见 */
	private void scrollToChild(int position, int offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Example: strip 400 px wide, tab at left 300 and 100 px wide, offset 0: scrollTo(300
			// - 150) = 150 centres it; HorizontalScrollView clamps values past either end.
			scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		int height = getHeight();
		rectPaint.setColor(underlineColor);
		// The underline spans the whole tab row and is drawn before the indicator, so the
		// indicator paints over it.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (currentPositionOffset > 0f && next != null) {
			// Linear blend toward the next tab: offset 0.25, current 0..100, next 100..250 gives
			// left 25 and right 137.5.
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The strip is scrolled by the same fraction of the current tab's width, and
			// invalidate() is needed because onDraw reads the fields just set.
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}
	};
}
