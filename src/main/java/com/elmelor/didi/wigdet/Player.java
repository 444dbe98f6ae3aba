/*
 * Wraps one MediaPlayer that plays a URL asynchronously. playUrl resets the player and prepares
 * the URL, onPrepared starts playback, and onCompletion passes the end on to the listener. A
 * Handler runnable, started by playUrl and removed by stop, polls the player each second to move
 * the SeekBar. stop releases the MediaPlayer, which ends the object's use.
 */
package com.elmelor.didi.wigdet;

import java.io.IOException;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

import com.elmelor.didi.util.Log;
import com.elmelor.interpolator.PlayCompletedListener;

/**
 * 音频播放器
 *
 * Plays an audio URL with one MediaPlayer and moves the SeekBar once a second while playing,
 * unless the user holds the bar. Completion is reported to the PlayCompletedListener.
 */
public class Player implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private static final String TAG = "Player";
	private static final int UPDATE_INTERVAL = 1000;// 进度条刷新间隔

	/**
	 * It is public, so callers can resume with start or read its state directly, as the pause
	 * comment expects.
	 */
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private PlayCompletedListener mPlayCompletedListener;
	/**
	 * Created on the thread that builds the Player. The runnable changes the SeekBar, so that must
	 * be the main thread.
	 */
	private Handler handleProgress = new Handler();

	/**
	 * Runs from the first playUrl until stop. The bar only moves while the player is playing.
	 */
	private Runnable mUpdateProgress = new Runnable() {
		@Override
		public void run() {
			// Skipping while the bar is pressed keeps it from jumping under the user's finger.
			if (mediaPlayer.isPlaying() && !skbProgress.isPressed()) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				// Checking the duration avoids dividing by a zero or unknown length. The long cast
				// keeps max × position from overflowing int.
				if (duration > 0) {
					// 例如 max 为 100 时，200000ms 的歌曲播放到 100000ms 显示 50
					skbProgress.setProgress((int) ((long) skbProgress.getMax()
							* position / duration));
				}
			}
			// The runnable reposts itself every time, even while paused, so the loop ends only
			// through removeCallbacks.
			handleProgress.postDelayed(this, UPDATE_INTERVAL);
		}
	};

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	public void setOnPlayCompletedListener(PlayCompletedListener listener) {
		mPlayCompletedListener = listener;
	}

	/**
	 * Drops whatever was loaded and starts loading url; playback starts in onPrepared.
	 */
	public void playUrl(String url) {
		try {
			// reset puts the player back in the idle state, so a new data source can be set
			// whatever it was doing before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Preparation runs in the background, and onPrepared fires when the player is ready.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			// After a failed setDataSource, the progress loop below still starts; it changes
			// nothing while nothing plays.
			Log.e(TAG, "playUrl failed: " + url);
			e.printStackTrace();
		}
		// Removing first keeps exactly one runnable pending when playUrl is called again.
		handleProgress.removeCallbacks(mUpdateProgress);
		handleProgress.postDelayed(mUpdateProgress, UPDATE_INTERVAL);
	}

	/**
	 * 暂停，由 mediaPlayer.start() 继续
	 */
	public void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/**
	 * 停止并释放播放器
	 */
	public void stop() {
		handleProgress.removeCallbacks(mUpdateProgress);
		// After release, mediaPlayer must not be used again, including by playUrl.
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.e(TAG, "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e(TAG, "onCompletion");
		if (mPlayCompletedListener != null) {
			mPlayCompletedListener.onCompleted();
		}
	}
}
