/*
 * Drives the login, registration, third-party sign-in, binding and logout screens under
 * Robolectric as a user does, with the app's requests answered by the ApiServer that AppRun
 * starts. Each test types into fields and clicks, then drains the main looper through AppRun.until
 * until a toast shows or an activity is started. It then checks what the app stored through
 * ConfigTools and what the server now answers to direct AppRun.call requests. Names, phones and
 * identities come from unique() or AppRun.newAccount, so tests sharing the one server don't
 * collide.
 */
package com.elmelor.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elmelor.didi.activities.HomePageActivity;
import com.elmelor.didi.activities.LoginActivity;
import com.elmelor.didi.activities.MainActivity;
import com.elmelor.didi.activities.OtherLoginBoundActivity;
import com.elmelor.didi.activities.RegisterActivity;
import com.elmelor.didi.activities.SendMessageActivity;
import com.elmelor.didi.data.DataModel;
import com.elmelor.didi.main.SplashActivity;
import com.elmelor.didi.util.ConfigTools;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs as a user runs them: the screens under
 * Robolectric, their requests going to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Mixed into unique() so two calls within the same microsecond still give different values.
	 */
	private static int sNames;

	@Before
	public void setUp() throws Exception {
		// Both run before each test: the server start is a no-op after the first, and ConfigTools
		// gets this test's application before any getConfigValue or setConfigValue.
		AppRun.server();
		ConfigTools.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A name, phone or identity no other test uses in this run. */
	private static String unique() {
		// Microseconds of nanoTime plus the counter, cut to the last nine digits and zero-padded:
		// 1234567890123 + 1 gives "567890124". Always nine digits, so "18" + n is an 11-digit
		// phone.
		return String.format("%09d", (System.nanoTime() / 1000 + ++sNames) % 1000000000L);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view and drains the looper until a toast shows; its text. */
	private static String toast(View view) throws Exception {
		// The count is taken before the click, so a toast with the same text from an earlier step
		// can't end the wait.
		int before = ShadowToast.shownToastCount();
		view.performClick();
		AppRun.until(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and opens the screen the app starts, once it starts one. */
	private static <T extends Activity> T click(View view, Class<T> next) throws Exception {
		view.performClick();
		// The activity starts only after an answer arrives on another thread, so the looper is
		// drained until Robolectric has a started intent; AppRun.next then takes and builds it.
		AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return AppRun.next(next);
	}

	private static void assertStored(JsonObject account) {
		// The stored id and md5 must be exactly the ones the server's row holds.
		assertEquals(account.get("id").getAsString(), ConfigTools.getConfigValue("id", ""));
		assertEquals(account.get("md5").getAsString(), ConfigTools.getConfigValue("md5", ""));
	}

	private static void splash() {
		// Idling 1900 ms and then 200 ms brackets the splash delay; the started activity is left
		// in the queue for the caller to take.
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull("opens only after 2 s", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The splash opens LoginActivity without a stored id, MainActivity with one. */
	@Test
	public void startOpensLoginOrMainByStoredId() throws Exception {
		// Reset so the assertion after splash() shows that the splash itself measured the screen.
		DataModel.screenWidth = 0;
		splash();
		assertTrue(DataModel.screenWidth > 0 && DataModel.TF_CORESANS_FONT != null);
		// Without a stored id the first splash must lead to the login screen showing its prompt
		// text.
		LoginActivity login = AppRun.next(LoginActivity.class);
		assertTrue(AppRun.texts(login).contains("请登录"));

		// Stores a fresh account's id and md5, so the second splash must go to MainActivity.
		AppRun.loggedIn();
		splash();
		AppRun.next(MainActivity.class);
	}

	/** Log in by name and password; wrong password and empty fields show their toasts. */
	@Test
	public void loginStoresAccountAndOpensMain() throws Exception {
		JsonObject account = AppRun.newAccount();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View button = login.findViewById(R.id.ivLogin);

		// The first click has both fields empty, the second only the password empty, the third a
		// wrong password; none of them may start an activity or store an id.
		assertEquals("请输入账号！", toast(button));
		type(login, R.id.etUserName, account.get("user").getAsString());
		assertEquals("请输入密码！", toast(button));
		type(login, R.id.etPsw, "wrong1");
		assertEquals("用户名或密码错误!", toast(button));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals("", ConfigTools.getConfigValue("id", ""));

		type(login, R.id.etPsw, account.get("password").getAsString());
		click(login.findViewById(R.id.ivLogin), MainActivity.class);
		assertStored(account);
	}

	/** Phone, code, name and password register an account that can log in. */
	@Test
	public void registerByPhoneStoresAccountAndOpensMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register entry on the login screen opens the phone screen rather than the register
		// form.
		SendMessageActivity send = click(login.findViewById(R.id.relRegister), SendMessageActivity.class);

		String n = unique();
		// "1234" plus seven digits is eleven characters that the phone check refuses; "18" plus
		// nine digits is accepted and leads on.
		type(send, R.id.etPhoneNum, "1234" + n.substring(2));
		assertEquals("手机号格式不正确！", toast(send.findViewById(R.id.btnSendMessage)));
		String phone = "18" + n;
		type(send, R.id.etPhoneNum, phone);
		RegisterActivity register = click(send.findViewById(R.id.btnSendMessage), RegisterActivity.class);
		// The code is taken from the intent the phone screen built, and used below as the right
		// one.
		String code = register.getIntent().getStringExtra("code");
		assertEquals(phone, register.getIntent().getStringExtra("phoneNum"));

		String user = "reg" + n;
		// Whatever six digits the server sent, this picks a different code: "111111" when the real
		// one is "000000", otherwise "000000".
		String wrong = code.equals("000000") ? "111111" : "000000";
		// the server checks the code it sent to the phone: a register with another code is refused
		assertEquals("fail", AppRun.call("Register", "{\"user\":\"" + user + "\",\"phone\":\"" + phone
				+ "\",\"password\":\"pass12\",\"ip\":\"\",\"code\":\"" + wrong + "\"}").get("station").getAsString());
		type(register, R.id.etVerificationCode, wrong);
		type(register, R.id.etUserName, user);
		type(register, R.id.etPwd, "pass12");
		// The app passes the wrong code to the server and shows the server's refusal as a toast,
		// with no activity started.
		assertEquals("验证码错误！", toast(register.findViewById(R.id.btnLogin)));
		type(register, R.id.etVerificationCode, code);
		click(register.findViewById(R.id.btnLogin), MainActivity.class);
		assertEquals(user, ConfigTools.getConfigValue("username", ""));
		assertEquals(phone, ConfigTools.getConfigValue("phonenum", ""));
		// The password is stored, but not as the plain text typed.
		assertNotEquals("pass12", ConfigTools.getConfigValue("password", ""));
		// A direct login with the plain password proves the account was created with it and gives
		// the row the stored id and md5 must match.
		JsonObject row = AppRun.call("Login", "{\"user\":\"" + user + "\",\"password\":\"pass12\",\"ip\":\"\"}");
		assertEquals("success", row.get("loginstation").getAsString());
		assertStored(row);

		// the phone is registered now: it still gets a code, and the register step refuses it
		ConfigTools.setConfigValue("id", "");
		// The phone screen opened earlier is still alive with the same phone typed, so a second
		// click asks a code for the now registered phone.
		RegisterActivity again = click(send.findViewById(R.id.btnSendMessage), RegisterActivity.class);
		type(again, R.id.etVerificationCode, again.getIntent().getStringExtra("code"));
		type(again, R.id.etUserName, "new" + n);
		type(again, R.id.etPwd, "other1");
		assertEquals("手机号码或者帐号已存在!", toast(again.findViewById(R.id.btnLogin)));
		// The refused register started nothing and stored no id, which is why the id was cleared
		// before the attempt.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals("", ConfigTools.getConfigValue("id", ""));
	}

	/** WeChat sign-in of an unbound identity opens the bind screen; once bound, MainActivity. */
	@Test
	public void otherLoginUnboundThenBound() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The WeChat sign-in here gives an identity no account is bound to, so the app shows a
		// toast and opens the bind screen with the identity and login type "3".
		OtherLoginBoundActivity bound = click(login.findViewById(R.id.ivWeChat), OtherLoginBoundActivity.class);
		assertEquals("未绑定账号!", ShadowToast.getTextOfLatestToast());
		String unique = bound.getIntent().getStringExtra("mStrUserId");
		assertEquals("3", bound.getIntent().getStringExtra("mOtherLoginType"));
		assertEquals("", ConfigTools.getConfigValue("id", ""));

		JsonObject account = AppRun.newAccount();
		// The identity is bound on the server directly, with the account's password; the second
		// WeChat sign-in must bring the same identity for the stored otherUnique to match it.
		AppRun.call("BoundUser", "{\"logintype\":\"3\",\"unique\":\"" + unique + "\",\"ip\":\"\",\"user\":\""
				+ account.get("user").getAsString() + "\",\"password\":\"secret1\"}");
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login.findViewById(R.id.ivWeChat), MainActivity.class);
		assertStored(account);
		assertEquals(unique, ConfigTools.getConfigValue("otherUnique", ""));
		assertEquals("3", ConfigTools.getConfigValue("OTHER_TYPE", ""));
	}

	private static OtherLoginBoundActivity boundScreen(String unique) {
		// Opens the bind screen as the login screen would for login type "2", with the identity
		// the test chose.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherLoginBoundActivity.class)
				.putExtra("mOtherLoginType", "2").putExtra("mStrUserId", unique);
		return Robolectric.buildActivity(OtherLoginBoundActivity.class, intent).setup().get();
	}

	private static JsonObject loginOther(String unique) throws Exception {
		// Answers "fail" in station while the identity is unbound, and the bound account's id
		// afterwards.
		return AppRun.call("LoginOther", "{\"logintype\":\"2\",\"unique\":\"" + unique + "\",\"ip\":\"\"}");
	}

	/** The bind tab binds the identity to an existing account; a wrong password is refused. */
	@Test
	public void bindIdentityToAccount() throws Exception {
		JsonObject account = AppRun.newAccount();
		String unique = "weibo" + unique();
		OtherLoginBoundActivity bound = boundScreen(unique);
		((RadioButton) bound.findViewById(R.id.rbBound)).performClick();
		assertEquals(View.VISIBLE, bound.findViewById(R.id.linBound).getVisibility());

		type(bound, R.id.etUserName, account.get("user").getAsString());
		type(bound, R.id.etPwd, "wrong1");
		assertEquals("用户名或密码错误!", toast(bound.findViewById(R.id.btnBound)));
		// A refused bind keeps the screen open, and the server still has the identity unbound.
		assertFalse(bound.isFinishing());
		assertEquals("fail", loginOther(unique).get("station").getAsString());

		type(bound, R.id.etPwd, "secret1");
		click(bound.findViewById(R.id.btnBound), MainActivity.class);
		assertStored(account);
		assertEquals(account.get("user").getAsString(), ConfigTools.getConfigValue("username", ""));
		assertNotEquals("secret1", ConfigTools.getConfigValue("password", ""));
		// LoginOther for the identity now answers with the account it was bound to.
		assertEquals(account.get("id").getAsString(), loginOther(unique).get("id").getAsString());
	}

	/** The register tab checks lengths and the repeated password, then makes a bound account. */
	@Test
	public void registerAccountForIdentity() throws Exception {
		String unique = "weibo" + unique();
		OtherLoginBoundActivity bound = boundScreen(unique);
		((RadioButton) bound.findViewById(R.id.rbRegister)).performClick();
		assertEquals(View.VISIBLE, bound.findViewById(R.id.linRegister).getVisibility());
		assertEquals(View.GONE, bound.findViewById(R.id.linBound).getVisibility());
		assertEquals("注册新账号", ((TextView) bound.findViewById(R.id.tvTitle)).getText().toString());

		View button = bound.findViewById(R.id.btnRegisterBound);
		// "a" is one character under the two-character minimum, "short" one under six, and the
		// confirmation differs from the password in its last character; each refusal comes as a
		// toast.
		type(bound, R.id.etRegisterUserName, "a");
		assertEquals("账号为2-18位!", toast(button));
		String user = "bound" + unique;
		type(bound, R.id.etRegisterUserName, user);
		type(bound, R.id.etRegisterPassword, "short");
		assertEquals("密码范围在6~16位之间!", toast(button));
		type(bound, R.id.etRegisterPassword, "pass123");
		type(bound, R.id.etRegisterConfirmPassword, "pass124");
		assertEquals("您两次输入的账号密码不一致!", toast(button));
		// None of the refused attempts registered or bound anything on the server.
		assertEquals("fail", loginOther(unique).get("station").getAsString());

		type(bound, R.id.etRegisterConfirmPassword, "pass123");
		click(bound.findViewById(R.id.btnRegisterBound), MainActivity.class);
		assertEquals(user, ConfigTools.getConfigValue("username", ""));
		assertNotEquals("pass123", ConfigTools.getConfigValue("password", ""));
		// Logging in by name with the password typed on the bind screen proves the account was
		// made with it; its id must also be the one LoginOther gives for the identity.
		JsonObject row = AppRun.call("Login", "{\"user\":\"" + user + "\",\"password\":\"pass123\",\"ip\":\"\"}");
		assertStored(row);
		assertEquals(row.get("id").getAsString(), loginOther(unique).get("id").getAsString());
	}

	/** The personal page's logout dialog clears id and md5 and opens LoginActivity. */
	@Test
	public void logoutClearsAccountAndOpensLogin() throws Exception {
		AppRun.loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The member entry of MainActivity opens the personal page, whose logout button shows a
		// confirmation dialog.
		HomePageActivity home = click(main.findViewById(R.id.relMember), HomePageActivity.class);
		home.findViewById(R.id.logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(R.id.logout_true), LoginActivity.class);
		// The default "x" makes these pass only when the keys hold an empty string, not when they
		// are missing.
		assertEquals("", ConfigTools.getConfigValue("id", "x"));
		assertEquals("", ConfigTools.getConfigValue("md5", "x"));
	}
}
