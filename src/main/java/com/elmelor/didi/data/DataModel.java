/*
 * Process-wide static values with simple getters and setters. Nothing here is persisted, so every
 * value is lost when the process ends.
 */
package com.elmelor.didi.data;

import android.graphics.Typeface;

/**
 * Values shared by the whole app: the font, the screen size, the device and session, and the
 * number of the last request, which the back key cancels.
 */
public class DataModel {

	public static Typeface TF_CORESANS_FONT = null;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean bolStopAutoUpdate = false;

	/** The category ids 1-4 the main screen shows from the start. */
	public static final String[] COLUMN_ID_INIT = new String[] { "1", "2", "3", "4" };

	private static final String mVersion = "1.0";
	/**
	 * volatile makes a write from one thread visible to reads on any other without locking. It
	 * does not make a read followed by a write atomic.
	 */
	private static volatile int requestID;
	private static volatile int requestImageID;
	private static String sessionId;
	private static String mDeviceID;

	public static int getRequestID() {
		return requestID;
	}

	public static void setRequestID(int id) {
		requestID = id;
	}

	public static int getRequestImageID() {
		return requestImageID;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setSessionId(String id) {
		sessionId = id;
	}

	public static void setmDeviceID(String deviceID) {
		mDeviceID = deviceID;
	}

	public static String getmVersion() {
		return mVersion;
	}
}
