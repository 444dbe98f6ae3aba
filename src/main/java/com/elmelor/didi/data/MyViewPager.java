/*
 * ViewPager that carries a GestureDetector. The pager never feeds events to the detector itself,
 * so the detector acts only on events a caller passes in through getGestureDetector.
 */
package com.elmelor.didi.data;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager with a gesture detector that keeps a horizontal swipe for the pager, so a scrolling
 * parent does not take it over.
 */
public class MyViewPager extends ViewPager {

	private GestureDetector mGestureDetector;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the movement since the previous scroll event. For
				// example, 12 sideways and 5 down counts as horizontal, so the parent is told not
				// to intercept the rest of the gesture.
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				return false;
			}
		});
	}

	public GestureDetector getGestureDetector() {
		return mGestureDetector;
	}
}
