/*
 * Turns accelerometer readings into shake events. start() registers this object for readings at
 * game rate, and onSensorChanged compares readings taken at least 70 ms apart, calling the
 * OnShakeListener when the change of acceleration per time reaches the threshold. pause() and
 * resume() wrap stop() and start() for a screen leaving and returning to the foreground. The
 * paused flag makes a start() called while in the background register nothing until resume()
 * clears it.
 */
package com.elmelor.interpolator;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.elmelor.didi.util.Log;

/**
 * 摇一摇监听
 *
 * Listens to the accelerometer between start() and stop(). Between pause() and resume(), as a
 * screen is in the background, start() does nothing. Readings are compared at least
 * UPTATE_INTERVAL_TIME ms apart; when the change of the three axes per interval passes
 * SPEED_SHRESHOLD, onShake is called. start() takes the next reading as the new starting point.
 */
public class ShakeListener implements SensorEventListener {
	private static final String TAG = "ShakeListener";
	// 速度阈值，当摇晃速度达到这值后产生作用
	private static final int SPEED_SHRESHOLD = 3000;
	// 两次检测的时间间隔
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private Sensor sensor;
	private OnShakeListener onShakeListener;
	private Context mContext;

	// 上次检测时的加速度
	private float lastX;
	private float lastY;
	private float lastZ;
	// 上次检测时间，0 表示还没有起点
	private long lastUpdateTime;
	// 页面不在前台时为 true，此时 start() 不开始检测
	private boolean paused;

	public ShakeListener(Context c) {
		mContext = c;
	}

	/**
	 * 开始检测
	 */
	public void start() {
		if (paused) {
			return;
		}
		// Resetting to 0 makes the first reading after a start only a new baseline, so a reading
		// from before a stop is never compared with a fresh one.
		lastUpdateTime = 0;
		// The manager and the sensor are looked up on the first start only and reused by every
		// later start.
		if (sensorManager == null) {
			sensorManager = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		sensorManager.registerListener(this, sensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * 停止检测
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	/**
	 * 页面回到前台：允许并开始检测
	 */
	public void resume() {
		paused = false;
		start();
	}

	/**
	 * 页面离开前台：停止检测，resume() 之前 start() 不起作用
	 */
	public void pause() {
		paused = true;
		stop();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = SystemClock.elapsedRealtime();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// A zero time means there is no baseline yet, so the first reading is never dropped for
		// coming too soon.
		if (lastUpdateTime != 0 && timeInterval < UPTATE_INTERVAL_TIME) {
			return;
		}
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		// The baseline is stored before the first-reading check, so even the reading that only
		// sets the baseline moves the 70 ms window.
		boolean first = lastUpdateTime == 0;
		lastUpdateTime = currentUpdateTime;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first) {
			return;
		}
		// Length of the change vector per ms, times 10000: a change of (3, 4, 0) over 100 ms gives
		// 5 / 100 * 10000 = 500, no shake; a change of length 21 over 70 ms gives exactly 3000,
		// which counts.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ) / timeInterval * 10000;
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			Log.e(TAG, "==========speed:" + speed);
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}
