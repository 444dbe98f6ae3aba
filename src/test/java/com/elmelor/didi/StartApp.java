/*
 * Runs the launch path under Robolectric. It starts the local server through AppRun and creates
 * SplashActivity. It then advances the main looper 2.1 seconds so that any start the splash
 * delayed fires. Finally it builds whichever activity the started intent names, passing that
 * intent along, and prints the activity's class name and texts.
 */
package com.elmelor.didi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elmelor.didi.main.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as the launcher does it: SplashActivity, its two seconds, and the screen it opens,
 * with the server stand-in on this machine. Prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRun.server();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Idling runs only tasks due within 2.1 s. If the splash starts nothing by then,
		// getNextStartedActivity gives null and the next line throws on intent.getComponent().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("Screen: " + screen.getSimpleName());
		System.out.println(AppRun.texts(activity));
	}
}
