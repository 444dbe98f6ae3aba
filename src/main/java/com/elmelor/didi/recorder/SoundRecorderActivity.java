/*
 * Records microphone audio to a time-stamped AMR file while a label counts the seconds, then
 * returns the path and the length to the caller. The start button builds and starts a
 * MediaRecorder and posts mTicker. The stop button reads the elapsed seconds, releases the
 * recorder, sets the result and pops the activity through ScreenManager. mRecorder is non-null
 * only while recording, and onDestroy uses that to spot an unfinished recording and delete its
 * file.
 */
package com.elmelor.didi.recorder;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelor.didi.R;
import com.elmelor.didi.activities.SuperActivity;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.util.Log;
import com.elmelor.didi.util.ScreenManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records from the microphone to an .amr file under the app's folder on external storage and
 * returns RESULT_OK with RecorderAllName (the file's path) and RecorderTimes (whole seconds).
 */
public class SoundRecorderActivity extends SuperActivity {

	private static final String TAG = "SoundRecorderActivity";

	private Button mBtnStart;
	private Button mBtnStop;
	private TextView mTvRecordTime;
	private MediaRecorder mRecorder;
	private File mFile;
	private long mStartTime;
	/**
	 * Created with the activity, so it runs on the main thread's looper; mTicker therefore runs
	 * there and may touch views.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Shows the count at once and then every 1000 ms. It stops only when releaseRecorder removes
	 * it.
	 */
	private final Runnable mTicker = new Runnable() {
		@Override
		public void run() {
			mTvRecordTime.setText(getSeconds() + "秒");
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sound_recorder);
		// Registered with ScreenManager so that stopRecord can close the activity with
		// popActivity.
		ScreenManager.getScreenManager().pushActivity(this);
		findView();
		setListener();
		initData();
	}

	@Override
	public void findView() {
		mBtnStart = (Button) findViewById(R.id.btnStartRecord);
		mBtnStop = (Button) findViewById(R.id.btnStopRecord);
		mTvRecordTime = (TextView) findViewById(R.id.tvRecordTime);
		if (DataModel.TF_CORESANS_FONT != null) {
			mTvRecordTime.setTypeface(DataModel.TF_CORESANS_FONT);
		}
	}

	@Override
	public void setListener() {
		mBtnStart.setOnClickListener(this);
		mBtnStop.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Stop is only enabled after startRecord succeeds, so a click on it always finds mFile and
		// mStartTime set.
		mBtnStop.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnStartRecord:
			startRecord();
			break;
		case R.id.btnStopRecord:
			stopRecord();
			break;
		}
	}

	private void startRecord() {
		// Beside the app's other folders (PictureUtil), in GongYi on external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "GongYi" + File.separator + "recorder");
		dir.mkdirs();
		// Gives names of the form recorder_yyyyMMdd_HHmmss.amr, at a precision of one second.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		mFile = new File(dir, "recorder_" + timeStamp + ".amr");
		mRecorder = new MediaRecorder();
		// Source, format, encoder and output file are set in this order before prepare, as
		// MediaRecorder requires.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mFile.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			Log.e(TAG, "prepare failed", e);
			mRecorder.release();
			mRecorder = null;
			Toast.makeText(this, "无法录音！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Elapsed realtime is not affected by changes to the wall clock, so the length stays right
		// if the time is reset.
		mStartTime = SystemClock.elapsedRealtime();
		mBtnStart.setEnabled(false);
		mBtnStop.setEnabled(true);
		// post runs the ticker right away, so the label reads 0秒 before the first second has
		// passed.
		mHandler.post(mTicker);
	}

	private void stopRecord() {
		// The time is taken before release and stands for the moment of the click. For example,
		// 65.9 s elapsed gives 65, because the value is truncated.
		int seconds = getSeconds();
		releaseRecorder();
		Intent intent = new Intent();
		intent.putExtra("RecorderAllName", mFile.getAbsolutePath());
		intent.putExtra("RecorderTimes", seconds);
		setResult(RESULT_OK, intent);
		ScreenManager.getScreenManager().popActivity(this);
	}

	private int getSeconds() {
		// Integer division drops the fraction: 2999 ms gives 2.
		return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
	}

	private void releaseRecorder() {
		// The ticker is removed first so that the count does not keep growing after recording
		// ends.
		mHandler.removeCallbacks(mTicker);
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped before any sound was taken in: the file holds nothing playable.
				Log.e(TAG, "stop failed", e);
			}
			// release runs even when stop threw, so the recorder is freed either way.
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Left without stop (back key): the recording is dropped.
		if (mRecorder != null) {
			// The recorder is released before the file is deleted, so it has finished writing by
			// then.
			releaseRecorder();
			mFile.delete();
		}
		super.onDestroy();
	}
}
