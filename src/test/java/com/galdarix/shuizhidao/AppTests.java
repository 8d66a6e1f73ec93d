package com.galdarix.shuizhidao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.util.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Shared test plumbing: the server replacement, waiting on the main looper, a signed-in user. */
public final class AppTests {

	/** One server for the test JVM; the app's settings point at it before any URL is built. */
	public static final LocalServer SERVER = LocalServer.start(0);
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	static {
		pointAtServer();
	}

	private AppTests() {
	}

	/**
	 * Runs the main looper until the condition holds; fails after 15 s. It never sleeps: loopj 1.4.4
	 * holds a request's callbacks only weakly once the request is done, so a reply left waiting in
	 * the queue can be lost to a garbage collection.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	/** Runs the main looper until the condition holds; time moves only to a frame due within 16 ms. */
	public static void until(String what, BooleanSupplier condition) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		waitFor(what, () -> {
			long next = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
			if (next > 0 && next <= 16) {
				looper.idleFor(Duration.ofMillis(next));
			}
			return condition.getAsBoolean();
		});
	}

	/** Runs the main looper for the given time, as the clock moves on. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Waits until the app's background work (HTTP clients, image loaders, AsyncTasks) is done and
	 * its replies have run. Robolectric idles the main looper while it sets up the next test, before
	 * that test's application exists: a late reply of this test would then run against none.
	 */
	public static void settle() {
		int[] quietChecks = { 0 };
		waitFor("the app's background work", () -> {
			quietChecks[0] = quiet() ? quietChecks[0] + 1 : 0;
			return quietChecks[0] == 3;
		});
	}

	private static boolean quiet() {
		List<Object> pools = new ArrayList<>(List.of(AsyncTask.THREAD_POOL_EXECUTOR));
		if (MyApplication.client != null) {
			pools.add(ReflectionHelpers.getField(MyApplication.client, "threadPool"));
		}
		if (ImageLoader.getInstance().isInited()) {
			Object engine = ReflectionHelpers.getField(ImageLoader.getInstance(), "engine");
			for (String field : new String[] { "taskExecutor", "taskExecutorForCachedImages", "taskDistributor" }) {
				pools.add(ReflectionHelpers.getField(engine, field));
			}
		}
		for (Object pool : pools) {
			if (pool instanceof ThreadPoolExecutor && (((ThreadPoolExecutor) pool).getActiveCount() > 0
					|| !((ThreadPoolExecutor) pool).getQueue().isEmpty())) {
				return false;
			}
		}
		Set<?> volley = MyApplication.requestQueue == null ? Set.of()
				: ReflectionHelpers.getField(MyApplication.requestQueue, "mCurrentRequests");
		synchronized (volley) {
			if (!volley.isEmpty()) {
				return false;
			}
		}
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null
					&& ((Collection<?>) ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mTasks")).isEmpty();
		}
	}

	/**
	 * Points the settings at this server. A test class in another Robolectric sandbox (another
	 * graphics mode) has its own server, so each opening points them here again.
	 */
	private static void pointAtServer() {
		System.setProperty("shuizhidao.server", SERVER.base());
		System.setProperty("uanalytics.server", SERVER.base());
	}

	/** Opens an activity; Robolectric's default network has no type name, which devices always give. */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		pointAtServer();
		NetworkInfo network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)
				.getActiveNetworkInfo();
		if (network != null && network.getTypeName() == null) {
			ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
		}
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Types into an EditText as a user does. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every shown text under the view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	/** A fresh e-mail account on the server (e-mail accounts need no SMS check). */
	public static String newAccount(String password) throws Exception {
		String email = "user" + ACCOUNTS.incrementAndGet() + "_" + System.nanoTime() + "@example.com";
		String body = "{\"user\":{\"userProfile\":{},\"userBase\":{\"email\":\"" + email
				+ "\",\"accType\":\"0\",\"status\":\"1\"}},\"password\":\"" + password + "\",\"sequenceId\":\"t\"}";
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.base() + "/sso/register").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("00000"));
		return email;
	}

	/** Logs a fresh account in through LoginActivity, as a user does; returns its login id. */
	public static String signIn() throws Exception {
		String account = newAccount("secret1");
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_account, account);
		type(login, R.id.login_pwd, "secret1");
		click(login, R.id.login_submit);
		waitFor("login", () -> login.isFinishing() && !DataManager.getInstance().getToken().isEmpty());
		return account;
	}
}
