/*
 * Covers logging in by hand, automatic login on a later start, the login gate on the me tab, and
 * logging out. Each test starts logged out, runs against the shared local server, and waits on the
 * main looper with AppTests.waitFor for replies, toasts and server-side records. Server state such
 * as users, tokens, points and the clock is shared across tests in the JVM, so each test makes its
 * own fresh account, and one test that moves the clock puts it back in a finally block. After each
 * test the app's background work is settled.
 */
package com.galdarix.shuizhidao.account;

import static com.galdarix.shuizhidao.AppTests.SERVER;
import static com.galdarix.shuizhidao.AppTests.click;
import static com.galdarix.shuizhidao.AppTests.open;
import static com.galdarix.shuizhidao.AppTests.type;
import static com.galdarix.shuizhidao.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.LogoActivity;
import com.galdarix.shuizhidao.activity.SettingsActivity;
import com.galdarix.shuizhidao.activity.TableHostActivity;
import com.galdarix.shuizhidao.activity.UserInfoActivity;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.util.DataManager;

import java.time.Clock;
import java.time.Duration;

import localserver.LocalServer.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Logging in by hand and automatically, the "我" tab's login gate, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Robolectric's default network has no type name, which a real one always has; the analytics
	 * library reads it for every event. So the network gets its name here.
	 */
	@Before
	public void setUp() {
		// Clears any token an earlier test left in the DataManager singleton.
		DataManager.getInstance().setToken("");
		ReflectionHelpers.setField(RuntimeEnvironment.getApplication()
				.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), "mTypeName", "MOBILE");
	}

	/**
	 * These preferences hold the saved account, password and flags that the assertions read after
	 * login and logout.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("login_setting", Context.MODE_PRIVATE);
	}

	private static String token() {
		return DataManager.getInstance().getToken();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Counts the server's point records for this user whose type lies from 5 to 11; the tests wait
	 * on this count as the number of sign-ins.
	 */
	private static long signs(User u) {
		return SERVER.points.stream().filter(p -> p.userId.equals(u.id) && p.type >= 5 && p.type <= 11).count();
	}

	/**
	 * Both fields are typed every time, empty ones included, so text from an earlier attempt never
	 * carries over.
	 */
	private static void logIn(LoginActivity login, String account, String pwd) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_pwd, pwd);
		click(login, R.id.login_submit);
	}

	/** A later start: the splash opens the tab host. */
	private static TabActivity laterStart() {
		// With is_first false the splash opens the tab host, and commit makes sure the value is
		// written before the splash reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE)
				.edit().putBoolean("is_first", false).commit();
		LogoActivity logo = open(LogoActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(TableHostActivity.class.getName(), next.getComponent().getClassName());
		return open(TableHostActivity.class, next);
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void loginStoresTheAccountAndSignsIn() throws Exception {
		String email = AppTests.newAccount("secret1");
		User user = SERVER.user(email);
		LoginActivity login = open(LoginActivity.class, new Intent());
		// An empty account is refused locally with a toast, before any request is made.
		logIn(login, "", "secret1");
		assertEquals("请输入手机号", toast());
		logIn(login, email, "");
		assertEquals("请输入密码", toast());
		assertNull("no request, no progress", ShadowDialog.getLatestDialog());

		logIn(login, email, "wrong12");
		// A wrong password needs a server round trip, so the toast is polled rather than read at
		// once.
		waitFor("the refusal", () -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertEquals("", token());

		logIn(login, email, "secret1");
		// Both a finished screen and a recorded sign-in are awaited, because login does both.
		waitFor("login", () -> login.isFinishing() && signs(user) > 0);
		// The server's token table maps the token the app stored back to this user, which shows
		// the app kept the token it was given.
		assertEquals(user.id, SERVER.tokens.get(token()));
		assertEquals(user.id, DataManager.getInstance().getUserId());
		assertEquals(user.profile.get("nickname"), DataManager.getInstance().getNickname());
		assertEquals(email, saved().getString("user_name", null));
		assertEquals("secret1", saved().getString("user_pwd", null));
		assertTrue(saved().getBoolean("login_setting", false));
		assertFalse(saved().getBoolean("isUpdate", true));
		assertEquals(TableHostActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// The analytics event goes to the same local server, and its raw body must contain the
		// user's id.
		waitFor("t_user_start at the log server", () -> SERVER.logs.stream()
				.anyMatch(r -> r.raw.contains("t_user_start") && r.raw.contains(user.id)));
		// After the wait for the log, there is still exactly one sign-in, so a single login must
		// not sign in twice.
		assertEquals(1, signs(user));
	}

	@Test
	public void laterStartLogsInWithTheSavedAccount() throws Exception {
		// signIn logs in through LoginActivity, which counts as today's first sign-in.
		User user = SERVER.user(AppTests.signIn());
		waitFor("today's sign-in", () -> signs(user) == 1);
		// Moving the server clock one day ahead turns the next auto-login into a new day's
		// sign-in, so the count is expected to reach 2.
		Clock today = SERVER.clock;
		SERVER.clock = Clock.offset(today, Duration.ofDays(1));
		try {
			// The server profile gains a career, and the local nickname and career are blanked, so
			// only the auto-login's profile fetch can fill them in again.
			user.profile.put("career", "水质检测员");
			DataManager.getInstance().setNickname("");
			DataManager.getInstance().setCareer("null");
			laterStart();
			// The nickname must equal the server's value, which proves the profile was fetched and
			// not just left over.
			waitFor("auto-login", () -> !token().isEmpty() && signs(user) == 2
					&& user.profile.get("nickname").equals(DataManager.getInstance().getNickname()));
			assertEquals(user.id, SERVER.tokens.get(token()));
			// The profile shows the job, so that its next save keeps it.
			UserInfoActivity profile = open(UserInfoActivity.class, new Intent());
			assertEquals("水质检测员", ((TextView) profile.findViewById(R.id.jobshow)).getText().toString());

			// Changing the saved password makes the next automatic login fail at the server.
			saved().edit().putString("user_pwd", "changed1").commit();
			laterStart();
			waitFor("the refusal", () -> "自动登录失败".equals(toast()));
			// The failed auto-login also drops the token that the earlier auto-login obtained.
			assertEquals("", token());
		} finally {
			// The clock is shared by every later test in the JVM, so it is always restored.
			SERVER.clock = today;
		}
	}

	@Test
	public void meTabWithoutTokenAsksForLogin() throws Exception {
		// With no token, switching to the me tab starts LoginActivity and leaves the host on the
		// first tab.
		TabActivity host = open(TableHostActivity.class, new Intent());
		host.getTabHost().setCurrentTabByTag("tab我");
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("tab水质", host.getTabHost().getCurrentTabTag());

		LoginActivity login = open(LoginActivity.class, next);
		// Because login is not the task root, the assertion below expects it to finish without
		// starting the tab host again.
		shadowOf(login).setIsTaskRoot(false);
		logIn(login, AppTests.newAccount("secret1"), "secret1");
		waitFor("login", login::isFinishing);
		assertNull("back to the tab host", shadowOf(login).getNextStartedActivity());
		// Now that a token exists, the same switch goes through and nothing new is started.
		host.getTabHost().setCurrentTabByTag("tab我");
		assertEquals("tab我", host.getTabHost().getCurrentTabTag());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTheAccount() throws Exception {
		AppTests.signIn();
		// Blanking the nickname lets the wait below detect the auto-login's profile fetch.
		DataManager.getInstance().setNickname("");
		TabActivity host = laterStart();
		waitFor("auto-login", () -> !DataManager.getInstance().getNickname().isEmpty());
		host.getTabHost().setCurrentTabByTag("tab我");
		assertEquals("tab我", host.getTabHost().getCurrentTabTag());

		SettingsActivity settings = open(SettingsActivity.class, new Intent());
		click(settings, R.id.lv_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse("cancel keeps the account", token().isEmpty());
		click(settings, R.id.lv_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the confirmation posted to the main looper before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", token());
		assertNull(saved().getString("user_name", null));
		assertFalse(saved().getBoolean("login_setting", false));
		// isUpdate flips back to true on logout, the opposite of its value after login.
		assertTrue(saved().getBoolean("isUpdate", false));
		// The tab host is still alive, and logout returned it to the first tab.
		assertEquals("tab水质", host.getTabHost().getCurrentTabTag());
		assertTrue(settings.isFinishing());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = open(LoginActivity.class, next);
		assertTrue(AppTests.texts(login.getWindow().getDecorView()).contains("没有账号？立即注册"));
	}

	@Test
	public void tabHostListensForLogoutOnceUntilDestroyed() {
		ActivityController<TableHostActivity> host = Robolectric.buildActivity(TableHostActivity.class, new Intent())
				.setup();
		// A full stop, restart and resume cycle must not register the has_exit receiver a second
		// time.
		host.pause().stop().restart().resume();
		Intent logout = new Intent("has_exit");
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(logout).size());
		// Only destroy unregisters it, so the count drops from 1 to 0.
		host.pause().stop().destroy();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(logout).size());
	}
}
