/*
 * Tests the 水质 tab: the water data and advice of the located district, its solutions and products,
 * the map that needs a login, the device tile and the offline page. The location comes from the
 * "stubs.location" system property as "lat,lng,province,city,district"; moveTo sets it and
 * advances the main looper five seconds so the next fix arrives. setUp logs out and places the
 * user in Xihu before each test, and tearDown clears the property and destroys the screen the test
 * built. shows polls the whole window's texts until all wanted ones appear.
 */
package com.galdarix.shuizhidao.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.ControlActivity;
import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.activity.quality.MainWaterQualityActivity;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.util.Constants;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/** 水质: the water data of the located district, its solutions and products, the tiles. */
@RunWith(RobolectricTestRunner.class)
public class WaterQualityTest {

	/**
	 * Latitude 30.25 and longitude 120.16 in Hangzhou's Xihu district, the default place of every
	 * test.
	 */
	private static final String XIHU = "30.25,120.16,浙江省,杭州市,西湖区";
	/**
	 * Kept so tearDown can pause, stop and destroy the screen.
	 */
	private ActivityController<MainWaterQualityActivity> tab;

	@Before
	public void setUp() {
		AppTests.SERVER.port();
		// An empty token stands for a logged-out user, which the map test relies on.
		DataManager.getInstance().setToken("");
		// A fix arrives before the tab opens.
		moveTo(XIHU);
	}

	@After
	public void tearDown() {
		AppTests.settle();
		System.clearProperty("stubs.location");
		// Null when setUp failed before any screen was built.
		if (tab != null) {
			tab.pause().stop().destroy();
		}
	}

	private MainWaterQualityActivity openTab() {
		tab = Robolectric.buildActivity(MainWaterQualityActivity.class, new Intent()).setup();
		return tab.get();
	}

	/** Waits until the screen shows all the texts. */
	static void shows(Activity a, String... wanted) {
		List<String> want = Arrays.asList(wanted);
		try {
			AppTests.until(want.toString(), () -> AppTests.texts(a.getWindow().getDecorView()).containsAll(want));
		} catch (AssertionError e) {
			// The failure names every text that was on screen, not only the wanted ones.
			throw new AssertionError(e.getMessage() + "; shown: " + AppTests.texts(a.getWindow().getDecorView()));
		}
	}

	/** Moves the location stand-in and lets its next fix (one scan span, 5 s) arrive. */
	private static void moveTo(String fix) {
		System.setProperty("stubs.location", fix);
		// Five seconds of main-looper clock is one scan span, so exactly the next fix is
		// delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Opens the page the activity started and returns it after checking its kind. */
	static TopicDetailsActivity page(Activity from, String title, String path) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class is checked by name before the page is opened as that type.
		assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
		TopicDetailsActivity page = AppTests.open(TopicDetailsActivity.class, next);
		assertEquals(title, ((TextView) page.findViewById(R.id.titletv)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// A prefix check, because the token and other parameters follow the path.
		assertTrue(url, url.startsWith(Constants.HTTP + path));
		return page;
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void waterDataFollowsTheDistrict() {
		MainWaterQualityActivity a = openTab();
		shows(a, "杭州市 西湖区", "120", "98", "7.2", "0.35", "您小区水质还不错，属正常的自来水，记得水要烧开了才能喝！",
				"优质水源保养方案", "高TDS地区净水方案", "超滤净水器", "厨下反渗透净水器");

		// A fix in another city replaces every figure, the advice and both lists.
		moveTo("39.96,116.30,北京市,北京市,海淀区");
		shows(a, "北京市 海淀区", "420", "260", "7.6", "0.3", "您小区水质结水垢严重，热水器、电水壶记得定期清理和保养哦！",
				"高TDS地区净水方案", "硬水软化方案", "厨下反渗透净水器", "全屋软水机");

		// Away from the tab the user moves; back on it, the tab shows where the user is now.
		tab.pause().stop();
		moveTo("30.24,120.17,浙江省,杭州市,上城区");
		tab.restart().resume();
		// A second fix after resuming is what the test expects the tab to act on.
		moveTo("30.24,120.17,浙江省,杭州市,上城区");
		shows(a, "杭州市 上城区", "150", "110", "7.1", "0.4", "超滤净水器");
		// The product list is replaced on each district, not added to.
		assertFalse(AppTests.texts(a.findViewById(R.id.qu_main_product)).contains("厨下反渗透净水器"));

		// Later fixes elsewhere still refetch, also in a same-named district of another city, which
		// the server has no data for.
		moveTo(XIHU);
		shows(a, "杭州市 西湖区", "120", "98", "厨下反渗透净水器");
		// Same district name, different city: the server has no data, so the no-content page
		// shows.
		moveTo("28.68,115.86,江西省,南昌市,西湖区");
		shows(a, "无内容", "暂无数据");
	}

	/** A TDS with a decimal part is shown with its advice; data without a region is shown as no data. */
	@Test
	public void decimalTdsAndDataWithoutRegion() {
		MainWaterQualityActivity a = openTab();
		shows(a, "杭州市 西湖区", "120");
		// Reads the activity's reply handler by its field name as spelled there, to feed it
		// replies without the server.
		AsyncHttpResponseHandler reply = ReflectionHelpers.getField(a, "waterMapHandelr");
		// A TDS of 99.5 is still parsed and gets the advice shown below.
		reply.onSuccess("{\"retCode\":\"200\",\"data\":{\"region\":{\"tds\":\"99.5\",\"ph\":\"7.0\"}}}");
		shows(a, "99.5", "7.0", "您小区水质出类拔萃，喝的是山泉水吧？呵呵，偷着乐吧！");
		// A reply without a region switches to the no-content page even though solutions and
		// recommends are present.
		reply.onSuccess("{\"retCode\":\"200\",\"data\":{\"solutions\":[],\"recommends\":[]}}");
		shows(a, "无内容", "暂无数据");
	}

	/** With the district known, the data can be shown before the first frame; the page stays at its top. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dataBeforeTheFirstFrameKeepsThePageAtTheTop() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Built without visible(), so the lists can fill before the window is attached and draws
		// its first frame.
		tab = Robolectric.buildActivity(MainWaterQualityActivity.class, new Intent())
				.create().start().postCreate(null).resume();
		MainWaterQualityActivity a = tab.get();
		ListView scheme = (ListView) a.findViewById(R.id.qu_main_scheme);
		ListView product = (ListView) a.findViewById(R.id.qu_main_product);
		AppTests.until("both lists", () -> scheme.getCount() > 0 && product.getCount() > 0);
		// Only now is the window attached and laid out.
		tab.visible();
		shadowOf(Looper.getMainLooper()).idle();
		ScrollView page = ((PullToRefreshScrollView) a.findViewById(R.id.maincontent)).getRefreshableView();
		assertEquals(0, page.getScrollY());
		// No view holds focus either.
		assertEquals(null, a.getCurrentFocus());
	}

	@Test
	public void solutionAndProductOpenTheirPages() throws Exception {
		moveTo("39.96,116.30,北京市,北京市,海淀区");
		MainWaterQualityActivity a = openTab();
		shows(a, "硬水软化方案", "厨下反渗透净水器");

		// The second solution, whose page path ends in 2.html.
		shadowOf((ListView) a.findViewById(R.id.qu_main_scheme)).performItemClick(1);
		TopicDetailsActivity solution = page(a, "解决方案", "/page/solution/2.html?token=");
		assertTrue(solution.findViewById(R.id.rightbtn).isShown());
		// Fetches the page the web view loaded and checks it is about that solution.
		assertTrue(fetch(shadowOf((WebView) solution.findViewById(R.id.webview)).getLastLoadedUrl()).contains("硬水软化方案"));

		// The first product, whose page path ends in 1.html.
		shadowOf((ListView) a.findViewById(R.id.qu_main_product)).performItemClick(0);
		TopicDetailsActivity product = page(a, "相关产品", "/page/product/1.html?token=");
		assertTrue(product.findViewById(R.id.rightbtn).isShown());
		assertTrue(fetch(shadowOf((WebView) product.findViewById(R.id.webview)).getLastLoadedUrl()).contains("厨下反渗透净水器"));
	}

	@Test
	public void waterMapAsksForLoginFirst() throws Exception {
		MainWaterQualityActivity a = openTab();
		shows(a, "杭州市 西湖区");

		AppTests.click(a, R.id.water_map_view);
		Intent toLogin = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The login screen is started with tag 1 from this tile.
		assertEquals(1, toLogin.getIntExtra("tag", 0));
		LoginActivity login = AppTests.open(LoginActivity.class, toLogin);
		AppTests.type(login, R.id.login_account, AppTests.newAccount("secret1"));
		AppTests.type(login, R.id.login_pwd, "secret1");
		AppTests.click(login, R.id.login_submit);
		AppTests.waitFor("login", () -> login.isFinishing());

		// Once logged in, the same tap opens the map instead of the login.
		AppTests.click(a, R.id.water_map_view);
		String token = DataManager.getInstance().getToken();
		// The URL carries the new token and the fix's longitude and latitude, 120.16 and 30.25
		// from XIHU, longitude first.
		TopicDetailsActivity map = page(a, "水质地图", "/page/map?token=" + token + "&lng=120.16&lat=30.25");
		// The map page shows no right-hand button, unlike the solution and product pages.
		assertFalse(map.findViewById(R.id.rightbtn).isShown());
	}

	@Test
	public void deviceControlIsComingSoon() {
		MainWaterQualityActivity a = openTab();
		shows(a, "杭州市 西湖区", "120");
		// The left button opens the device control screen.
		AppTests.click(a, R.id.leftbtn);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ControlActivity.class.getName(), next.getComponent().getClassName());
		ControlActivity control = AppTests.open(ControlActivity.class, next);
		shows(control, "敬请期待", "该功能暂未开放");
		AppTests.click(control, R.id.leftbtn);
		// Its left button closes it.
		assertTrue(control.isFinishing());
	}

	@Test
	public void noNetworkShowsErrorAndTapReloads() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network is what the tab takes as being offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainWaterQualityActivity a = openTab();
		shows(a, "网络错误", "网络错误，请检查网络连接");

		// A tap while still offline keeps the error page.
		AppTests.click(a, R.id.main_layout);
		shows(a, "网络错误", "网络错误，请检查网络连接");

		shadowOf(cm).setActiveNetworkInfo(network);
		// Back online, the same tap reloads the district's data.
		AppTests.click(a, R.id.main_layout);
		shows(a, "杭州市 西湖区", "120", "优质水源保养方案", "超滤净水器");
	}
}
