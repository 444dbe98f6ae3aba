/*
 * Passes each call on to android.util.Log only when LOG is true, so with LOG false every method
 * does nothing.
 */
package com.elmelor.didi.util;

public class Log {

	/**
	 * A compile-time constant, so the guarded calls are dead code.
	 */
	static final boolean LOG = false;

	public static void i(String tag, String string) {
		if (LOG)
			android.util.Log.i(tag, string);
	}

	public static void e(String tag, String string) {
		if (LOG)
			android.util.Log.e(tag, string);
	}

	public static void e(String tag, String string, Throwable tr) {
		if (LOG)
			android.util.Log.e(tag, string, tr);
	}

	public static void d(String tag, String string) {
		if (LOG)
			android.util.Log.d(tag, string);
	}

	public static void v(String tag, String string) {
		if (LOG)
			android.util.Log.v(tag, string);
	}

	public static void w(String tag, String string) {
		if (LOG)
			android.util.Log.w(tag, string);
	}

}
