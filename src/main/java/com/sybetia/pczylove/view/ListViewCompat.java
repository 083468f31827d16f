/*
 * On each ACTION_DOWN, picks the SlideView of the row under the finger and offers it every event
 * of that gesture before the list sees it.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sybetia.pczylove.model.AttentionList;

/**
 * 行为 SlideView 的 ListView：按下时找到手指下那一行的 SlideView（数据项 AttentionList.slideView），
 * 把整段触摸交给它；一旦它判定为横向滑动，列表和行内控件只收到取消，不再当作点击。
 */
public class ListViewCompat extends ListView {

	private SlideView mFocusedItemView;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset on every ACTION_DOWN, so a row from an earlier gesture never receives a new
			// one. Rows whose item is not an AttentionList, or has no slideView, get none.
			mFocusedItemView = null;
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			if (position != INVALID_POSITION) {
				Object item = getItemAtPosition(position);
				if (item instanceof AttentionList) {
					mFocusedItemView = ((AttentionList) item).slideView;
				}
			}
		}
		// Once the SlideView claims an event, the list receives it only as ACTION_CANCEL, and
		// returning true consumes it.
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(event)) {
			// A copy is changed, so the caller's event keeps its action; recycle returns the copy
			// to MotionEvent's pool.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
