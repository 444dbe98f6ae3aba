/*
 * Tests the rules the app's jobs rest on: the request queue and worker pool, the posting helper's
 * byte and cookie handling, the string checks, the screen stack and the search history. The queue
 * test starts a local HttpServer whose handler records each form body and then blocks on a latch,
 * so requests pile up behind the busy workers and can be cancelled at a known stage.
 * DataProcessor, ScreenManager and DataModel's session id are shared across tests, so each test
 * clears what it touches before or after use.
 */
package com.elmelor.didi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.ListActivity;

import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.database.DBSearchKeyWordHandler;
import com.elmelor.didi.util.ScreenManager;
import com.elmelor.didi.util.StringUtil;
import com.elmelor.netty.data.net.AsyncProcessor;
import com.elmelor.netty.data.net.DataProcessor;
import com.elmelor.netty.data.net.RequestPostBee;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: the request queue, the answer's text, the input checks, the screen stack, the search history. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Requests are numbered one after another, the last being the one the back key cancels; a request
	 * still waiting for a worker is taken out and never sent; one already sent has its answer dropped;
	 * the others get their answer under their own tag, form-encoded in UTF-8 going out and with ",]"
	 * stripped coming back. A cancelled number reads as cancelled once only.
	 */
	@Test
	public void requestQueueDeliversAndDropsCancelled() throws Exception {
		// Keeps every handler from answering until both cancels are made; it is released in the
		// finally block so the server threads never stay blocked, even when an assertion fails.
		CountDownLatch hold = new CountDownLatch(1);
		List<String> received = Collections.synchronizedList(new ArrayList<String>());
		AtomicInteger answered = new AtomicInteger();
		// Port 0 lets the system choose a free port, read back later through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each blocked exchange its own thread; on one thread, the first
		// blocked request would stop the others from even being read, and the count of arrivals
		// would no longer show how many the client's workers took.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/api.php", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The body is "method=...&parameters=..."; 12 is the length of "&parameters=", so the
			// rest is the URL-encoded JSON, decoded as UTF-8 so "张三" comes back intact only if it
			// was sent in UTF-8.
			String parameters = URLDecoder.decode(body.substring(body.indexOf("&parameters=") + 12), "UTF-8");
			// Keeps the body up to its first '&' plus the decoded parameters, for example
			// "method=Login {\"user\":\"张三\",\"n\":0}".
			received.add(body.substring(0, body.indexOf('&')) + " " + parameters);
			try {
				hold.await();
			} catch (InterruptedException e) {
				return;
			}
			// Echoes the parameters inside a result array with a trailing ",]", which the client
			// must strip before delivery.
			byte[] out = ("{\"result\":[" + parameters + ",]}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
			// Counts replies actually written, including the one for the request cancelled while
			// in flight, whose answer the client drops.
			answered.incrementAndGet();
		});
		server.start();
		Map<String, Object> delivered = new ConcurrentHashMap<String, Object>();
		DataProcessor processor = DataProcessor.getInstance();
		int[] ids = new int[20];
		int inFlight;
		try {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = processor.reqBeecData(RuntimeEnvironment.getApplication(),
						"http://127.0.0.1:" + server.getAddress().getPort() + "/api.php", "Login",
						"{\"user\":\"张三\",\"n\":" + i + "}", "t" + i, (type, no, data, e) -> {
							// Keyed by tag "t0".."t19"; the data, or else the exception, is
							// stored, so a failed request also shows up as delivered.
							delivered.put(type, data != null ? data : e);
							return true;
						});
				// Each number is one more than the last, for example 41, 42, 43.
				assertTrue(i == 0 || ids[i] == ids[i - 1] + 1);
			}
			// DataModel.getRequestID() reports the last number handed out, the one the back key
			// cancels.
			assertEquals(ids[19], DataModel.getRequestID());
			// The workers take what they can; the rest wait in the workers' queue.
			int seen;
			// Polls every 400 ms until at least one request has arrived and the count has stopped
			// growing, so seen is how many the workers took at once.
			do {
				seen = received.size();
				Thread.sleep(400);
			} while (seen == 0 || seen != received.size());
			// Fewer than 20 arrivals prove some still wait in the queue, so ids[19] is cancelled
			// before it is sent.
			assertTrue("all requests went out at once: " + seen, seen < ids.length);
			assertTrue(received.contains("method=Login {\"user\":\"张三\",\"n\":0}"));

			// Cancelling a request that still waits returns true.
			assertTrue(processor.cancelHandler(ids[19]));
			String sent = received.get(0);
			// The first body recorded ends in "\"n\":K}"; the text between the last ':' and the
			// closing brace is K, for example "...\"n\":3}" gives 3, and since n equals the loop
			// index, ids[K] is a request the server already holds.
			inFlight = Integer.parseInt(sent.substring(sent.lastIndexOf(':') + 1, sent.length() - 1));
			// A request already sent cannot be taken back, so false comes back, yet its answer
			// must still be dropped.
			assertFalse(processor.cancelHandler(ids[inFlight]));
		} finally {
			hold.countDown();
		}
		// 18 deliveries are the 20 minus the two cancelled; 19 replies are every request but the
		// one cancelled while it waited.
		AppRun.until(() -> delivered.size() == 18 && answered.get() == 19);
		// Gives a dropped answer that would wrongly arrive late time to appear before the counts
		// are checked.
		Thread.sleep(300);
		AppRun.until(() -> true);
		server.stop(0);
		assertEquals(18, delivered.size());
		// Picks a request other than the one cancelled in flight to check the delivered text.
		int other = inFlight == 0 ? 1 : 0;
		// The ",]" the server appended is gone from the delivered text.
		assertEquals("{\"result\":[{\"user\":\"张三\",\"n\":" + other + "}]}", delivered.get("t" + other));
		assertFalse(delivered.containsKey("t" + inFlight));
		assertFalse(delivered.containsKey("t19"));
		// The request cancelled while waiting never reached the server.
		assertEquals(19, received.size());

		// A number far beyond any handed out.
		int never = ids[19] + 100000;
		assertFalse(processor.cancelHandler(never));
		// Though cancelHandler answered false, the number reads as cancelled on the first check,
		// which returns false, and as clear on the second, which returns true.
		assertFalse(processor.checkNoCancelQueue(never));
		assertTrue(processor.checkNoCancelQueue(never));
	}

	/**
	 * The workers run jobs in the order given and go on after a job that fails, as many of them as
	 * before; a null job is refused;
	 * once disposed the queue takes no new job but still runs those it holds.
	 */
	@Test
	public void asyncProcessorKeepsOrderThroughFailures() throws Exception {
		// One worker, so jobs run strictly one at a time in queue order.
		AsyncProcessor async = new AsyncProcessor(1);
		// The first job blocks the only worker, so every later job is queued, and dispose is
		// called, before any of them runs.
		CountDownLatch hold = new CountDownLatch(1);
		List<String> done = Collections.synchronizedList(new ArrayList<String>());
		async.enqueueJob(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		async.enqueueJob(() -> done.add("a"));
		async.enqueueJob(() -> done.add("b"));
		async.enqueueJob(() -> {
			throw new IllegalStateException("job fails");
		});
		// "x" sleeps 300 ms after the failing job; if the failure left an extra worker, "c" could
		// finish before "x" and the order check would fail.
		async.enqueueJob(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			done.add("x");
		});
		async.enqueueJob(() -> done.add("c"));
		try {
			// A null job is refused with IllegalArgumentException rather than queued.
			async.enqueueJob(null);
			fail("null job taken");
		} catch (IllegalArgumentException expected) {
		}
		// Disposed while five jobs still wait; they must still run.
		async.dispose();
		try {
			async.enqueueJob(() -> done.add("late"));
			fail("job taken after dispose");
		} catch (IllegalStateException expected) {
		}
		hold.countDown();
		// Waits for four entries, then 100 ms more so an unexpected fifth entry would show in the
		// list.
		AppRun.until(() -> done.size() >= 4);
		Thread.sleep(100);
		assertEquals(Arrays.asList("a", "b", "x", "c"), done);
	}

	/** An answer's bytes are read to the first line break, and text is encoded as UTF-8. */
	@Test
	public void requestPostBeeConvertsUtf8() throws Exception {
		// Reading stops at the "\r" of "\r\n", so the second line is dropped.
		assertEquals("中文 ok", RequestPostBee.convertByteArray2UTF8String("中文 ok\r\n第二行".getBytes(StandardCharsets.UTF_8)));
		// A break at the very start gives an empty string, while an empty array and null give
		// null.
		assertEquals("", RequestPostBee.convertByteArray2UTF8String("\nx".getBytes(StandardCharsets.UTF_8)));
		assertNull(RequestPostBee.convertByteArray2UTF8String(new byte[0]));
		assertNull(RequestPostBee.convertByteArray2UTF8String(null));

		assertArrayEquals("aé中文".getBytes(StandardCharsets.UTF_8), RequestPostBee.convertUnicode2UTF8Byte("aé中文"));
		// An empty string gives null, not an empty array.
		assertNull(RequestPostBee.convertUnicode2UTF8Byte(""));
		assertNull(RequestPostBee.convertUnicode2UTF8Byte(null));
	}

	/** The session cookie the server sets goes back as it was set, on the requests that follow. */
	@Test
	public void sessionCookieGoesBack() throws Exception {
		List<String> cookies = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api.php", exchange -> {
			// A request without a Cookie header is recorded as the text "null" by the string
			// concatenation.
			cookies.add("" + exchange.getRequestHeaders().getFirst("Cookie"));
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s42; Path=/; HttpOnly");
			// A length of -1 sends the headers with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		DataModel.setSessionId(null);
		RequestPostBee bee = new RequestPostBee(RuntimeEnvironment.getApplication(), null, "Login", "{}", "t", false,
				DataProcessor.getInstance(), 0, null);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
		// The list is read right after these calls, so each exchange has completed by the time
		// post2 returns.
		bee.post2("a=1", url);
		bee.post2("a=2", url);
		server.stop(0);
		DataModel.setSessionId(null);
		// Only "JSESSIONID=s42" goes back; the Path and HttpOnly attributes are not repeated.
		assertEquals(Arrays.asList("null", "JSESSIONID=s42"), cookies);
	}

	/** The checks the screens make: phone numbers, the search keyword filter, the answer's BOM. */
	@Test
	public void stringChecksOfTheScreens() {
		assertTrue(StringUtil.isMobileNO("13912345678"));
		assertTrue(StringUtil.isMobileNO("15912345678"));
		assertTrue(StringUtil.isMobileNO("18912345678"));
		// Numbers starting 13, 15 and 18 pass; a 12 prefix, 10 or 12 digits, a letter, an empty
		// string and null all fail.
		for (String bad : new String[] { "12912345678", "1391234567", "139123456789", "1391234567a", "", null }) {
			assertFalse(bad, StringUtil.isMobileNO(bad));
		}

		// Letters, digits, Chinese text, Chinese punctuation and "!" stay; the space, "$", "~",
		// the tab and the emoji are removed.
		assertEquals("ab12中文，“好”!", StringUtil.stringFilter("ab 12中文，“好”!$~\t😀"));

		// The byte order mark is removed wherever it stands, not only at the start.
		assertEquals("{\"a\":\"bc\"}", StringUtil.formatString("\uFEFF{\"a\":\"b\uFEFFc\"}"));
		assertNull(StringUtil.formatString(null));
	}

	/**
	 * Times as the lists show them, dates compared by the day, the server's text entities wherever
	 * they stand, a value read from key=value# text, or none without searching forever, and id lists
	 * sorted, an empty one too.
	 */
	@Test
	public void stringRules() throws Exception {
		assertEquals("09:05", StringUtil.format24HourMinute(9, 5));

		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
		String now = full.format(new Date());
		// "yyyy-MM-dd " is 11 characters and the time ends at index 19, so this is today at
		// midnight in the local zone; it still counts as today because only the day is compared.
		assertTrue(StringUtil.isToday(now.substring(0, 11) + "00:00:00" + now.substring(19)));
		// 30 × 24 × 3600 × 1000 is 2,592,000,000, past the int range, so the last factor is a
		// long.
		Date monthAgo = new Date(System.currentTimeMillis() - 30 * 24 * 3600 * 1000L);
		// A time a month old is shown as its date alone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(monthAgo), StringUtil.friendly_time(full.format(monthAgo)));

		assertEquals("a < b", StringUtil.handleString("a &lt; b"));
		assertEquals("A&B \"x\"", StringUtil.handleString("A&amp;B &quot;x&quot;"));
		// A lone '&' that starts no entity is left as it is.
		assertEquals("x > 0.5 &", StringUtil.handleString("x &gt; 0.5 &"));

		// Each lookup runs on its own thread with a 5 s limit, so a search that never ends fails
		// the test instead of hanging it.
		ExecutorService worker = Executors.newSingleThreadExecutor();
		// "nameX" does not match "name": the key must match whole.
		assertEquals("2", worker.submit(() -> StringUtil.propertyGet("nameX=1#name=2#", "name")).get(5, TimeUnit.SECONDS));
		// A key with no '=' gives null, as do a key missing from the text and one after a leading
		// '#'.
		assertNull(worker.submit(() -> StringUtil.propertyGet("a=1#b", "b")).get(5, TimeUnit.SECONDS));
		assertNull(worker.submit(() -> StringUtil.propertyGet("nameX=1", "name")).get(5, TimeUnit.SECONDS));
		assertNull(worker.submit(() -> StringUtil.propertyGet("#a=1", "a")).get(5, TimeUnit.SECONDS));
		worker.shutdown();

		// The ids are sorted ascending, keeping the leading and trailing commas.
		assertEquals(",1,2,3,", StringUtil.sortUserIds(",3,1,2,"));
		// An empty id array converts to text that sorts to a single comma.
		assertEquals(",", StringUtil.sortUserIds(StringUtil.intsToString(new int[0])));
	}

	/**
	 * The screen stack: the last screen is never popped alone, popping down to one class keeps only
	 * it, and popping down to one class and me leaves me on top of it.
	 */
	@Test
	public void screenStack() {
		ScreenManager screens = ScreenManager.getScreenManager();
		// The manager is shared across tests, so it is emptied first, and emptied again at the end
		// of the test.
		screens.popAllActivity();
		assertNull(screens.currentActivity());

		Activity bottom = Robolectric.buildActivity(ListActivity.class).get();
		Activity a = Robolectric.buildActivity(Activity.class).get();
		Activity b = Robolectric.buildActivity(Activity.class).get();
		screens.pushActivity(bottom);
		// Popping the only screen leaves it on the stack and does not finish it.
		screens.popActivity();
		assertSame(bottom, screens.currentActivity());
		assertFalse(bottom.isFinishing());

		screens.pushActivity(a);
		screens.pushActivity(b);
		// With more than one screen, popping finishes the top one, b.
		screens.popActivity();
		assertTrue(b.isFinishing());
		assertSame(a, screens.currentActivity());

		screens.pushActivity(b);
		// Finishes a and b and leaves only the ListActivity at the bottom, unfinished.
		screens.popAllActivityExceptOne(ListActivity.class);
		assertTrue(a.isFinishing());
		assertSame(bottom, screens.currentActivity());
		assertEquals(1, screens.getActivitySize());
		assertFalse(bottom.isFinishing());

		Activity me = Robolectric.buildActivity(Activity.class).get();
		screens.pushActivity(a);
		screens.pushActivity(b);
		screens.pushActivity(Robolectric.buildActivity(Activity.class).get());
		screens.pushActivity(me);
		// Removes a, b and the unnamed screen, leaving the ListActivity with me on top of it, two
		// in all.
		screens.popAllActivityExceptOneAndMe(ListActivity.class, me);
		assertEquals(2, screens.getActivitySize());
		assertSame(me, screens.currentActivity());
		screens.popAllActivity();
	}

	/** The search history lists the newest first; a keyword used again moves to the front; delete removes it. */
	@Test
	public void searchHistory() {
		DBSearchKeyWordHandler history = new DBSearchKeyWordHandler(RuntimeEnvironment.getApplication());
		// The handler is opened before use and closed at the end.
		history.open();
		history.insertDataIntoDatabase("猫");
		history.insertDataIntoDatabase("狗");
		assertEquals(Arrays.asList("狗", "猫"), history.getKeyWordsAll());

		// Deleting and inserting again is how a reused keyword moves to the front.
		history.deleteRowFromTable("猫");
		history.insertDataIntoDatabase("猫");
		assertEquals(Arrays.asList("猫", "狗"), history.getKeyWordsAll());

		// The delete returns the number of rows removed.
		assertEquals(1, history.deleteRowFromTable("狗"));
		assertEquals(Arrays.asList("猫"), history.getKeyWordsAll());
		history.close();
	}
}
