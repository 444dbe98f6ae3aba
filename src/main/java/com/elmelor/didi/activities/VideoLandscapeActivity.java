/*
 * Landscape player for the URL in the "strFlv" extra. onCreate lays out the view, attaches a
 * MediaController and starts playback, and onDestroy stops it again.
 */
package com.elmelor.didi.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elmelor.didi.R;
import com.elmelor.didi.util.ScreenManager;

/**
 * Plays the video of the "strFlv" extra in landscape (set in the manifest) with playback controls.
 */
public class VideoLandscapeActivity extends SuperActivity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_landscape);
		ScreenManager.getScreenManager().pushActivity(this);
		// Same order as the other screens: findView fills mVideoView, and only then do setListener
		// and initData use it.
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		mVideoView = (VideoView) findViewById(R.id.videoView);
	}

	@Override
	public void setListener() {
		mVideoView.setMediaController(new MediaController(this));
	}

	@Override
	public void initData() {
		String strFlv = getIntent().getStringExtra("strFlv");
		// Opened before any video was shaken up, there is nothing to play.
		if (!TextUtils.isEmpty(strFlv)) {
			mVideoView.setVideoURI(Uri.parse(strFlv));
			mVideoView.requestFocus();
			mVideoView.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stopping before super.onDestroy makes the VideoView release its player while the
		// activity is still alive.
		mVideoView.stopPlayback();
		super.onDestroy();
	}
}
