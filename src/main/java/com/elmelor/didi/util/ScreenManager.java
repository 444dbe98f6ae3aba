/*
 * Tracks activities on a static stack, newest on top, and finishes them singly or in bulk. It also
 * holds screen width and height values set from outside. getScreenManager must run before any
 * instance method, since it creates the stack. showMemory reports available system memory.
 */
package com.elmelor.didi.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Stack;

public class ScreenManager {

	private static Stack<Activity> activityStack;
	private static ScreenManager instance;
	private static long ScreenWidth;

	public static long getScreenWidth() {
		return ScreenWidth;
	}

	public static void setScreenWidth(long screenWidth) {
		ScreenWidth = screenWidth;
	}

	public static long getScreenHeight() {
		return ScreenHeight;
	}

	public static void setScreenHeight(long screenHeight) {
		ScreenHeight = screenHeight;
	}

	private static long ScreenHeight;
	private static final String TAG = "ScreenManager";

	private ScreenManager() {
	}

	public static ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * With one activity or fewer nothing happens, so the bottom activity always stays.
	 */
	public void popActivity() {
		if (getActivitySize() > 1) {
			if (currentActivity() != null)
				popActivity(currentActivity());

		}

	}

	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activityStack.remove(activity);
		}

	}

	public Activity currentActivity() {

		Activity activity = null;
		try {
			// lastElement throws on an empty stack; the null returned then is what stops the pop
			// loops.
			activity = activityStack.lastElement();
		} catch (Exception e) {
			activity = null;
		}

		return activity;

	}

	public void popLastTwoActivity() {

		try {
			// With exactly two entries, both are finished and the stack is left empty.
			if (getActivitySize() >= 2) {
				Activity currentAct = activityStack.lastElement();
				popActivity(currentAct);
				currentAct = activityStack.lastElement();
				popActivity(currentAct);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getActivitySize() {
		return activityStack == null ? 0 : activityStack.size();
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * For example, [Main, A, B] with cls Main finishes B and A and stops at Main. A cls activity
	 * survives only as the last entry; otherwise everything is finished.
	 */
	public void popAllActivityExceptOne(Class<?> cls) {

		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			} else if (activity.getClass().equals(cls)
					&& getActivitySize() <= 1) {
				break;
			}
			popActivity(activity);
		}
	}

	public void popAllActivityExceptOneAndMe(Class<?> cls, Activity me) {
		// Entries above the first cls activity, me among them, are removed from the stack without
		// being finished; me is pushed on top afterwards.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.lastElement();
			if (activity == null) {
				break;
			} else if (activity.getClass().equals(cls)) {
				break;
			} else {
				activityStack.remove(activity);
			}
		}
		pushActivity(me);
	}

	/**
	 * Every other activity is finished, while me is only unlinked and then pushed back as the sole
	 * entry.
	 */
	public void popAllActivityAddMe(Activity me) {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				pushActivity(me);
				break;
			} else {
				if (!me.equals(activity)) {
					popActivity(activity);
				} else {
					activityStack.remove(me);
				}
			}

		}
	}

	public void popAllActivity() {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}
			popActivity(activity);
		}
		activityStack.removeAllElements();
		activityStack.clear();
	}

	public static String showMemory(Context context) {

		String mem = "0k";
		if (context == null) {
		} else {
			ActivityManager am = ((ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE));
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			// availMem is in bytes, so 524288000 becomes "512000k"; a null context gives "0k".
			mem = (mi.availMem / 1024) + "k";
		}
		return mem;
	}

}
