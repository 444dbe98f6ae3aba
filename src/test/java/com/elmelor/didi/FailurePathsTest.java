/*
 * Robolectric tests that drive the login, register-code and ranking screens through cancelled,
 * refused and offline requests, and bind news rows through NewsListAdapter. Every request goes
 * through the shared DataProcessor singleton, and the first test holds its monitor while it sends
 * the back keys. Failures are forced by sending requests to a port that was bound and then
 * released, so the connection is refused. Whether a login went through is read from ConfigTools'
 * "id" value and from the next started activity. The offline test also checks that DataModel's
 * request counter does not move.
 */
package com.elmelor.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.appexception.AppException;
import com.elmelor.didi.activities.LoginActivity;
import com.elmelor.didi.activities.MainActivity;
import com.elmelor.didi.activities.RankingActivity;
import com.elmelor.didi.activities.SendMessageActivity;
import com.elmelor.didi.adapter.NewsListAdapter;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.data.mo.BeesNewApp;
import com.elmelor.didi.util.ConfigTools;
import com.elmelor.netty.data.net.Const;
import com.elmelor.netty.data.net.DataProcessor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cancel and failures, and NewsListAdapter. */
@RunWith(RobolectricTestRunner.class)
public class FailurePathsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds a fully set-up LoginActivity and fills both fields without clicking, so the caller
	 * chooses when each login request is sent.
	 */
	private LoginActivity typedLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPsw)).setText(password);
		return login;
	}

	/**
	 * The back key on the loading dialog and on the screen each cancel the pending login, whose
	 * answer then never arrives; a request to a server that is down ends in an AppException and the
	 * screen closes its loading dialog.
	 */
	@Test
	public void backKeyCancelsAndServerDownClosesDialog() throws Exception {
		JsonObject account = AppRun.newAccount();
		// Called with the application before "id" is cleared. The empty id is what later shows
		// that neither cancelled login stored anything.
		ConfigTools.getSharedPreferences(app);
		ConfigTools.setConfigValue("id", "");
		LoginActivity login = typedLogin(account.get("user").getAsString(), account.get("password").getAsString());
		DataProcessor processor = DataProcessor.getInstance();
		Dialog second;
		// Holding the queue's lock keeps each answer from coming before the back key.
		synchronized (processor) {
			login.findViewById(R.id.ivLogin).performClick();
			// The loading dialog that the click just opened is the latest shown dialog.
			Dialog first = ShadowDialog.getLatestDialog();
			assertTrue(first.isShowing());
			// The key goes to the loading dialog first, as the screen's dialog has the focus.
			first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

			// A second click starts a new pending login with a new loading dialog. This one is
			// cancelled through the activity's onKeyDown rather than through the dialog.
			login.findViewById(R.id.ivLogin).performClick();
			second = ShadowDialog.getLatestDialog();
			login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// The activity answers the back key with an exit-confirm alert, while the second loading
		// dialog stays up until a failure closes it.
		assertEquals("退出应用?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(second.isShowing());

		// Port 0 lets the system pick a free port. Closing the socket at once leaves a port
		// nothing listens on, so requests to it are refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		// The lambda records data and exception, then still hands them to login.callback, so the
		// screen's own failure handling runs and must close the second dialog.
		processor.reqBeecData(login, "http://127.0.0.1:" + closedPort + "/api.php", "Login", "{}", "Login",
				(type, no, data, e) -> {
					answer.set(new Object[] { data, e });
					return login.callback(type, no, data, e);
				});
		AppRun.until(() -> answer.get() != null && !second.isShowing());
		// A refused connection gives null data together with an AppException.
		assertNull(answer.get()[0]);
		assertTrue(answer.get()[1] instanceof AppException);

		// The code request of the register screen, to the server that is down, shows the failure.
		SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
		int toasts = ShadowToast.shownToastCount();
		// The activity itself is the callback here. The toast count was taken before the request
		// so that an earlier toast cannot satisfy the wait.
		processor.reqBeecData(send, "http://127.0.0.1:" + closedPort + "/api.php", "Message", "{}", "Message", send);
		AppRun.until(() -> ShadowToast.shownToastCount() > toasts);

		// Waits 1.5 seconds of wall time so that late answers to the cancelled logins would have
		// arrived. None may have started an activity or stored an id.
		long end = System.currentTimeMillis() + 1500;
		AppRun.until(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", ConfigTools.getConfigValue("id", ""));

		// The same login, not cancelled, does reach the main screen.
		login.findViewById(R.id.ivLogin).performClick();
		// Success shows as the stored id equalling the account's id, after which MainActivity must
		// be the next started activity.
		AppRun.until(() -> account.get("id").getAsString().equals(ConfigTools.getConfigValue("id", "")));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** With no network the screens show their toast and send nothing; a request made anyway gets null. */
	@Test
	public void noNetworkShowsToastAndSendsNothing() throws Exception {
		// A null active network is what the screens' connectivity checks see as offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// An unchanged counter at the end shows that no screen took a request id while offline.
		int before = DataModel.getRequestID();

		typedLogin("someone", "secret1").findViewById(R.id.ivLogin).performClick();
		assertEquals("未连接到网络！", ShadowToast.getTextOfLatestToast());
		// No loading dialog was shown, because the login stopped at the network check.
		assertNull(ShadowDialog.getLatestDialog());

		ShadowToast.reset();
		SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
		((EditText) send.findViewById(R.id.etPhoneNum)).setText("13900139000");
		send.findViewById(R.id.btnSendMessage).performClick();
		assertEquals("未连接到网络！", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// RankingActivity checks the network during setup, with no click needed.
		Robolectric.buildActivity(RankingActivity.class).setup();
		assertEquals("未连接到网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, DataModel.getRequestID());

		AtomicReference<Object[]> answer = new AtomicReference<Object[]>();
		// A request sent directly while offline still calls back, with the type echoed and both
		// data and exception null.
		DataProcessor.getInstance().reqBeecData(app, Const.getRequestServerUrl(), "Total", "{}", "Total",
				(type, no, data, e) -> {
					answer.set(new Object[] { type, data, e });
					return true;
				});
		AppRun.until(() -> answer.get() != null);
		assertEquals("Total", answer.get()[0]);
		assertNull(answer.get()[1]);
		assertNull(answer.get()[2]);
	}

	/** NewsListAdapter cuts content over 35 characters and greys the titles already read. */
	@Test
	public void newsListAdapterBindsRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NewsListAdapter adapter = new NewsListAdapter(activity);
		assertEquals(0, adapter.getCount());

		// Ten characters repeated five times give 50. The prefix of 35 is exactly the cut length,
		// so row 0 is cut and row 1 is not.
		String fifty = "一二三四五六七八九十".repeat(5);
		String thirtyFive = fifty.substring(0, 35);
		// Gson's fromJson reads leniently, which accepts the unquoted keys and single quotes.
		// isClicked is set only on the first row.
		List<BeesNewApp> rows = new Gson().fromJson("[{apptitle:'读过的',content:'" + fifty
				+ "',pinglunnum:'3',isClicked:'true'},{apptitle:'新的',content:'" + thirtyFive + "',pinglunnum:'0'}]",
				new TypeToken<List<BeesNewApp>>() {}.getType());
		adapter.setData(rows);
		assertEquals(2, adapter.getCount());

		ListView parent = new ListView(activity);
		View row = adapter.getView(0, null, parent);
		TextView title = row.findViewById(R.id.tvTitle);
		TextView content = row.findViewById(R.id.tvContent);
		assertEquals("读过的", title.getText().toString());
		// Content over 35 characters keeps its first 35 followed by " ...".
		assertEquals(thirtyFive + " ...", content.getText().toString());
		assertEquals("3评论", ((TextView) row.findViewById(R.id.tvComments)).getText().toString());
		// A clicked row's title takes the gray color resource.
		assertEquals(activity.getResources().getColor(R.color.gray), title.getCurrentTextColor());

		// Passing row as the convertView shows it is reused, so the title and content views found
		// earlier now hold row 1. The unclicked title is reset to black rather than left gray.
		assertSame(row, adapter.getView(1, row, parent));
		assertEquals("新的", title.getText().toString());
		assertEquals(thirtyFive, content.getText().toString());
		assertEquals("0评论", ((TextView) row.findViewById(R.id.tvComments)).getText().toString());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
	}
}
