/*
 * Test helpers around the app under Robolectric. server() starts the ApiServer once per JVM, and
 * call() sends it one raw API request as the app's form post does. newAccount() and loggedIn()
 * create accounts and store one as a login. next() takes the activity the app started from
 * Robolectric's queue and builds it with its intent, and until() waits for answers from background
 * threads by draining the main looper in a loop. texts() reads the visible text of a screen or a
 * row.
 */
package com.elmelor.didi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmelor.didi.stub.ApiServer;
import com.elmelor.didi.util.ConfigTools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as its user would under Robolectric: the server stand-in on the port of the server
 * setting, the screens each activity starts, and the main looper drained while requests are out.
 */
public class AppRun {
	/**
	 * Shared by every test in the JVM; server() is synchronized so only one is ever started.
	 */
	private static ApiServer server;

	/** Starts the server stand-in once for the whole run, on the port the build names. */
	public static synchronized ApiServer server() throws java.io.IOException {
		if (server == null) {
			// The port comes from the server.port property, 18089 when unset; call() addresses the
			// server through server.url, which has to name the same port.
			server = ApiServer.start(Integer.parseInt(System.getProperty("server.port", "18089")));
		}
		return server;
	}

	private static final AtomicInteger accounts = new AtomicInteger();

	/** One call to the stand-in, as the app makes it; the first row of its answer. */
	public static JsonObject call(String method, String parameters) throws Exception {
		server();
		HttpURLConnection hc = (HttpURLConnection) new URL(System.getProperty("server.url") + "/api.php").openConnection();
		hc.setDoOutput(true);
		try (OutputStream os = hc.getOutputStream()) {
			// The body is method=... plus the URL-encoded JSON parameters, the form the app's own
			// requests use.
			os.write(("method=" + method + "&parameters=" + URLEncoder.encode(parameters, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream is = hc.getInputStream()) {
			String body = new String(is.readAllBytes(), StandardCharsets.UTF_8);
			// The answer is an object whose "result" array holds rows; only the first is returned,
			// and an answer without rows throws.
			return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("result").get(0).getAsJsonObject();
		}
	}

	/** Registers a new account on the stand-in and returns its {id, md5, user, password, phone}. */
	public static JsonObject newAccount() throws Exception {
		int n = accounts.incrementAndGet();
		// "1380013" plus four digits from the counter plus the pid modulo 5000, so parallel JVMs
		// mostly pick different phones: pid 12345 gives 2345, and the first account 13800132346.
		String phone = "1380013" + String.format("%04d", n + (int) (ProcessHandle.current().pid() % 5000));
		String user = "user" + phone;
		// Registration needs the code the server sends for the phone, so a Message call comes
		// first and its code goes into Register.
		JsonObject code = call("Message", "{\"phone\":\"" + phone + "\"}");
		JsonObject row = call("Register", "{\"user\":\"" + user + "\",\"phone\":\"" + phone + "\",\"password\":\"secret1\",\"ip\":\"\",\"code\":\""
				+ (code.has("code") ? code.get("code").getAsString() : "") + "\"}");
		// Fails loudly here rather than letting a test run on with an account that does not exist.
		if (!code.has("code") || !"success".equals(row.get("station").getAsString())) {
			throw new AssertionError("no account: " + code + row);
		}
		// The server row has id and md5; the credentials used are added so tests can log in with
		// them.
		row.addProperty("user", user);
		row.addProperty("password", "secret1");
		row.addProperty("phone", phone);
		return row;
	}

	/** A new account, stored as the app stores a login; returns it. */
	public static JsonObject loggedIn() throws Exception {
		JsonObject account = newAccount();
		// Called before setConfigValue so the values land in this test's application preferences.
		ConfigTools.getSharedPreferences(RuntimeEnvironment.getApplication());
		ConfigTools.setConfigValue("id", account.get("id").getAsString());
		ConfigTools.setConfigValue("md5", account.get("md5").getAsString());
		return account;
	}

	/** Opens the screen that the app asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// taken once; none, or another class, fails the test.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// Built with the started intent, so the extras the app put in reach the new activity.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Drains the main looper until the condition holds, as answers come from other threads. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle, so one already true returns after a single
		// drain; otherwise it sleeps 20 ms for request threads to answer and gives up after 15 s.
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}

	/** The texts a screen shows, in the order of its views. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts a view shows, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Invisible views are skipped along with their children, and empty texts are left out; the
		// walk is depth-first in child order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
