/*
 * Drives the browsing screens with a stored login: the main screen and its two tabs, the counts
 * and covers of the first tab, the paged charity list of the second, the charity detail, search
 * with its history, and the ranking. Data is made through AppRun.call (UploadNew, Jilu, NewList
 * and others) before a screen opens. Expected values are computed from the server's own answers,
 * so they hold whatever other tests have already added to the shared server. The helpers at the
 * end upload items, build parameter objects carrying the account's id and md5, and read ListView
 * rows through their adapters.
 */
package com.elmelor.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelor.didi.activities.GongYiDetailActivity;
import com.elmelor.didi.activities.HomePageActivity;
import com.elmelor.didi.activities.MainActivity;
import com.elmelor.didi.activities.MusicActivity;
import com.elmelor.didi.activities.PictureActivity;
import com.elmelor.didi.activities.RankingActivity;
import com.elmelor.didi.activities.SearchActivity;
import com.elmelor.didi.activities.VideoActivity;
import com.elmelor.didi.activities.WordsActivity;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.NewsResult;
import com.elmelor.didi.pullrefresh.ui.PullToRefreshListView;
import com.elmelor.netty.data.net.CallbackListener;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.netty.data.net.DataProcessor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Browsing: the main screen, the category tab, the charity list and detail,
 * search and the ranking, each driven as a user does against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	/** Date and weekday, both tabs, the buttons that open the other screens, back asks to exit. */
	@Test
	public void mainScreenShowsTodayTabsAndOpensScreens() throws Exception {
		AppRun.loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Date and weekday come from the clock at test time; DAY_OF_WEEK is 1 on Sundays, so
		// subtracting 1 picks the first character of the seven-character string then.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(main.findViewById(R.id.tvDate)));
		assertEquals("星期" + "日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1),
				text(main.findViewById(R.id.tvDayOfWeek)));

		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The tab strip is the indicator's first child, each of its children one tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(2, tabs.getChildCount());
		assertEquals("滴滴", text(tabs.getChildAt(0)));
		assertEquals("公益", text(tabs.getChildAt(1)));
		// A tab click moves the pager; once page 1 has been made, its pull-to-refresh list exists.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(main.findViewById(R.id.pull_refresh_list));
		tabs.getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());

		assertOpens(main.findViewById(R.id.relMember), HomePageActivity.class);
		assertOpens(main.findViewById(R.id.relMainSearch), SearchActivity.class);
		assertOpens(main.findViewById(R.id.btnRanking), RankingActivity.class);

		// The fast-upload button shows a popup rather than starting an activity.
		main.findViewById(R.id.ivFastUpload).performClick();
		PopupWindow upload = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(upload.isShowing());
		assertNotNull(upload.getContentView().findViewById(R.id.ivWords));
		upload.dismiss();

		// Back on the main screen asks for confirmation in a dialog and does not finish the
		// activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("退出应用?", shadowOf(exit).getMessage().toString());
		assertFalse(main.isFinishing());
	}

	/** The counts per category are the server's, the covers load, a category opens its screen. */
	@Test
	public void didiTabShowsServerCountsAndOpensCategories() throws Exception {
		JsonObject me = AppRun.loggedIn();
		JsonObject before = AppRun.call("Total", "{}");
		// Type t gets t + 1 uploads: 203 one, 205 two, 204 three, 206 four, so Total's s1, s2, s3
		// and s4 each rise by that many.
		String[] types = { "203", "205", "204", "206" };
		for (int t = 0; t < types.length; t++) {
			for (int i = 0; i <= t; i++) {
				upload(me, "计数" + t + i, types[t]);
			}
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView video = (TextView) main.findViewById(R.id.tvVedioNum);
		final TextView words = (TextView) main.findViewById(R.id.tvWordsNum);
		final int wordsExpected = before.get("s4").getAsInt() + 4;
		// Waits until the words count shows its new total, since all four counts come from one
		// answer; the others are then checked at once.
		AppRun.until(() -> text(video).length() > 0 && text(words).equals("" + wordsExpected));
		assertEquals("" + (before.get("s1").getAsInt() + 1), text(video));
		assertEquals("" + (before.get("s2").getAsInt() + 2), text(main.findViewById(R.id.tvMusicNum)));
		assertEquals("" + (before.get("s3").getAsInt() + 3), text(main.findViewById(R.id.tvPicNum)));

		final int[] covers = { R.id.ivVedioIndex, R.id.ivMusicIndex, R.id.ivPictureIndex, R.id.ivWordIndex };
		// Each cover image loads on its own, so the wait lasts until all four ImageViews have a
		// drawable.
		AppRun.until(() -> {
			for (int id : covers) {
				if (((ImageView) main.findViewById(id)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});

		assertOpens(main.findViewById(R.id.linVideo), VideoActivity.class);
		assertOpens(main.findViewById(R.id.linMusic), MusicActivity.class);
		assertOpens(main.findViewById(R.id.linPic), PictureActivity.class);
		assertOpens(main.findViewById(R.id.linWords), WordsActivity.class);
	}

	/** The charity list shows the newest projects, scrolling to its end loads page 2, a tap opens the detail. */
	@Test
	public void gongYiTabListsProjectsPagesAndOpensDetail() throws Exception {
		JsonObject me = AppRun.loggedIn();
		// Read before the screen opens: the newest project is page 1's first row, and page 2's
		// first row must become row 10 once page 2 is added.
		JsonObject newest = AppRun.call("NewList", params(me, "typeid", "207", "page", "1"));
		JsonObject last = AppRun.call("NewList", params(me, "typeid", "207", "page", "2"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		final ListView list = ptr.getRefreshableView();
		// A page holds ten rows; page 2 adds two, so the list grows to 12.
		AppRun.until(() -> rows(list) == 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(rowText(list, 0).contains(newest.get("title").getAsString() + "\n"));
		assertTrue(rowText(list, 0).contains("¥" + newest.get("jine").getAsString()));
		// Each row shows its own project's colour; the list is told of the rows a later page adds.
		View[] shown = { list.getAdapter().getView(0, null, list), list.getAdapter().getView(1, null, list) };
		for (int i = 0; i < shown.length; i++) {
			assertEquals(Color.parseColor(((NewsResult) list.getAdapter().getItem(i)).getColor()),
					((GradientDrawable) shown[i].findViewById(R.id.relItem).getBackground()).getColor().getDefaultColor());
		}
		boolean[] told = { false };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		// Selecting near the end and reporting an idle scroll state is what makes the list load
		// the next page.
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.until(() -> rows(list) == 12);
		assertTrue(told[0]);
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(rowText(list, 10).contains(last.get("title").getAsString() + "\n"));

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A pull from y 10 down to y 400 at the top of the list refreshes it, leaving page 1 alone
		// again with the newest project first.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] e : pull) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		AppRun.until(() -> rows(list) == 10);
		assertTrue(rowText(list, 0).contains(newest.get("title").getAsString() + "\n"));
		// An answer whose result is null leaves the list as it is.
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		((CallbackListener) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1)).callback("GongYiList", 0, "{\"result\":null}", null);
		AppRun.until(() -> true);
		assertEquals(10, rows(list));

		// A tap opens the detail with the row's NewsResult in the "newsdetail" extra.
		Intent detail = assertOpensItem(list, 0, GongYiDetailActivity.class);
		assertEquals(newest.get("id").getAsString(), ((NewsResult) detail.getSerializableExtra("newsdetail")).getId());
	}

	/** The detail of the project that zans go to: its figures, pictures, zan list, content and share. */
	@Test
	public void gongYiDetailShowsProjectZansContentAndShare() throws Exception {
		JsonObject me = AppRun.loggedIn();
		// Eleven zans by this account in all, more than the ten rows of the zan list's first page,
		// so scrolling the list later has a page 2 to load.
		String item = upload(me, "点赞一下", "206");
		assertEquals("success", AppRun.call("Jilu", params(me, "newsid", item, "type", "2")).get("station").getAsString());
		for (int i = 0; i < 10; i++) {
			AppRun.call("Jilu", params(me, "newsid", upload(me, "再赞" + i, "206"), "type", "2"));
		}
		JsonObject row = AppRun.call("NewList", params(me, "typeid", "207", "page", "1"));
		NewsResult project = new Gson().fromJson(row, NewsResult.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GongYiDetailActivity.class);
		intent.putExtra("newsdetail", project);
		DataModel.screenHeight = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
		GongYiDetailActivity detail = Robolectric.buildActivity(GongYiDetailActivity.class, intent).setup().get();

		DecimalFormat f = new DecimalFormat("0.0");
		double yizan = Double.parseDouble(project.getYizan());
		double jine = Double.parseDouble(project.getJine());
		assertEquals(project.getTitle(), text(detail.findViewById(R.id.gongyi_title)));
		// The progress is yizan * 100 / jine to one decimal: yizan 25 and jine 200 give "12.5%".
		assertEquals(f.format(yizan * 100 / jine) + "%", text(detail.findViewById(R.id.tv_complete_percentage)));
		assertEquals("¥" + project.getJine(), text(detail.findViewById(R.id.tv_target_jine)));
		assertEquals("滴滴点赞¥" + f.format(yizan), text(detail.findViewById(R.id.tv_Yizan)));
		// The station value 1 to 3 indexes this array; index 0 is never shown.
		assertEquals(new String[] { "", "活动进行中", "活动准备中", "活动已完成" }[Integer.parseInt(project.getStation())],
				text(detail.findViewById(R.id.tvStation)));

		final ViewPager pictures = (ViewPager) detail.findViewById(R.id.viewpager_gongyi_pic);
		final ListView zans = (ListView) detail.findViewById(R.id.lvZan);
		AppRun.until(() -> pictures.getAdapter().getCount() > 0 && zans.getAdapter() != null && rows(zans) > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		String shown = text(detail.findViewById(R.id.gongyi_content));
		// The content is shortened with a trailing link text; only its first four characters are
		// compared with the project's content.
		assertTrue(shown, shown.endsWith(" 更多>") && project.getContent().startsWith(shown.substring(0, 4)));
		// the newest project has three pictures in the stand-in's seed
		assertEquals(3, pictures.getAdapter().getCount());
		// A vertical swipe the page takes over from the pictures pauses their slideshow for 5 s only.
		int at = pictures.getCurrentItem();
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL };
		for (int i = 0; i < actions.length; i++) {
			pictures.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, 100 + i * 60, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertEquals((at + 1) % 3, pictures.getCurrentItem());
		String zan = rowText(zans, 0);
		// The zan row starts with the name of the account that gave the zan and holds today's
		// date.
		assertTrue(zan, zan.startsWith(me.get("user").getAsString() + "\n"));
		assertTrue(zan, zan.contains(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));

		// Flicked up, the page scrolls to its end, where the zan list fills the screen's lower part;
		// then the list scrolls to its footer, which loads page 2.
		for (int i = 0; i < 20 && zans.getLastVisiblePosition() < zans.getCount() - 1; i++) {
			flick(detail.getWindow().getDecorView());
		}
		AppRun.until(() -> rows(zans) > 10);

		detail.findViewById(R.id.gongyi_content).performClick();
		PopupWindow content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(content.isShowing());
		WebView web = (WebView) content.getContentView().findViewById(R.id.webview);
		// The content popup loads the project's page, whose URL ends in its id.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/" + project.getId() + ".html"));
		content.dismiss();

		detail.findViewById(R.id.share_gongyi).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// Sharing shows a toast that starts with the title and ends with the project's page URL.
		assertTrue(toast, toast.startsWith(project.getTitle()) && toast.endsWith("/" + project.getId() + ".html"));

		// Left before its pictures come, the detail starts no slideshow.
		DataProcessor processor = DataProcessor.getInstance();
		GongYiDetailActivity left;
		// The screen is built, paused, stopped and destroyed inside one block synchronized on the
		// DataProcessor instance; only afterwards are its three pictures awaited, and six seconds
		// later the pager must still be at page 0.
		synchronized (processor) {
			left = Robolectric.buildActivity(GongYiDetailActivity.class, intent).setup().pause().stop().destroy().get();
		}
		ViewPager unseen = (ViewPager) left.findViewById(R.id.viewpager_gongyi_pic);
		AppRun.until(() -> unseen.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, unseen.getCurrentItem());
	}

	/** A keyword finds the items holding it, history keeps and deletes it, a tap opens the item's screen. */
	@Test
	public void searchFindsItemsKeepsHistoryAndOpensByType() throws Exception {
		JsonObject me = AppRun.loggedIn();
		// The keyword holds the time in base 36, so only this test's two items match it.
		String keyword = "寻" + Long.toString(System.nanoTime(), 36);
		upload(me, "图片" + keyword, "204");
		upload(me, keyword + "音乐", "205");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText field = (EditText) search.findViewById(R.id.etSearch);
		ListView history = (ListView) search.findViewById(R.id.lvSearchKeyword);
		final ListView results = ((PullToRefreshListView) search.findViewById(R.id.lvSearchResult)).getRefreshableView();

		// An empty search shows a toast before any request.
		search.findViewById(R.id.tvSearch).performClick();
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());

		field.setText(keyword);
		search.findViewById(R.id.tvSearch).performClick();
		AppRun.until(() -> rows(results) == 2);
		assertEquals(View.GONE, history.getVisibility());
		// Newest first, so the music item uploaded second is row 0; a row shows its title, its
		// type name and then its author.
		assertTrue(rowText(results, 0).startsWith(keyword + "音乐\n音乐\n" + me.get("user").getAsString()));
		assertTrue(rowText(results, 1).startsWith("图片" + keyword + "\n图片\n"));
		draw(search);

		// Clearing the field hides the results and shows the history again.
		field.setText("");
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(0, rows(results));
		draw(search);
		assertEquals(keyword + "\n", rowText(history, 0));
		// A space after the first character still finds the same two items, and history keeps the
		// spaced form as its own entry above the plain one.
		String spaced = keyword.charAt(0) + " " + keyword.substring(1);
		field.setText(spaced);
		shadowOf(search).setCurrentFocus(field);
		// Focus plus IME_ACTION_SEARCH searches as the keyboard's search key does.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.until(() -> rows(results) == 2);
		assertEquals(keyword + "音乐", ((NewsResult) assertOpensItem(results, 0, MusicActivity.class).getSerializableExtra("newsdetail")).getTitle());
		assertOpensItem(results, 1, PictureActivity.class);

		field.setText("");
		assertEquals(spaced + "\n", rowText(history, 0));
		assertEquals(keyword + "\n", rowText(history, 1));
		int kept = history.getAdapter().getCount();
		// The delete icon of row 1, the plain keyword, removes just that entry; no remaining row
		// holds the keyword except the spaced one.
		history.getAdapter().getView(1, null, history).findViewById(R.id.ivDelKeyword).performClick();
		assertEquals(kept - 1, history.getAdapter().getCount());
		assertEquals(spaced + "\n", rowText(history, 0));
		for (int i = 1; i < history.getAdapter().getCount(); i++) {
			assertFalse(rowText(history, i).contains(keyword));
		}

		// With no account the server refuses the search; loading more at the list's end still ends.
		ConfigTools.setConfigValue("id", "");
		ConfigTools.setConfigValue("md5", "");
		SearchActivity guest = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView none = ((PullToRefreshListView) guest.findViewById(R.id.lvSearchResult)).getRefreshableView();
		((EditText) guest.findViewById(R.id.etSearch)).setText(keyword);
		guest.findViewById(R.id.tvSearch).performClick();
		draw(guest);
		// At the list's end an idle scroll state starts loading more; the footer shows the loading
		// text, then returns to the load-more text once the refusal comes back.
		shadowOf(none).getOnScrollListener().onScrollStateChanged(none, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("正在加载...\n", rowText(none, none.getCount() - 1));
		AppRun.until(() -> rowText(none, none.getCount() - 1).equals("加载更多\n"));
	}

	/** Users in the order of the zans their items received. */
	@Test
	public void rankingListsUsersByZansReceived() throws Exception {
		JsonObject me = AppRun.loggedIn();
		JsonObject first = AppRun.newAccount();
		JsonObject second = AppRun.newAccount();
		// The current leader's count; first gets top + 2 zans and second top + 1, so with top 5
		// they rank first with 7 and second with 6.
		int top = Integer.parseInt(AppRun.call("RankingList", params(me, "num", "10")).get("num").getAsString());
		for (int i = 0; i < top + 2; i++) {
			AppRun.call("Jilu", params(me, "newsid", upload(first, "榜一" + i, "204"), "type", "2"));
			if (i < top + 1) {
				AppRun.call("Jilu", params(me, "newsid", upload(second, "榜二" + i, "204"), "type", "2"));
			}
		}
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		final ListView list = (ListView) ranking.findViewById(R.id.list_ranking);
		AppRun.until(() -> rows(list) > 1);
		assertEquals(first.get("user").getAsString() + "\n" + (top + 2) + "\n", rowText(list, 0));
		assertEquals(second.get("user").getAsString() + "\n" + (top + 1) + "\n", rowText(list, 1));
	}

	// ---------------------------------------------------------------- helpers

	/** Uploads an item of the account as the app does and gives its id, read back from the server. */
	private static String upload(JsonObject account, String title, String typeid) throws Exception {
		// UploadNew answers only a station, so the id is read back from page 1 of the author's
		// items of that type, whose first row is the newest; the title check catches a mismatch.
		JsonObject answer = AppRun.call("UploadNew", params(account, "title", title, "typeid", typeid, "content", title));
		assertEquals("success", answer.get("station").getAsString());
		JsonObject item = AppRun.call("NewList", params(account, "typeid", typeid, "author", account.get("id").getAsString(), "page", "1"));
		assertEquals(title, item.get("title").getAsString());
		return item.get("id").getAsString();
	}

	/**
	 * id and md5 first, then key/value pairs in order; a trailing key without a value is ignored.
	 */
	private static String params(JsonObject account, String... pairs) {
		JsonObject p = new JsonObject();
		p.addProperty("id", account.get("id").getAsString());
		p.addProperty("md5", account.get("md5").getAsString());
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			p.addProperty(pairs[i], pairs[i + 1]);
		}
		return p.toString();
	}

	private static void assertOpens(View button, Class<?> screen) {
		button.performClick();
		// getNextStartedActivity removes the intent, so a later check never sees this one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static Intent assertOpensItem(ListView list, int position, Class<?> screen) {
		// The click uses a freshly made row view, with the position also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A flick of the finger 100 px up from near the bottom of the screen, then a second to settle. */
	private static void flick(View screen) {
		// Six events 20 ms apart starting 20 px above the bottom edge, each 20 px higher than the
		// last, then one second of idling for the scroll to finish.
		int y = screen.getHeight() - 20;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, y - i * 20, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Rows of the list's data, its footers left out. */
	private static int rows(ListView list) {
		// A list not yet given an adapter counts as empty.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The visible texts of a row as the list shows it, one a line. */
	/** Lays out and draws the screen, as the next frame does. */
	private static void draw(Activity activity) {
		// A fixed 480 by 800 frame; measure, layout and draw run in the order a real frame runs
		// them.
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	private static String rowText(ListView list, int position) {
		// Makes a new row view from the adapter, so a row is read even when it is off screen.
		return AppRun.texts(list.getAdapter().getView(position, null, list));
	}
}
