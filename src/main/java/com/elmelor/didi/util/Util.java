/*
 * Converts dp to screen pixels by delegating to InnerScrollView, so both use one rounding rule.
 */
package com.elmelor.didi.util;

import android.content.Context;

import com.elmelor.didi.wigdet.InnerScrollView;

/**
 * Unit conversion.
 */
public class Util {

	/** dp to pixels on this screen, rounded, as InnerScrollView converts them. */
	public static int dip2px(Context context, float dpValue) {
		return InnerScrollView.dip2px(context, dpValue);
	}
}
