/*
 * Touch handling runs in two stages: onInterceptTouchEvent lets events through to the content
 * until isRefreshViewScroll sees a move past the touch slop at the top or bottom edge, which sets
 * mPullState and takes the gesture; onTouchEvent then turns each move into a new header topMargin
 * and, on release, either starts a refresh or snaps back. That one topMargin is the only position
 * state: minus the header height at rest, 0 with the header shown, minus (header + footer height)
 * with the footer shown. mHeaderState and mFooterState go PULL_TO_REFRESH, RELEASE_TO_REFRESH,
 * REFRESHING, and leave REFRESHING only through onHeaderRefreshComplete, onFooterRefreshComplete
 * or setmFooterState.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sybetia.pczylove.R;

/**
 * 下拉刷新、上拉加载的容器（竖直的 LinearLayout）。布局里只放一个子控件：ListView 或 ScrollView，
 * 这里在它上方加 refresh_header，下方加 refresh_footer。
 * 内容在顶部时下拉，头部整个露出后松手 → onHeaderRefresh；内容到底时上拉，尾部整个露出后松手 → onFooterRefresh。
 * 调用方加载完后调 onHeaderRefreshComplete() / onFooterRefreshComplete() 收起头部或尾部。
 * 头部用负的 topMargin 藏在上方，尾部在内容下方（容器外）；拉动时改头部的 topMargin，把整列上下移。
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Header and footer states share these values; the footer alone can also be NO_MORE_DATA.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	/** 尾部的“没有更多数据”状态，调用方用 setmFooterState(5) 设置 */
	private static final int NO_MORE_DATA = 5;

	/**
	 * Direction decided for the current gesture; reset to PULL_NONE on every down and every
	 * release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	/** 手指移动的距离乘以它才是头尾移动的距离 */
	private static final float RESISTANCE = 0.3f;

	private View mHeaderView;
	private View mFooterView;
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private ImageView mHeaderImageView;
	private ImageView mFooterImageView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;

	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private int mPullState = PULL_NONE;
	/**
	 * Raw screen Y of the last handled event, so deltas do not shift while this view's children
	 * move under the finger.
	 */
	private int mLastMotionY;
	private int mTouchSlop;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// Moves shorter than the touch slop never start a pull, so taps and small jitters still
		// reach the content.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Order matters: the header goes in at index 0 before the content is found, and the footer
		// is appended afterwards so it sits last.
		addHeaderView();
		initContentView();
		addFooterView();
	}

	private void addHeaderView() {
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.indicator);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.progress);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.refresh_hint);
		mHeaderImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.refresh_down_text);
		// Measured before the header is attached, because the negative margin below must equal its
		// full height to hide it exactly.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	private void addFooterView() {
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.refresh_hint);
		mFooterImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterViewHeight = measureHeight(mFooterView);
		// 固定高度：内容占满容器后尾部仍按自己的高度排在下面
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	/** 找出内容控件，并让它占满本控件的高度，尾部才会排在可见范围之外 */
	private void initContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			// Only an AdapterView or a ScrollView is recognised; with neither, isRefreshViewScroll
			// never detects a pull.
			if (view instanceof AdapterView<?> || view instanceof ScrollView) {
				if (view instanceof AdapterView<?>) {
					mAdapterView = (AdapterView<?>) view;
				} else {
					mScrollView = (ScrollView) view;
				}
				view.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			}
		}
	}

	private int measureHeight(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		int width = ViewGroup.getChildMeasureSpec(0, 0, p == null ? LayoutParams.MATCH_PARENT : p.width);
		// A fixed layout height is measured exactly; otherwise the height is unconstrained, so the
		// view reports its natural height. Only the height result is read, not the width.
		int height = p != null && p.height > 0
				? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(width, height);
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the start point is recorded; returning false lets the content receive the down
			// and handle taps and normal scrolling.
			mLastMotionY = y;
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true the content gets a cancel and later moves come to
			// onTouchEvent; mLastMotionY is not updated here, so the first delta there is measured
			// from the down point.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			// Events reach here directly when the content did not take the down, so the slop test
			// is still needed before a pull starts.
			if (mPullState == PULL_NONE && !isRefreshViewScroll(deltaY)) {
				return true;
			}
			if (mPullState == PULL_DOWN) {
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP) {
				footerPrepareToRefresh(deltaY);
			}
			// Updated after each move, so each call receives only the distance since the previous
			// event.
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				// A fully shown header (margin 0 or more) starts a refresh; a partial pull springs
				// back to the hidden position.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				// Example: header 60 px and footer 50 px, the footer counts as fully shown once
				// topMargin is -110 or lower.
				if (-topMargin >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 这次移动是否该由本控件拉头部（内容在顶部、往下拉）或拉尾部（内容到底、往上拉） */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		if (mAdapterView != null) {
			View first = mAdapterView.getChildAt(0);
			if (deltaY > 0) {
				// An empty list (no child) counts as being at the top, so it can always be pulled
				// down; pulling up needs a last child.
				if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
						&& first.getTop() >= mAdapterView.getPaddingTop())) {
					mPullState = PULL_DOWN;
					return true;
				}
			} else {
				View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
				if (last != null && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
						&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
					mPullState = PULL_UP;
					return true;
				}
			}
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// The ScrollView is at its bottom when its child's height fits within the visible
			// height plus the scroll offset.
			if (deltaY > 0 && mScrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN;
				return true;
			} else if (deltaY < 0 && child != null
					&& child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
				mPullState = PULL_UP;
				return true;
			}
		}
		// mPullState is set only on a true return, so a refused move leaves it at PULL_NONE.
		return false;
	}

	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// Label and arrow change only when the threshold is crossed, not on every move; the
		// 180-degree rotation flips the arrow.
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText(R.string.refresh_release_text);
			mHeaderImageView.setRotation(180);
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText(R.string.refresh_down_text);
			mHeaderImageView.setRotation(0);
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		// The margin is still moved for a NO_MORE_DATA footer; only its label and arrow stay
		// frozen.
		if (mFooterState == NO_MORE_DATA) {
			return;
		}
		if (-newTopMargin >= mHeaderViewHeight + mFooterViewHeight && mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_label);
			mFooterImageView.setRotation(180);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (-newTopMargin < mHeaderViewHeight + mFooterViewHeight && mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
			mFooterImageView.setRotation(0);
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/** 按手指移动改头部的 topMargin：下拉时不小于 -头部高，上拉时不大于 -头部高 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Example: margin -60 and a 50 px finger move down give -60 + 15 = -45; the int cast drops
		// the fraction on each event.
		int newTopMargin = (int) (params.topMargin + deltaY * RESISTANCE);
		if (mPullState == PULL_DOWN) {
			// A down pull can never move the column above its resting place, and an up pull can
			// never reveal the header.
			newTopMargin = Math.max(newTopMargin, -mHeaderViewHeight);
		} else if (mPullState == PULL_UP) {
			newTopMargin = Math.min(newTopMargin, -mHeaderViewHeight);
		}
		setHeaderTopMargin(newTopMargin);
		return newTopMargin;
	}

	private void headerRefreshing() {
		mHeaderState = REFRESHING;
		// The header stays fully shown while refreshing, and the listener is called on the same
		// thread right after the views are updated.
		setHeaderTopMargin(0);
		mHeaderImageView.setVisibility(View.GONE);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.refreshing);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the column at minus (header + footer height) so the whole footer stays visible
		// during the load.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterImageView.setVisibility(View.GONE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** 收起头部 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderImageView.setVisibility(View.VISIBLE);
		mHeaderImageView.setRotation(0);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.refresh_down_text);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * 收起尾部。尾部确实在加载时返回 true（调用方据此去取下一页）；
	 * 其间已设成“没有更多数据”或本来就没在加载时返回 false，状态不变。
	 */
	public boolean onFooterRefreshComplete() {
		// The column moves back even when false is returned, so a call here always collapses the
		// footer.
		setHeaderTopMargin(-mHeaderViewHeight);
		if (mFooterState != REFRESHING) {
			return false;
		}
		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setRotation(0);
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterState = PULL_TO_REFRESH;
		return true;
	}

	/** 没有更多数据：收起尾部（调用方随后用 setmFooterState(5) 让尾部显示“没有更多数据了”） */
	public void noMoreDataFooterRefresh() {
		// This method leaves mFooterState as it is.
		setHeaderTopMargin(-mHeaderViewHeight);
	}

	/** 设尾部状态，5 为没有更多数据 */
	public void setmFooterState(int state) {
		// Any value is stored, but only 5 and 2 update the footer's views; while the stored value
		// is 4 (REFRESHING) no pull can start.
		mFooterState = state;
		if (state == NO_MORE_DATA) {
			mFooterImageView.setVisibility(View.GONE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(R.string.pull_to_refresh_no_more);
		} else if (state == PULL_TO_REFRESH) {
			mFooterImageView.setVisibility(View.VISIBLE);
			mFooterImageView.setRotation(0);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTextView.setText(R.string.pull_to_refresh_footer_pull_label);
		}
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
