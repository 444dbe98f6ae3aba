/*
 * Single callback that hands an ImageButton to the implementer.
 */
package com.elmelor.interpolator;

import android.widget.ImageButton;

public interface OnZoomInnerListener {
	public void mZoomButton(ImageButton imgButton);
}
