/*
 * Callback pair for a player to report that it is prepared and that playback has completed.
 */
package com.elmelor.interpolator;

public interface MyPlayerCallback {
	public void onPrepared();
	public void onCompletion();
}
