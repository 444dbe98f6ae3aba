/*
 * Drives MainActivity's upload popup end to end against the local server. Each case taps an icon
 * and plays the device's part: it writes the file, then feeds receiveResult the intent the
 * activity started. It confirms a title in the dialog and reads the newest item of that typeid
 * back through NewList, comparing the title and the file bytes. MediaStand stands in for the media
 * store, so EXTRA_OUTPUT URIs and returned content URIs resolve to file paths. All cases share one
 * main field and the popup from the last choose, so they depend on running in the order written.
 */
package com.elmelor.didi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelor.didi.activities.MainActivity;
import com.elmelor.didi.recorder.SoundRecorderActivity;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The upload popup of the main screen. The camera, the gallery and the microphone are
 * devices; the test plays their part by writing the file and answering the activity's request.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

	/**
	 * The device's media store, as the camera and gallery use it: each file it knows has a content
	 * URI; "scan_file" is the call by which the system turns a file URI given to the camera into one.
	 */
	public static class MediaStand extends ContentProvider {
		/**
		 * A row's id is its position in this list plus one, so the first insert gets id 1. The
		 * list is static, shared by every instance, and emptied only when a provider is created.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			// Clearing here restarts ids at 1 whenever mediaStore() builds a new provider, so ids
			// from an earlier test don't carry over.
			paths.clear();
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call is handled the same way: method and extras are ignored, and arg is taken
			// as a file path. That path is stored as an image row, and its content URI is returned
			// under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file(arg)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Values without DATA add a null path. The unreadable-video case relies on this: its
			// URI exists, but its path is null.
			paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
			// Images and videos share one id sequence. For example, the third insert returns
			// collection/3 whichever collection it came through.
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection, args and order are ignored, and the cursor always has exactly one row. An
			// id past the last insert makes path() throw.
			long id = ContentUris.parseId(uri);
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				// Every projected column other than _ID gets the file path, whatever the column's
				// name.
				row[i] = MediaStore.MediaColumns._ID.equals(projection[i]) ? (Object) id : path(uri);
			}
			cursor.addRow(row);
			return cursor;
		}

		static String path(Uri uri) {
			// Maps id n back to paths[n - 1]. Id 0, or any id beyond the list, throws
			// IndexOutOfBoundsException.
			return paths.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void mediaStore() {
		// Registers MediaStand under the media store authority, so resolver calls on MediaStore
		// URIs reach it. Creating it also empties the shared path list.
		Robolectric.buildContentProvider(MediaStand.class).create(MediaStore.AUTHORITY);
	}

	/** Hands a file over as the gallery does: by its content URI in the media store. */
	static Uri media(Uri collection, File file) {
		// Goes through the application's content resolver, so the row lands in MediaStand once
		// mediaStore() has run.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, file(file.getAbsolutePath()));
	}

	private static ContentValues file(String path) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		return values;
	}

	/** A JPEG picture of the given size, written where the camera or gallery keeps it. */
	static byte[] picture(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		// The image is all black, so two pictures differ only by size. The bytes returned are the
		// encoded file as it sits on disk, which is what an upload would carry.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return Files.readAllBytes(file.toPath());
	}

	static byte[] bytes(String url) throws Exception {
		// Fetches an item's pic URL from the local server, so comparing it with the bytes written
		// checks the upload byte for byte.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Waits for the next toast and returns its text. */
	static String nextToast(int before) throws Exception {
		// before is the toast count taken before the action. Waiting for the count to pass it
		// keeps an older toast from being read as the answer.
		AppRun.until(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Replaced when the screen is recreated; choose and confirm always act on the current
	 * instance.
	 */
	private MainActivity main;
	private PopupWindow popup;

	/** Opens the upload popup and taps one of its icons. */
	private void choose(int icon) {
		main.findViewById(R.id.ivFastUpload).performClick();
		// The application's latest popup window is taken as the one this click opened.
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(icon).performClick();
	}

	/** Types the title in the upload dialog, confirms and returns the toast shown. */
	private String confirm(String title) throws Exception {
		// Whatever the last action opened, whether the icon tap or a device result, is expected to
		// be the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etTitle)).setText(title);
		// Counted before the click so that nextToast waits for the toast this confirm produces.
		int toasts = ShadowToast.shownToastCount();
		dialog.findViewById(R.id.tvConfirm).performClick();
		String toast = nextToast(toasts);
		// The popup closes once the server took the item.
		assertEquals(toast.equals("上传成功!"), !popup.isShowing());
		return toast;
	}

	/** The newest item of the account of the type, as the server keeps it. */
	private static JsonObject newest(JsonObject me, String typeid) throws Exception {
		// Builds the NewList parameters by hand. The id and md5 log in, author is the same id so
		// that only the account's own items count, and the empty keyword makes typeid the filter.
		return AppRun.call("NewList", "{\"id\":\"" + me.get("id").getAsString() + "\",\"md5\":\"" + me.get("md5").getAsString()
				+ "\",\"typeid\":\"" + typeid + "\",\"author\":\"" + me.get("id").getAsString() + "\",\"page\":\"1\",\"keyword\":\"\"}");
	}

	@Test
	public void photoVideoRecordingAndTextReachTheServerAsItemsOfTheirType() throws Exception {
		JsonObject me = AppRun.loggedIn();
		mediaStore();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Total needs no login, so an empty object is enough. s4 is read again after the text post
		// to count exactly one new item.
		String total = "{}";
		int textsBefore = AppRun.call("Total", total).get("s4").getAsInt();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// A camera photo: the camera writes where the app asked it to.
		choose(R.id.ivPicture);
		// The camera icon starts an activity for result. Its intent carries the EXTRA_OUTPUT URI
		// that the camera is expected to write to.
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The output URI came from MediaStand, so its path gives the file the app is waiting for.
		// The size 40x30 differs from the second photo's 30x40, so the bytes differ too.
		byte[] photo = picture(new File(MediaStand.path(output)), 40, 30);
		// A null data intent is the answer of a camera that wrote to EXTRA_OUTPUT, so the app has
		// to find the file from what it asked for.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("上传成功!", confirm("晨光"));
		// 204 is the type camera photos are expected under.
		JsonObject item = newest(me, "204");
		assertEquals("晨光", item.get("title").getAsString());
		assertArrayEquals(photo, bytes(item.get("pic").getAsString()));

		// The screen recreated while the camera is in front still sends the photo under its name.
		choose(R.id.ivPicture);
		camera = shadowOf(main).getNextStartedActivityForResult();
		photo = picture(new File(MediaStand.path((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 30, 40);
		// The old popup is closed and a new MainActivity is built, imitating a recreation while
		// the camera is in front. The result then reaches an instance that never started the
		// request.
		popup.dismiss();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("上传成功!", confirm("暮色"));
		item = newest(me, "204");
		// A .jpg ending shows the upload still carried the photo's file name after recreation.
		assertTrue(item.get("pic").getAsString(), item.get("pic").getAsString().endsWith(".jpg"));
		assertArrayEquals(photo, bytes(item.get("pic").getAsString()));

		// A camera video: the camera keeps it in the media store and answers with its URI.
		choose(R.id.ivVedio);
		IntentForResult video = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		// The clip is not written through EXTRA_OUTPUT. It is handed back as a content URI in the
		// result's data, as a camera that keeps videos in the media store does.
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/VID_1.mp4");
		clip.getParentFile().mkdirs();
		// Arbitrary bytes: only the round trip is checked, and the content is never parsed as
		// video.
		byte[] clipBytes = "video frames".getBytes("UTF-8");
		Files.write(clip.toPath(), clipBytes);
		shadowOf(main).receiveResult(video.intent, Activity.RESULT_OK,
				new Intent().setData(media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip)));
		assertEquals("上传成功!", confirm("河边"));
		// 203 is the type videos are expected under.
		item = newest(me, "203");
		assertEquals("河边", item.get("title").getAsString());
		assertArrayEquals(clipBytes, bytes(item.get("pic").getAsString()));

		// A video the media store has no file path for cannot be sent: the screen says so.
		choose(R.id.ivVedio);
		video = shadowOf(main).getNextStartedActivityForResult();
		// Inserting empty values stores a null path, so querying this URI gives null where the
		// file path is expected.
		shadowOf(main).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(RuntimeEnvironment.getApplication()
				.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues())));
		// The toast is read at once, without waiting, so it must have been shown during
		// receiveResult.
		assertEquals("无法读取该视频文件！", ShadowToast.getTextOfLatestToast());
		// No dialog is confirmed in this case, so the popup is closed by hand before the next
		// choose.
		popup.dismiss();

		// A recording: SoundRecorderActivity records three seconds; the microphone gives the sound.
		choose(R.id.ivMusic);
		IntentForResult recorder = shadowOf(main).getNextStartedActivityForResult();
		// Built from the request intent, so the recorder sees whatever extras MainActivity put in
		// it.
		SoundRecorderActivity recording = Robolectric.buildActivity(SoundRecorderActivity.class, recorder.intent).setup().get();
		recording.findViewById(R.id.btnStartRecord).performClick();
		// Three seconds of looper time drive the recorder's timer, and RecorderTimes is then
		// expected to be 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		recording.findViewById(R.id.btnStopRecord).performClick();
		assertTrue(recording.isFinishing());
		Intent recorded = shadowOf(recording).getResultIntent();
		assertEquals(3, recorded.getIntExtra("RecorderTimes", 0));
		byte[] sound = "#!AMR\n sound".getBytes("UTF-8");
		// Playing the microphone: the sound is written to the path the result names before
		// MainActivity receives the result.
		Files.write(new File(recorded.getStringExtra("RecorderAllName")).toPath(), sound);
		shadowOf(main).receiveResult(recorder.intent, shadowOf(recording).getResultCode(), recorded);
		// 3 seconds are expected to show as 00:03 in the dialog before it is confirmed.
		assertEquals("00:03", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvRecorderTimes)).getText().toString());
		assertEquals("上传成功!", confirm("鸟鸣"));
		item = newest(me, "205");
		assertEquals("鸟鸣", item.get("title").getAsString());
		assertArrayEquals(sound, bytes(item.get("pic").getAsString()));

		// A text post: an empty title is refused with a toast and sends nothing; then it goes.
		choose(R.id.ivWords);
		// The text icon opens its dialog directly, with no device step in between.
		Dialog words = ShadowDialog.getLatestDialog();
		((EditText) words.findViewById(R.id.etContent)).setText("今天去看了海。");
		// An empty title gives a toast and leaves the dialog open. The check in confirm then also
		// expects the popup to still be showing.
		assertEquals("请输入标题！", confirm(""));
		assertTrue(words.isShowing());
		assertEquals("上传成功!", confirm("海"));
		assertFalse(words.isShowing());
		item = newest(me, "206");
		assertEquals("海", item.get("title").getAsString());
		assertEquals("今天去看了海。", item.get("content").getAsString());
		// A text post sends no file, so pic is the empty string.
		assertEquals("", item.get("pic").getAsString());
		// Exactly one text item was added across both confirms, which shows the refused one sent
		// nothing.
		assertEquals(textsBefore + 1, AppRun.call("Total", total).get("s4").getAsInt());

		// An answer whose result is null or not a list fails the upload: its dialog closes.
		for (String answer : new String[] { "{\"result\":null}", "{\"result\":{\"station\":\"success\"}}" }) {
			choose(R.id.ivWords);
			words = ShadowDialog.getLatestDialog();
			// Each answer is fed straight to callback as if the server had replied to
			// RequestUpload. Both are expected to return false.
			assertFalse(main.callback("RequestUpload", 0, answer, null));
			// Runs the tasks callback posted to the main thread before the dialog is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(words.isShowing());
		}
	}
}
