/*
 * A ListView that sits inside the ScrollView given to setParentScrollView and shares vertical
 * drags with it. onMeasure caps the height at maxHeight, so the list scrolls inside its parent
 * instead of growing to its full length. Touches are steered through
 * requestDisallowInterceptTouchEvent on the parent. Once the parent has reached its bottom, the
 * list claims the gesture on down and stores currentY. On each move it compares the direction with
 * currentY and hands the gesture back when it reaches the matching end. Without a parent, every
 * event goes straight to ListView.
 */
package com.elmelor.didi.wigdet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * ListView nested inside parentScrollView, the twin of InnerScrollView. It is never taller than
 * setMaxHeight. Once the parent can scroll no further down, towards this view, this view takes
 * vertical drags until it hits its own top or bottom, then hands them back.
 */
public class InnerListView extends ListView {
	public ScrollView parentScrollView;
	private int maxHeight;
	/**
	 * The Y of the last down, or of the last move the list kept, in this view's coordinates. Each
	 * new move is compared with it to find the direction.
	 */
	int currentY;

	public InnerListView(Context context) {
		super(context);
	}

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setParentScrollView(ScrollView psv) {
		parentScrollView = psv;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		// requestLayout makes onMeasure run again with the new cap.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Inside a ScrollView the height is unspecified; measuring AT_MOST maxHeight shows all
		// rows up to that height.
		if (maxHeight > 0
				&& (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getSize(heightMeasureSpec) > maxHeight)) {
			// With maxHeight 600, an exact spec of 800 becomes AT_MOST 600, while a spec of 400 is
			// kept. A maxHeight of 0 leaves measuring unchanged.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
					MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView == null)
			return super.onInterceptTouchEvent(ev);
		// While the parent can still scroll down, it keeps interception, so the outer page scrolls
		// first.
		if (parentScrollView.canScrollVertically(1)) {
			setParentScrollAble(true);
			return super.onInterceptTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			currentY = (int) ev.getY();
			setParentScrollAble(false);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// On up, the parent gets interception back for the next gesture.
			setParentScrollAble(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (parentScrollView == null)
			return super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			int moveY = (int) ev.getY();
			if (parentScrollView.canScrollVertically(1)) {
				setParentScrollAble(true);
				// Returning false reports the move as unhandled here, so the parent can take it.
				return false;
			}
			// At either end of the list, hand the gesture over to the parent
			if (currentY < moveY) {
				// A finger moving down scrolls the list toward its top, so at the top the parent
				// takes over.
				if (isAtTop()) {
					setParentScrollAble(true);
					return false;
				}
				setParentScrollAble(false);
			} else if (currentY > moveY) {
				// A finger moving up scrolls the list toward its bottom, so at the bottom the
				// parent takes over.
				if (isAtBottom()) {
					setParentScrollAble(true);
					return false;
				}
				setParentScrollAble(false);
			}
			// This is reached only when the list keeps the gesture, so after an early return the
			// next move is compared with the older Y.
			currentY = moveY;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// The first row must sit at or below the top padding; a row scrolled under the padding
		// does not count as at the top.
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		return getChildCount() == 0
				|| (getLastVisiblePosition() == getCount() - 1 && getChildAt(
						getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
	}

	private void setParentScrollAble(boolean flag) {
		// false stops the parent from intercepting, which keeps the gesture here.
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}
}
