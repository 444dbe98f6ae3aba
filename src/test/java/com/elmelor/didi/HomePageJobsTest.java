/*
 * Robolectric tests of the personal page and the wall selection screen, which check each change
 * against server data read through AppRun.call. setUp mounts external storage, prepares the media
 * store through UploadJobsTest and logs in a fresh account. Helpers build signed request JSON,
 * create items and records, and read UserInfo fields. Camera and gallery answers go back through
 * receiveResult after the test has written the picture files itself. Each upload is awaited by
 * polling UserInfo until its wall or touxiang field changes.
 */
package com.elmelor.didi;

import static com.elmelor.didi.UploadJobsTest.bytes;
import static com.elmelor.didi.UploadJobsTest.media;
import static com.elmelor.didi.UploadJobsTest.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.didi.activities.HomePageActivity;
import com.elmelor.didi.activities.LoginActivity;
import com.elmelor.didi.activities.MainActivity;
import com.elmelor.didi.activities.SelectWallActivity;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.AuthorZanResult;
import com.elmelor.didi.data.mo.WallListResult;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.didi.util.ImageCache;
import com.elmelor.didi.util.ImageDownloader;
import com.elmelor.netty.data.net.DataProcessor;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal page, opened from the main screen, and the changes of wallpaper and
 * avatar made there. The camera and the gallery are played by the test (see UploadJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {

	/**
	 * The account logged in by setUp. Every helper request is signed with its id and md5.
	 */
	private JsonObject me;
	/**
	 * Replaced by each call to open, so text, zans and rows always read the page opened last.
	 */
	private HomePageActivity home;

	@Before
	public void setUp() throws Exception {
		// Storage is mounted first because the camera and gallery files below live under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UploadJobsTest.mediaStore();
		me = AppRun.loggedIn();
	}

	/**
	 * Builds {"id":...,"md5":...} by concatenation, with more appended as given. more must be
	 * empty or start with a comma, and values are not escaped.
	 */
	private static String params(JsonObject account, String more) {
		return "{\"id\":\"" + account.get("id").getAsString() + "\",\"md5\":\"" + account.get("md5").getAsString() + "\"" + more + "}";
	}

	/** An item of the account on the server, made as an upload makes it; returns its id. */
	private static String item(JsonObject author, String title) throws Exception {
		// Uploads the item, then returns the id of the first entry that NewList gives for this
		// author and typeid, which is taken to be the item just made.
		AppRun.call("UploadNew", params(author, ",\"title\":\"" + title + "\",\"typeid\":\"206\",\"content\":\"\",\"filename\":\"\""));
		return AppRun.call("NewList", params(author, ",\"typeid\":\"206\",\"author\":\"" + author.get("id").getAsString()
				+ "\",\"page\":\"1\",\"keyword\":\"\"")).get("id").getAsString();
	}

	private static void jilu(JsonObject account, String newsId, String type) throws Exception {
		AppRun.call("Jilu", params(account, ",\"newsid\":\"" + newsId + "\",\"type\":\"" + type + "\""));
	}

	private static String userInfo(JsonObject account, String field) throws Exception {
		return AppRun.call("UserInfo", params(account, "")).get(field).getAsString();
	}

	/** Opens the personal page from the main screen, as a tap on the member button does. */
	private HomePageActivity open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.relMember).performClick();
		// The HomePageActivity started by the tap becomes home.
		home = AppRun.next(HomePageActivity.class);
		return home;
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static Bitmap bitmap(Drawable drawable) {
		// Any drawable that is not a BitmapDrawable, including a missing one, gives null, so the
		// waits can test for null.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private ListView zans() {
		return (ListView) home.findViewById(R.id.lvZan);
	}

	/** The rows the zan list holds now. */
	private ListAdapter rows() {
		ListAdapter adapter = zans().getAdapter();
		// A list with footers wraps its adapter in HeaderViewListAdapter. Unwrapping it gives
		// counts and items without the footer rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private AuthorZanResult row(int i) {
		return (AuthorZanResult) rows().getItem(i);
	}

	/** Taps a button of the popup window shown last. */
	private static void popup(int button) {
		// A popup's buttons are not in the activity's views, so they are found in the content of
		// the latest PopupWindow recorded by the shadow application.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	@Test
	public void personalPageShowsTheUserTheTotalsAndTheZanListsPageByPage() throws Exception {
		JsonObject other = AppRun.newAccount();
		String first = null;
		// Eleven items by other, each recorded by me with type "2". first keeps the oldest id,
		// which later gets the single "3" record.
		for (int i = 1; i <= 11; i++) {
			String id = item(other, "风景" + i);
			jilu(me, id, "2");
			first = first == null ? id : first;
		}
		// One "2" record by other on an item of me.
		jilu(other, item(me, "我的小诗"), "2");
		jilu(me, first, "3");

		open();
		// Name, totals, zan rows and wallpaper each arrive by their own request, so the wait
		// assumes no order among them.
		AppRun.until(() -> text(R.id.userName).length() > 0 && text(R.id.zan_num).length() > 0 && rows() != null
				&& rows().getCount() > 0 && bitmap(home.findViewById(R.id.framWallpaper).getBackground()) != null);
		assertEquals(me.get("user").getAsString(), text(R.id.userName));
		assertEquals(me.get("user").getAsString(), text(R.id.titlebar_name));
		// 11, 1 and 1 follow from the eleven records made by me, the one made on my item and the
		// one "3" record.
		assertEquals("11", text(R.id.zan_num));
		assertEquals("1", text(R.id.beizan_num));
		assertEquals("1", text(R.id.jubao_num));
		// The wallpaper is the account's wall, the first system wall (16 x 16).
		assertEquals(16, bitmap(home.findViewById(R.id.framWallpaper).getBackground()).getWidth());

		// Zans given: the newest first, 10 a page; scrolled to its end the list loads the 11th.
		assertEquals(10, rows().getCount());
		// The item made last, 风景11, heads the first page.
		assertEquals("风景11", row(0).getTitle());
		assertEquals(other.get("user").getAsString(), row(0).getAuthor());
		ListView list = zans();
		// Selecting the last row scrolls the list to its end before the scroll listener is invoked
		// by hand.
		list.setSelection(list.getCount() - 1);
		AppRun.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// Settled at the end twice before the page comes, the list asks for it once.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.until(() -> rows().getCount() >= 11);
		// A one-second pause gives a duplicate page request time to show. The count must still be
		// 11, and no footer is left since no further page exists.
		long settled = System.currentTimeMillis() + 1000;
		AppRun.until(() -> System.currentTimeMillis() > settled);
		assertEquals(11, rows().getCount());
		assertEquals("风景1", row(10).getTitle());
		assertEquals(0, list.getFooterViewsCount());

		// Zans received show who gave them; reports show the reported item.
		home.findViewById(R.id.lin2).performClick();
		// lin2 switches to zans received: the one record that other made on my item, listed with
		// other as its author.
		AppRun.until(() -> rows().getCount() == 1);
		assertEquals("我的小诗", row(0).getTitle());
		assertEquals(other.get("user").getAsString(), row(0).getAuthor());
		home.findViewById(R.id.lin3).performClick();
		// The report list holds the one "3" record, on the oldest item, 风景1.
		AppRun.until(() -> rows().getCount() == 1 && row(0).getTitle().equals("风景1"));

		// A day later the cached wallpaper is stale: the page opened again fetches it anew.
		File cached = new File(ImageCache.getCacheDirectory(home), ImageCache.getCacheKeyForUrl(userInfo(me, "wall")));
		// Back-dating the cached file by two days makes it stale. After reopening, its
		// modification time must fall within the last minute, which shows it was written again.
		assertTrue(cached.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
		open();
		AppRun.until(() -> bitmap(home.findViewById(R.id.framWallpaper).getBackground()) != null);
		assertTrue(System.currentTimeMillis() - cached.lastModified() < 60000);

		// A wall the server does not have, or one whose download breaks off, is not kept as a picture.
		String gone = userInfo(me, "wall") + ".gone";
		// A URL the server does not serve returns null and leaves no cache file under its key.
		assertNull(ImageDownloader.processRequest(gone, home));
		assertFalse(new File(ImageCache.getCacheDirectory(home), ImageCache.getCacheKeyForUrl(gone)).exists());
		// This server announces 1000 bytes but sends 10 and closes, so the download breaks off.
		// The second call also returns null, so nothing usable was kept by the first.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[10]);
			exchange.close();
		});
		cut.start();
		String half = "http://127.0.0.1:" + cut.getAddress().getPort() + "/wall.png";
		assertNull(ImageDownloader.processRequest(half, home));
		assertNull(ImageDownloader.processRequest(half, home));
		cut.stop(0);
	}

	@Test
	public void wallpaperFromTheGalleryOrTheSystemWallsBecomesTheUsersWall() throws Exception {
		open();
		AppRun.until(() -> text(R.id.userName).length() > 0);
		// The wall before the change. The upload is detected by UserInfo's wall no longer
		// equalling it.
		String wall = userInfo(me, "wall");

		// A picture from the gallery is uploaded and set as the wall.
		home.findViewById(R.id.changewallpaper).performClick();
		popup(R.id.btn_choose_local);
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_2.jpg");
		// picture writes a 48 x 32 image to the file and returns its bytes, which must come back
		// unchanged from the new wall URL.
		byte[] picture = picture(file, 48, 32);
		int toasts = ShadowToast.shownToastCount();
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file)));
		AppRun.until(() -> !userInfo(me, "wall").equals(wall));
		assertArrayEquals(picture, bytes(userInfo(me, "wall")));
		// nextToast reads the first toast shown after the count taken before the result.
		assertEquals("上传成功!", UploadJobsTest.nextToast(toasts));

		// A system wall: the grid loads 10, pulled up at its end it loads the rest; the last is picked.
		home.findViewById(R.id.changewallpaper).performClick();
		popup(R.id.btn_moren);
		IntentForResult select = shadowOf(home).getNextStartedActivityForResult();
		// The wall screen is built from the intent the page started, so it gets the same extras.
		SelectWallActivity walls = Robolectric.buildActivity(SelectWallActivity.class, select.intent).setup().get();
		PullToRefreshGridView ptr = (PullToRefreshGridView) walls.findViewById(R.id.select_wall_gridview);
		GridView grid = ptr.getRefreshableView();
		// The first page holds 10 walls. The pull-up adds the remaining 2, for 12 in all.
		AppRun.until(() -> grid.getAdapter().getCount() == 10);
		assertEquals(me.get("user").getAsString(), ((TextView) walls.findViewById(R.id.titlebar_name)).getText().toString());
		pullUp(ptr);
		AppRun.until(() -> grid.getAdapter().getCount() == 12);
		// Position 11 is selected so it comes on screen. getChildAt counts from the first visible
		// position, hence the offset.
		grid.setSelection(11);
		AppRun.until(() -> grid.getLastVisiblePosition() == 11);
		View last = grid.getChildAt(11 - grid.getFirstVisiblePosition());
		last.findViewById(R.id.img_wall).performClick();
		walls.findViewById(R.id.btn_select_wall_finish).performClick();
		assertTrue(walls.isFinishing());
		// The finish button returns the picked wall as the serializable extra WallSelected. The
		// 12th wall has id "12".
		WallListResult picked = (WallListResult) shadowOf(walls).getResultIntent().getSerializableExtra("WallSelected");
		assertEquals("12", picked.getId());
		// Handing the screen's result code and intent back to the page starts the wall change,
		// which is awaited until UserInfo's wall equals the picked picture.
		shadowOf(home).receiveResult(select.intent, shadowOf(walls).getResultCode(), shadowOf(walls).getResultIntent());
		AppRun.until(() -> userInfo(me, "wall").equals(picked.getPic()));
	}

	/** Scrolls the wall grid to its 10th wall and pulls it up there. */
	private static void pullUp(PullToRefreshGridView ptr) throws Exception {
		// The 10th item, the last of the first page, is brought into view before the drag starts.
		GridView grid = ptr.getRefreshableView();
		grid.setSelection(9);
		AppRun.until(() -> grid.getLastVisiblePosition() == 9);
		long t = SystemClock.uptimeMillis();
		// The finger moves up from y 400 to 0 in 20 ms steps: DOWN at the first point, UP at the
		// last and MOVE in between.
		int[] ys = { 400, 380, 300, 100, 0 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Events go to the PullToRefreshGridView wrapper, not to the inner grid.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}

	@Test
	public void systemWallsEndAFailedPullUpAndNeedAnAccountToFinish() throws Exception {
		// An empty username extra, since this test does not check the title.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectWallActivity.class).putExtra("username", "");
		SelectWallActivity walls = Robolectric.buildActivity(SelectWallActivity.class, intent).setup().get();
		PullToRefreshGridView ptr = (PullToRefreshGridView) walls.findViewById(R.id.select_wall_gridview);
		AppRun.until(() -> ptr.getRefreshableView().getAdapter().getCount() == 10);
		// The page asked for by the pull-up fails, as with the server down: the pull-up ends.
		DataProcessor processor = DataProcessor.getInstance();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// Under the processor's monitor, the pull-up's own request is cancelled once its id has
		// been issued. A request to the refused port is queued in its place, with the screen as
		// callback, so the screen receives a failure instead of a page.
		synchronized (processor) {
			int before = DataModel.getRequestID();
			pullUp(ptr);
			// A higher request id together with the refreshing state shows that the pull-up sent
			// its request.
			AppRun.until(() -> DataModel.getRequestID() > before && ptr.isRefreshing());
			processor.cancelHandler(DataModel.getRequestID());
			processor.reqBeecData(walls, "http://127.0.0.1:" + closedPort + "/api.php", "WallList", "{}", "RequestWallList", walls);
		}
		// The failure must end the refreshing state.
		AppRun.until(() -> !ptr.isRefreshing());

		// Not logged in, the screen opens the login; its finish button, nothing picked, does nothing.
		ConfigTools.setConfigValue("id", "");
		walls = Robolectric.buildActivity(SelectWallActivity.class, intent).setup().get();
		// With no id, the screen starts LoginActivity for a result during setup.
		assertEquals(LoginActivity.class.getName(), shadowOf(walls).getNextStartedActivityForResult().intent.getComponent().getClassName());
		walls.findViewById(R.id.btn_select_wall_finish).performClick();
		// With no wall picked, the finish button leaves the screen open.
		assertFalse(walls.isFinishing());
	}

	@Test
	public void aCameraPhotoOrAGalleryPictureBecomesTheUsersAvatar() throws Exception {
		open();
		AppRun.until(() -> text(R.id.userName).length() > 0);

		// The camera writes the photo where the app asked it to.
		home.findViewById(R.id.photo).performClick();
		popup(R.id.btn_take_photo);
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The photo is written to the path behind EXTRA_OUTPUT and the result carries null data,
		// so the page must upload from the path it chose itself.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] photo = picture(new File(UploadJobsTest.MediaStand.path(output)), 20, 24);
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		AppRun.until(() -> userInfo(me, "touxiang").length() > 0);
		assertArrayEquals(photo, bytes(userInfo(me, "touxiang")));

		// The page recreated while the camera is in front still sends the photo under its name.
		String first = userInfo(me, "touxiang");
		home.findViewById(R.id.photo).performClick();
		popup(R.id.btn_take_photo);
		camera = shadowOf(home).getNextStartedActivityForResult();
		byte[] again = picture(new File(UploadJobsTest.MediaStand.path((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), 22, 26);
		// A new page is opened while the camera result is still pending, and the result goes to
		// that new page, which must still send the photo the old page asked for.
		open();
		AppRun.until(() -> text(R.id.userName).length() > 0);
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		AppRun.until(() -> !userInfo(me, "touxiang").equals(first));
		// The stored avatar name must end in .jpg, and its bytes must match the second photo.
		assertTrue(userInfo(me, "touxiang"), userInfo(me, "touxiang").endsWith(".jpg"));
		assertArrayEquals(again, bytes(userInfo(me, "touxiang")));

		// A picture from the gallery.
		String before = userInfo(me, "touxiang");
		home.findViewById(R.id.photo).performClick();
		popup(R.id.btn_choose_local);
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_3.jpg");
		// A width of 36 is used by neither photo, so the final wait can tell this avatar apart by
		// its width.
		byte[] picture = picture(file, 36, 28);
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file)));
		AppRun.until(() -> !userInfo(me, "touxiang").equals(before));
		assertArrayEquals(picture, bytes(userInfo(me, "touxiang")));

		// The personal page, opened again, shows the new avatar.
		open();
		// The reopened page must show the gallery avatar in the photo ImageView. A width of 36
		// separates it from the earlier avatars.
		AppRun.until(() -> {
			Bitmap avatar = bitmap(((ImageView) home.findViewById(R.id.photo)).getDrawable());
			return avatar != null && avatar.getWidth() == 36;
		});
	}
}
