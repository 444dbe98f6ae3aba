/*
 * Drives the picture, music, video and words screens against the server run by AppRun: each test
 * logs in, uploads an item of the screen's type id (204, 205, 203, 206) under a title carrying the
 * account id, and shakes until the screen shows an item by that account. A shake is made by
 * sending accelerometer events to the screen's sensor listeners and advancing the main looper by
 * hand. Server state is read, and once changed, through reflection on the object AppRun.server()
 * returns, always while holding its lock. DataModel.getRequestID() is read before and after a
 * click to tell whether a request was sent.
 */
package com.elmelor.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmelor.didi.activities.EnlargeImageActivity;
import com.elmelor.didi.activities.MusicActivity;
import com.elmelor.didi.activities.PictureActivity;
import com.elmelor.didi.activities.VideoActivity;
import com.elmelor.didi.activities.VideoLandscapeActivity;
import com.elmelor.didi.activities.WordsActivity;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.util.ConfigTools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The picture, music, video and words screens, shaken to show an item of their type,
 * with what each screen does with it; and a shake that sends nothing when no one is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobsTest {
	/**
	 * The refusal shown both by the screen's own 60 s check and as the server's message.
	 */
	private static final String REFUSED = "此文章您已赞！请赞后60s再赞或摇一摇欣赏其它文章！";

	@Test
	public void pictureShakeZanReportAndEnlarge() throws Exception {
		JsonObject account = AppRun.loggedIn();
		JsonObject item = upload(account, "204", "图片" + account.get("id").getAsString(), "", "a.png");
		// The charity project is read before the screen is built so its title, yizan and jine can
		// be compared with what the screen shows.
		JsonObject charity = call(account, "LatestGongYi", "");
		PictureActivity screen = Robolectric.buildActivity(PictureActivity.class).setup().get();
		AppRun.until(() -> text(screen, R.id.tvActivity).equals(charity.get("title").getAsString()));
		double yizan = charity.get("yizan").getAsDouble();
		double jine = charity.get("jine").getAsDouble();
		// Checked with the same truncating formula as the completeness helper.
		assertEquals(completeness(yizan, jine), text(screen, R.id.tvCompleteness));
		assertEquals(new DecimalFormat("0.0").format(yizan), text(screen, R.id.tvYiZan));

		shakeUntil(screen, account);
		assertEquals(item.get("title").getAsString(), text(screen, R.id.tvTitle));
		// The starting panel is hidden once an item is shown.
		assertEquals(View.GONE, screen.findViewById(R.id.relInitUp).getVisibility());
		// Showing the item records one view (type "1") for this account.
		AppRun.until(() -> records(account, item, "1") == 1);

		// A zan is recorded and goes to the charity shown, which the screen shows 0.1 higher.
		screen.findViewById(R.id.tvZan).performClick();
		AppRun.until(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The account's zan total is now 1.
		assertEquals("1", call(account, "TotleZan", "").get("totlezan").getAsString());
		// The server's answer to a request made now would come within the second the "+1" shows.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		String shown = new DecimalFormat("0.0").format(yizan + 0.1);
		// The screen's figures rise by exactly 0.1 in both views, and the server's own total shows
		// the same value.
		AppRun.until(() -> text(screen, R.id.tvCompleteness).equals(completeness(yizan + 0.1, jine)));
		assertEquals(shown, text(screen, R.id.tvYiZan));
		assertEquals(shown, new DecimalFormat("0.0").format(call(account, "LatestGongYi", "").get("yizan").getAsDouble()));

		// A second zan within 60 s is refused on the screen; nothing is sent.
		int requests = DataModel.getRequestID();
		screen.findViewById(R.id.tvZan).performClick();
		assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
		// An unchanged request number proves the refusal came from the screen alone.
		assertEquals(requests, DataModel.getRequestID());

		screen.findViewById(R.id.tvReport).performClick();
		AppRun.until(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After a report the zan total stays 1 and the report total is 1.
		JsonObject totals = call(account, "TotleZan", "");
		assertEquals("1", totals.get("totlezan").getAsString());
		assertEquals("1", totals.get("totlejubao").getAsString());

		screen.findViewById(R.id.ivPicture).performClick();
		EnlargeImageActivity enlarged = AppRun.next(EnlargeImageActivity.class);
		// The enlarged screen receives the item's pic address as "picUrl".
		assertEquals(item.get("pic").getAsString(), enlarged.getIntent().getStringExtra("picUrl"));

		// The item given as "newsdetail" shows at once and is recorded as viewed; its zan within
		// 60 s is refused by the server, with the server's message.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
		// The uploaded item's JSON is turned into the NewsResult the screen expects.
		intent.putExtra("newsdetail", new Gson().fromJson(item, NewsResult.class));
		PictureActivity given = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
		assertEquals(item.get("title").getAsString(), text(given, R.id.tvTitle));
		assertEquals(account.get("user").getAsString(), text(given, R.id.tvOuther));
		assertEquals(View.GONE, given.findViewById(R.id.relInitUp).getVisibility());
		// A second view record is awaited, together with the charity title, so the zan below is
		// not taken before the charity reply.
		AppRun.until(() -> records(account, item, "1") == 2 && !text(given, R.id.tvActivity).isEmpty());
		// Clears earlier toasts so the refusal awaited below can only come from this click.
		ShadowToast.reset();
		requests = DataModel.getRequestID();
		given.findViewById(R.id.tvZan).performClick();
		// This new screen sends the zan, one request, and the refusal must come back from the
		// server.
		assertEquals(requests + 1, DataModel.getRequestID());
		AppRun.until(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast()));
		// The refused zan adds nothing to the total.
		assertEquals("1", call(account, "TotleZan", "").get("totlezan").getAsString());
	}

	@Test
	public void musicShakePlaysPausesAndCompletes() throws Exception {
		JsonObject account = AppRun.loggedIn();
		JsonObject item = upload(account, "205", "音乐" + account.get("id").getAsString(), "", "a.mp3");
		// Every media source reports a 5000 ms duration, which the completion step below relies
		// on.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		AtomicReference<ShadowMediaPlayer> player = new AtomicReference<>();
		// Captures the shadow of the player the screen creates, so its state and source can be
		// read.
		ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> player.set(shadow));
		MusicActivity screen = Robolectric.buildActivity(MusicActivity.class).setup().get();

		shakeUntil(screen, account);
		assertEquals(item.get("title").getAsString(), text(screen, R.id.tvTitle));
		// The item's pic field is the address the player is given.
		assertEquals(DataSource.toDataSource(item.get("pic").getAsString()), player.get().getDataSource());
		SeekBar bar = screen.findViewById(R.id.skbProgress);
		View play = screen.findViewById(R.id.ivMusicPlay);
		// After 2 s the player is started, the button shows pause and the bar has moved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
		assertEquals(R.drawable.btn_music_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		assertTrue(bar.getProgress() > 0);

		play.performClick();
		// A click pauses, the button shows play, and the bar stays still over the next 2 s.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.get().getState());
		assertEquals(R.drawable.btn_music_play, shadowOf(play.getBackground()).getCreatedFromResId());
		int progress = bar.getProgress();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(progress, bar.getProgress());

		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.get().getState());
		// 5 s more covers the rest of the 5000 ms track, so playback completes, the bar returns to
		// 0 and the button shows play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.get().getState());
		assertEquals(0, bar.getProgress());
		assertEquals(R.drawable.btn_music_play, shadowOf(play.getBackground()).getCreatedFromResId());
		// Playing the item records one view.
		AppRun.until(() -> records(account, item, "1") == 1);
	}

	@Test
	public void videoShakeOpensLandscapePlayer() throws Exception {
		JsonObject account = AppRun.loggedIn();
		JsonObject item = upload(account, "203", "视频" + account.get("id").getAsString(), "", "a.mp4");
		VideoActivity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();

		shakeUntil(screen, account);
		assertEquals(item.get("title").getAsString(), text(screen, R.id.tvTitle));
		screen.findViewById(R.id.ivPlay).performClick();
		VideoLandscapeActivity landscape = AppRun.next(VideoLandscapeActivity.class);
		// The item's pic address reaches the landscape screen as "strFlv" and becomes the
		// VideoView's URI.
		assertEquals(item.get("pic").getAsString(), landscape.getIntent().getStringExtra("strFlv"));
		assertEquals(item.get("pic").getAsString(),
				shadowOf((android.widget.VideoView) landscape.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void wordsShakeShowsTextInPopup() throws Exception {
		JsonObject account = AppRun.loggedIn();
		String words = "一段文字，" + account.get("id").getAsString();
		// No file name, so the item is posted as a plain UploadNew call.
		JsonObject item = upload(account, "206", "文字" + account.get("id").getAsString(), words, null);
		WordsActivity screen = Robolectric.buildActivity(WordsActivity.class).setup().get();

		shakeUntil(screen, account);
		assertEquals(item.get("title").getAsString(), text(screen, R.id.tvTitle));
		assertEquals(words, text(screen, R.id.tvContent));
		screen.findViewById(R.id.tvContent).performClick();
		// Tapping the text opens a popup whose own tvContent shows the whole text.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(words, ((TextView) popup.getContentView().findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void shakeNotLoggedInSendsNothing() throws Exception {
		AppRun.server();
		ConfigTools.getSharedPreferences(RuntimeEnvironment.getApplication());
		// Empty id and md5 mean no one is logged in.
		ConfigTools.setConfigValue("id", "");
		ConfigTools.setConfigValue("md5", "");
		PictureActivity screen = Robolectric.buildActivity(PictureActivity.class).setup().get();
		Thread.sleep(300); // the screen loads its shake sounds in the background
		int requests = DataModel.getRequestID();
		shake(screen);
		// No item is shown and no request is sent, yet the sensor listener stays registered, so
		// shaking stays on.
		assertEquals(View.GONE, screen.findViewById(R.id.relInitUp).getVisibility());
		assertEquals(requests, DataModel.getRequestID());
		assertEquals("", text(screen, R.id.tvTitle));
		assertFalse(sensors(screen).getListeners().isEmpty());
	}

	/**
	 * On each shake screen, with an item given: a zan answered while the screen is paused leaves
	 * shaking off until it resumes; a zan while the charity reply had no station, so no total, shows
	 * no total and does not crash.
	 */
	@Test
	public void shakeScreensZanWhilePausedAndWithoutTotal() throws Exception {
		JsonObject account = AppRun.loggedIn();
		// Gives the music screen's player a duration so it can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The latest charity project has no state for a while, so its reply has an empty station.
		Object server = AppRun.server();
		Object charity = null;
		// The loop keeps the last item of type 207 in the server's list.
		for (Object item : (List<?>) field(server, "items")) {
			charity = "207".equals(field(item, "typeid")) ? item : charity;
		}
		// The state is changed through reflection under the server's lock; the finally block puts
		// the saved value back so later tests see the project as before.
		java.lang.reflect.Field state = charity.getClass().getDeclaredField("state");
		state.setAccessible(true);
		Object seeded = state.get(charity);
		synchronized (server) {
			state.set(charity, "");
		}
		Class<?>[] screens = { PictureActivity.class, MusicActivity.class, VideoActivity.class, WordsActivity.class };
		// Each row gives a screen's type id and upload file; the words screen uploads no file.
		String[][] types = { { "204", "a.png" }, { "205", "a.mp3" }, { "203", "a.mp4" }, { "206", null } };
		try {
			for (int i = 0; i < screens.length; i++) {
				// Title carries the loop index and account id so every upload is distinct.
				JsonObject item = upload(account, types[i][0], "暂停" + i + account.get("id").getAsString(), "文字", types[i][1]);
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), screens[i]);
				intent.putExtra("newsdetail", new Gson().fromJson(item, NewsResult.class));
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
				Activity screen = controller.get();
				int requests = DataModel.getRequestID();
				// The zan is taken once the charity reply has come; it is answered after the pause.
				AppRun.until(() -> {
					screen.findViewById(R.id.tvZan).performClick();
					return DataModel.getRequestID() != requests;
				});
				// Pausing right after the request is sent makes its answer arrive while the screen
				// is paused.
				controller.pause();
				AppRun.until(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()));
				// The answer came while paused and must not switch shaking back on.
				assertTrue(sensors(screen).getListeners().isEmpty());
				controller.resume();
				assertFalse(sensors(screen).getListeners().isEmpty());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
				// With no total in the charity reply, the field stays empty after the answer is
				// handled.
				assertEquals("", text(screen, R.id.tvYiZan));
				// Each screen is torn down before the next so only one screen listens to the
				// sensor.
				controller.pause().stop().destroy();
				ShadowToast.reset();
			}
		} finally {
			synchronized (server) {
				state.set(charity, seeded);
			}
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String completeness(double yizan, double jine) {
		// The ratio is scaled by 10000 and truncated to int before dividing by 100, so the percent
		// is truncated, not rounded: yizan 1.0, jine 3.0 gives 3333.33, then 3333, then "33.33%".
		return new DecimalFormat("0.00").format((int) (yizan / jine * 10000) / 100.0) + "%";
	}

	private static ShadowSensorManager sensors(Activity screen) {
		return shadowOf((SensorManager) screen.getSystemService(Context.SENSOR_SERVICE));
	}

	/** Shakes the phone: two accelerometer readings 100 ms apart, then the screen's 500 ms. */
	private static void shake(Activity screen) {
		ShadowSensorManager sensors = sensors(screen);
		// The first reading is at rest with gravity on z; the second jumps to 30 on every axis 100
		// ms later.
		for (float[] values : new float[][] { { 0, 0, 9.8f }, { 30, 30, 30 } }) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(values)
					.setTimestamp(System.nanoTime()).build());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Shakes until the screen shows an item of the account (the server picks one of the type at random). */
	private static void shakeUntil(Activity screen, JsonObject account) throws Exception {
		String author = account.get("user").getAsString();
		// Up to 60 shakes, since each shake may return another account's item.
		for (int i = 0; i < 60 && !author.equals(text(screen, R.id.tvOuther)); i++) {
			shake(screen);
			// Before the next shake the screen's listeners must be registered again, or the shake
			// would reach no one.
			AppRun.until(() -> !sensors(screen).getListeners().isEmpty());
			// Gives the reply a second of main-looper time to be shown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		assertEquals(author, text(screen, R.id.tvOuther));
	}

	/** The stand-in's records of the account on the item of one type (1 view, 2 zan, 3 report). */
	private static int records(JsonObject account, JsonObject item, String type) throws Exception {
		Object server = AppRun.server();
		int n = 0;
		synchronized (server) {
			// Counts records matching the account, the item and the record type.
			for (Object record : (List<?>) field(server, "records")) {
				n += field(record, "userId").equals(account.get("id").getAsString())
						&& field(record, "newsId").equals(item.get("id").getAsString()) && field(record, "type").equals(type) ? 1 : 0;
			}
		}
		return n;
	}

	private static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the object's own class are found.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static JsonObject call(JsonObject account, String method, String more) throws Exception {
		// Builds {"id":...,"md5":...} followed by more, which must begin with a comma when it is
		// not empty.
		return AppRun.call(method, "{\"id\":\"" + account.get("id").getAsString() + "\",\"md5\":\""
				+ account.get("md5").getAsString() + "\"" + more + "}");
	}

	/**
	 * Posts an item as the app's upload does, with a seed picture as its file where a name is
	 * given, and returns it as the server lists it.
	 */
	private static JsonObject upload(JsonObject account, String typeid, String title, String content, String filename)
			throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("id", account.get("id").getAsString());
		p.addProperty("md5", account.get("md5").getAsString());
		p.addProperty("title", title);
		p.addProperty("typeid", typeid);
		p.addProperty("content", content);
		if (filename == null) {
			// Without a file the item goes as a plain call whose station must be "success".
			assertEquals("success", AppRun.call("UploadNew", p.toString()).get("station").getAsString());
		} else {
			p.addProperty("filename", filename);
			// nanoTime keeps each boundary unique.
			String boundary = "----shake" + System.nanoTime();
			HttpURLConnection hc = (HttpURLConnection) new URL(System.getProperty("server.url") + "/api.php").openConnection();
			hc.setDoOutput(true);
			hc.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The seed picture is sent as the file's bytes for every file name, including the mp3
			// and mp4 names.
			try (OutputStream os = hc.getOutputStream(); InputStream file = ShakeJobsTest.class.getResourceAsStream("/seed/pic1.png")) {
				// Three parts in order: method, the JSON parameters, then the file under the given
				// name.
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"method\"\r\n\r\nUploadNew\r\n--" + boundary
						+ "\r\nContent-Disposition: form-data; name=\"parameters\"\r\n\r\n" + p + "\r\n--" + boundary
						+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n\r\n";
				os.write(head.getBytes(StandardCharsets.UTF_8));
				os.write(file.readAllBytes());
				os.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream is = hc.getInputStream()) {
				assertTrue(new String(is.readAllBytes(), StandardCharsets.UTF_8).contains("success"));
			}
		}
		// Lists page 1 of this account's items of the type with an empty keyword.
		return call(account, "NewList", ",\"typeid\":\"" + typeid + "\",\"author\":\"" + account.get("id").getAsString()
				+ "\",\"page\":\"1\",\"keyword\":\"\"");
	}
}
