/*
 * Single no-argument callback signalling that playback has completed.
 */
package com.elmelor.interpolator;

public interface PlayCompletedListener {
	public void onCompleted();
}
