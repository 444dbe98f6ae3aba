/*
 * ScrollView placed inside another ScrollView that decides, gesture by gesture, which of the two
 * may scroll. While the parent has scrolled less than 365dp, the parent is allowed to intercept
 * every drag. Past that point this view blocks the parent and keeps the drag, until its own
 * content reaches the top or bottom edge, and then it hands the drag back. scrollTo(View) and
 * resume() form a pair: the first scrolls to a child and remembers the distance, and the second
 * scrolls back by that distance.
 */
package com.elmelor.didi.wigdet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

@SuppressLint("NewApi")
public class InnerScrollView extends ScrollView {
	/**
	 * Distance moved by the last scrollTo(View), kept so resume() can undo it; 0 after resume.
	 */
	private int lastScrollDelta = 0;
	public ScrollView parentScrollView;
	int pScrollViewHeight;
	public void setParentScrollView(ScrollView psv) {
		parentScrollView = psv;
	}

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void resume() {
		// Over-scroll limits of 0 clamp the move to 0..getScrollRange(), so undoing a clamped move
		// may not land exactly at the old position.
		overScrollBy(0, -lastScrollDelta, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
		lastScrollDelta = 0;
	}
	
    public void scrollTo(View targetView) {
        int oldScrollY = getScrollY();
        // Example: a child top of 500, mTop of 10 and scrollY of 200 give a top of 490 and a delta
        // of 290, leaving the child 10px below the top edge.
        int top = targetView.getTop() - mTop;
        int deltaY = top - oldScrollY;
        lastScrollDelta = deltaY;
        overScrollBy(0, deltaY, 0, getScrollY(), 0, getScrollRange(), 0, 0, true);
    }
    
    /**
     * Scrollable distance is the first child's height minus this view's height, floored at 0 when
     * the content fits.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0, child.getHeight() - (getHeight()));
        }
        return scrollRange;
    }

	int currentY;

	int mTop = 10;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (parentScrollView == null)
			return super.onInterceptTouchEvent(ev);
		// Below the 365dp threshold the parent keeps control, so the outer page scrolls first.
		if (parentScrollView.getScrollY() <dip2px(getContext(), 365)) {
			setParentScrollAble(true);
			Log.e("..", "setParentScrollAble(true);");
			return super.onInterceptTouchEvent(ev);
		}
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			currentY = (int) ev.getY();
			setParentScrollAble(false);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			setParentScrollAble(true);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View view = getChildAt(0);
		if (parentScrollView == null)
			return super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			Log.e("..", "pScrollView.getScrollY()="
					+ parentScrollView.getScrollY());
			int childHeight = view.getMeasuredHeight();
			int scrollHeight = childHeight - getMeasuredHeight();
			// This local shadows the currentY field: the local is this view's scroll offset, while
			// this.currentY is the last touch Y.
			int currentY = getScrollY();
			int moveY = (int) ev.getY();
			if (parentScrollView.getScrollY() <dip2px(getContext(), 365)) {
				Log.e("..", "setParentScrollAble(true);");
				setParentScrollAble(true);
				return false;
			}
				
			// At either scroll edge, hand the gesture over to the parent
			if (this.currentY < moveY) {
				if (currentY <= 0) {
					setParentScrollAble(true);
					return false;
				}
				setParentScrollAble(false);
			} else if (this.currentY > moveY) {

				if (currentY >= (scrollHeight)) {
					setParentScrollAble(true);
					return false;
				}
				setParentScrollAble(false);
			}
			this.currentY = moveY;
		}
		return super.onTouchEvent(ev);
	}

	private void setParentScrollAble(boolean flag) {
		// Passing true lets the parent intercept again; false makes it stop intercepting the
		// current gesture.
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}
	
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 365dp at density 2.0 gives 730.5, which becomes 730.
		return (int) (dipValue * scale + 0.5f);
	}
}
