/*
 * Drives the app from the launcher splash, then checks which activity the splash started. On a
 * first start that is the login screen: it is drawn to a PNG, and the local server must receive a
 * log post carrying a start record. Once the first-start preference is false, the tab host opens
 * instead, with all four tabs present and the first one current. After each test, background work
 * is settled so late replies cannot leak into the next test.
 */
package com.galdarix.shuizhidao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galdarix.shuizhidao.activity.LogoActivity;
import com.galdarix.shuizhidao.activity.TableHostActivity;
import com.galdarix.shuizhidao.activity.login.LoginActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher's splash opens login on a first start and the tab host later. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	private Intent splash() {
		// Touching SERVER loads AppTests, whose static setup points the app's server settings at
		// the local server before the splash builds any URL.
		AppTests.SERVER.port();
		LogoActivity logo = AppTests.open(LogoActivity.class, new Intent());
		// Advances the main looper's clock by 1100 ms so the splash's delayed hand-off runs; the
		// isFinishing check below proves it did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(logo.isFinishing());
		return shadowOf(logo).getNextStartedActivity();
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void firstStartOpensLogin() throws Exception {
		Intent next = splash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = AppTests.open(LoginActivity.class, next);
		View root = login.getWindow().getDecorView();
		System.out.println("Reached " + login.getClass().getSimpleName() + ", showing " + AppTests.texts(root));
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The record is posted in the background, so the logged bodies are polled until one has a
		// cmd equal to either accepted value.
		AppTests.waitFor("the start record", () -> AppTests.SERVER.logs.stream()
				.map(r -> r.body.getAsJsonObject().get("cmd").getAsInt()).anyMatch(cmd -> cmd == 1001 || cmd == 1002));
	}

	@Test
	public void laterStartOpensTabHost() {
		// commit writes synchronously, so the splash reads is_first as false.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE)
				.edit().putBoolean("is_first", false).commit();
		Intent next = splash();
		assertEquals(TableHostActivity.class.getName(), next.getComponent().getClassName());
		TabActivity host = AppTests.open(TableHostActivity.class, next);
		// Robolectric's TabHost keeps the specs rather than indicator views.
		for (String tab : new String[] { "tab水质", "tab水友汇", "tab知识库", "tab我" }) {
			assertNotNull(tab, shadowOf(host.getTabHost()).getSpecByTag(tab));
		}
		assertEquals("tab水质", host.getTabHost().getCurrentTabTag());
	}
}
