/*
 * Lays out adapter views in a row and scrolls them through a virtual x position: touches and
 * flings only change mNextX, and each onLayout turns the gap to mCurrentX into dx, recycles
 * children that dx pushes off screen, fills new ones at either edge, then places them all from
 * mDisplayOffset. mMaxX stays unbounded until the last item has been laid out, so scrolling right
 * is limited only once the end has been seen.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向列表（活动详情里已报名人的头像）：子项从左到右排，可拖动和甩动，点一项回调
 * OnItemClickListener。只建出屏内的子项，移出屏的回收再用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 屏内第一项的下标 */
	private int mFirstPosition = 0;
	/** 左边缘对应的滚动位置（px），mNextX 是下一次布局要到的位置 */
	private int mCurrentX = 0;
	private int mNextX = 0;
	/** 滚动上限；未排到最后一项前为 Integer.MAX_VALUE */
	private int mMaxX = Integer.MAX_VALUE;
	/** 第一个屏内子项左边缘相对 mCurrentX 的偏移 */
	private int mDisplayOffset = 0;
	/**
	 * Set by the observer and consumed by the next onLayout, which then restarts from the first
	 * item.
	 */
	private boolean mDataChanged = false;
	private Scroller mScroller;
	private GestureDetector mGesture;
	/**
	 * Detached children waiting to be handed back to the adapter as convertView; views of every
	 * position share this one queue.
	 */
	private LinkedList<View> mRecycled = new LinkedList<View>();

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed so that its later changes no longer touch this
		// view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		mFirstPosition = 0;
		mCurrentX = 0;
		mNextX = 0;
		mDisplayOffset = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		mRecycled.clear();
		removeAllViewsInLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不定时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// The measured view is queued for reuse, so the first fillListRight can take it back
			// instead of inflating it again.
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			measureChild(child, heightMeasureSpec);
			mRecycled.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	private void measureChild(View child, int heightMeasureSpec) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(lp);
		}
		// A fixed lp.height wins, an unbounded parent stays unbounded, match_parent in an exact
		// parent gets the full inner height, and every other case gets at most that height.
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (mode == MeasureSpec.UNSPECIFIED) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (mode == MeasureSpec.EXACTLY && lp.height == LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// 数据变了：从头重新排
			reset();
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			// While a fling runs, its current position replaces whatever the gesture set.
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// dx is the shift for this pass: e.g. mCurrentX 100 and mNextX 130 give dx -30, so every
		// child moves 30px left.
		int dx = mCurrentX - mNextX;
		// Order matters: removal and filling test the previous child positions plus dx, and only
		// positionItems applies dx to mDisplayOffset.
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		if (!mScroller.isFinished()) {
			// Posting another layout each pass is what animates the fling until the Scroller
			// finishes or hits a bound.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private int heightSpec() {
		return MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
	}

	private void addAndMeasureChild(View child, int viewPos) {
		measureChild(child, heightSpec());
		addViewInLayout(child, viewPos, child.getLayoutParams(), true);
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		int lastPosition = mFirstPosition + getChildCount();
		while (rightEdge + dx < getWidth() && lastPosition < mAdapter.getCount()) {
			View child = mAdapter.getView(lastPosition, mRecycled.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (lastPosition == mAdapter.getCount() - 1) {
				// rightEdge is in the previous pass's coordinates, so adding mCurrentX gives the
				// content end: e.g. a 300px wide view with five 100px items at mCurrentX 0 ends at
				// 500, so mMaxX becomes 200; content narrower than the view gives 0.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			lastPosition++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = mAdapter.getView(mFirstPosition, mRecycled.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			// Each item added on the left moves the first child's offset back by its width, so the
			// old children keep their places.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRecycled.offer(child);
			removeViewInLayout(child);
			mFirstPosition++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRecycled.offer(child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				int childTop = getPaddingTop();
				child.layout(left, childTop, left + childWidth, childTop + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child handled it, so a drag that starts on a
		// child still scrolls the row.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector receive the rest of the gesture; a touch
			// also stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward swipe has negative x velocity but must raise
			// the scroll position; the fling stays within 0 to mMaxX.
			mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Keeps a parent from taking over the drag once horizontal scrolling has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
			mNextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Child i holds adapter position mFirstPosition + i, e.g. the third child with
					// mFirstPosition 4 is position 6.
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					break;
				}
			}
			return true;
		}
	};
}
