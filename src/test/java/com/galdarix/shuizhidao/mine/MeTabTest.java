/*
 * Drives the 我 tab and the screens it opens under Robolectric, against the LocalServer that
 * AppTests shares across tests. Some helpers act as other phones by speaking HTTP to the server
 * directly: call, person and topics. Others read the app's screens: next, text, toast, rows and
 * background. Every test begins with signIn, which empties the app-wide queue of started screens
 * so that next() sees only what later taps start. What the app sent (scores, follows, push flags,
 * feedback, share points) is checked by reading SERVER's fields back.
 */
package com.galdarix.shuizhidao.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.AboutActivity;
import com.galdarix.shuizhidao.activity.GreetActivity;
import com.galdarix.shuizhidao.activity.MessageCenterActivity;
import com.galdarix.shuizhidao.activity.SettingsActivity;
import com.galdarix.shuizhidao.activity.ShareFriendActivity;
import com.galdarix.shuizhidao.activity.SuggestionActivity;
import com.galdarix.shuizhidao.activity.UserActivity;
import com.galdarix.shuizhidao.activity.knowledge.UserAttentionActivity;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.util.DataManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The 我 tab: the profile figures, invites, settings, feedback and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	/**
	 * The same server instance for every test class, so its lists hold other tests' records too;
	 * checks on them filter by this test's user id.
	 */
	static final LocalServer SERVER = AppTests.SERVER;

	/** A form POST as another phone sends it; the token goes in the query. Returns the body. */
	static String call(String path, String token, String... form) throws Exception {
		// Builds an x-www-form-urlencoded body from name/value pairs: call(p, t, "gid", "7",
		// "title", "a b") sends "gid=7&title=a+b". Names go in raw and only values are encoded; an
		// odd number of form arguments throws at form[i + 1].
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		// A null token leaves the query off entirely, as for the invite record, which is posted
		// without any login.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.base() + path
				+ (token == null ? "" : "?token=" + token)).openConnection();
		c.setRequestMethod("POST");
		// Without doOutput the connection refuses getOutputStream, and the body could not be
		// written.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response completes the request; for an error status HttpURLConnection throws
		// here, so a refused server call fails the test at once.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String get(String url) throws Exception {
		return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Another user, logged in on another phone: {id, token}. */
	static String[] person() throws Exception {
		String email = AppTests.newAccount("secret1");
		// Logs in the way the app does, with a JSON body rather than a form, so the token arrives
		// in the accessToken response header.
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.base() + "/sso/login").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{\"loginId\":\"" + email + "\",\"password\":\"secret1\"}").getBytes(StandardCharsets.UTF_8));
		}
		// The body is read before the header so that a failed login throws here instead of
		// returning a null token.
		c.getInputStream().readAllBytes();
		// The id is looked up on the server by the login email, because the login reply itself is
		// not parsed.
		return new String[] { SERVER.user(email).id, c.getHeaderField("accessToken") };
	}

	/** A new circle of the token's user with one topic per title; returns the topic ids, oldest first. */
	static List<String> topics(String token, String... titles) throws Exception {
		// The nanoTime suffix keeps the name unique on the shared server, so the lookup below
		// finds this circle and not one another test created.
		String name = "圈" + System.nanoTime();
		call("/api/group/create", token, "name", name);
		// get() throws NoSuchElementException if the create call stored no circle under that name.
		String gid = SERVER.circles.stream().filter(c -> c.name.equals(name)).findFirst().get().id;
		List<String> ids = new ArrayList<>();
		for (String t : titles) {
			String reply = call("/api/topic/create", token, "gid", gid, "title", t, "content", t + "，大家怎么看？");
			// Pulls the digits of the reply's "data" string: {"retCode":"200","data":"42"} gives
			// "42". A reply that does not match comes back unchanged, and the ".*" parts only span
			// a reply without line breaks.
			ids.add(reply.replaceAll(".*\"data\":\"(\\d+)\".*", "$1"));
		}
		return ids;
	}

	/** Signs a fresh account in (AppTests.signIn) and forgets the screens the login started. */
	static LocalServer.User signIn() throws Exception {
		String me = AppTests.signIn();
		// Without the drain, the tab host queued by the login would be the first thing next()
		// returns.
		drain();
		return SERVER.user(me);
	}

	/** Forgets the tab host a login screen opens as it closes. */
	private static void drain() {
		// Each call removes one queued intent; the loop stops at the first null, leaving the queue
		// empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// dropped
		}
	}

	/** The screen the last tap started (started screens are queued for the whole app). */
	static Intent next(Activity from) {
		// Takes the oldest intent in the queue, which is the app's and not only this activity's.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		// peek does not remove anything, so a tap that started two screens leaves one behind and
		// fails here.
		assertNull("more than one screen started", shadowOf(from).peekNextStartedActivity());
		return intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What each row of the list shows, as the user sees it when scrolling there. */
	static List<List<String>> rows(ListView list) {
		List<List<String>> out = new ArrayList<>();
		// A null convertView makes the adapter build a fresh row for each position, so rows below
		// the visible part are read as well.
		for (int i = 0; i < list.getCount(); i++) {
			out.add(AppTests.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	static int background(View v) {
		// Gives the resource id the background drawable was inflated from, so tests compare it
		// with R.mipmap constants instead of pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Logs the account in again, which reads its profile anew. */
	private static void relogin(String account) {
		// The profile figures are read at login, so changes made on the server only show after
		// this.
		LoginActivity login = AppTests.open(LoginActivity.class, new Intent());
		AppTests.type(login, R.id.login_account, account);
		AppTests.type(login, R.id.login_pwd, "secret1");
		AppTests.click(login, R.id.login_submit);
		// The login screen finishes itself once the server accepted the account.
		AppTests.waitFor("login", login::isFinishing);
		drain();
	}

	@After
	public void settle() {
		// Runs after every test whether it passed or failed.
		AppTests.settle();
	}

	@Test
	public void meTabShowsTheProfile() throws Exception {
		LocalServer.User u = signIn();
		String token = DataManager.getInstance().getToken();
		// Waits for the server to record the sign-in points, so the score compared below no longer
		// changes.
		AppTests.waitFor("the daily sign-in", () -> SERVER.score(u.id) > 20);
		String[] fan1 = person(), fan2 = person();
		// Two other users follow this one and it follows one of them back, which should show as 2
		// fans and 1 followed.
		call("/api/follow", fan1[1], "follow_user_id", u.id);
		call("/api/follow", fan2[1], "follow_user_id", u.id);
		call("/api/follow", token, "follow_user_id", fan2[0]);
		// Twenty new accounts registered with this user's invite code, giving the invite count of
		// 20 checked below.
		for (int i = 0; i < 20; i++) {
			call("/api/invite/record", null, "loginId", AppTests.newAccount("secret1"), "inviteCode", u.inviteCode);
		}
		call("/api/user/info", token, "avatar", SERVER.base() + "/static/img/face.png");
		relogin(u.loginId());

		UserActivity tab = AppTests.open(UserActivity.class, new Intent());
		// Compared with the server's score at this point, which includes the sign-in points
		// awaited above.
		assertEquals(String.valueOf(SERVER.score(u.id)), text(tab, R.id.tv_score_count));
		assertEquals("2", text(tab, R.id.tv_fans_count));
		assertEquals("1", text(tab, R.id.tv_follow_count));
		assertEquals("水友" + u.id, text(tab, R.id.tv_nickname));
		assertEquals("20", text(tab, R.id.tv_invte_count));
		// With 20 invites the first step carries the blue mark and the second still the white one.
		assertEquals(R.mipmap.score_blue, background(tab.findViewById(R.id.tv_friststep)));
		assertEquals(R.mipmap.score_white, background(tab.findViewById(R.id.tv_secondstep)));
		ImageView avatar = (ImageView) tab.findViewById(R.id.iv_userimg);
		// The avatar counts as shown only once it is drawn through a drawable whose class is named
		// CircleDrawable, not merely once any drawable is set.
		AppTests.waitFor("the avatar", () -> avatar.getDrawable() != null
				&& avatar.getDrawable().getClass().getSimpleName().equals("CircleDrawable"));
	}

	@Test
	public void inviteFriendsEarnsSharePoints() throws Exception {
		LocalServer.User u = signIn();
		UserActivity tab = AppTests.open(UserActivity.class, new Intent());
		AppTests.click(tab, R.id.share_friend);
		// The tap first fetches the invite codes and starts the share screen only when they
		// arrive, so the wait is on the started-screen queue.
		AppTests.waitFor("the invite codes", () -> shadowOf(tab).peekNextStartedActivity() != null);
		assertEquals("邀请码获取成功", toast());
		ShareFriendActivity share = AppTests.open(ShareFriendActivity.class, next(tab));
		assertTrue(AppTests.texts(share.getWindow().getDecorView()).contains("邀请好友"));

		AppTests.click(share, R.id.wx_share);
		// No WeChat package is installed yet, so the app refuses before sharing.
		assertEquals("您并未安装微信客户端", toast());
		AppTests.click(share, R.id.sina_share);
		AppTests.waitFor("分享成功", () -> "分享成功".equals(toast()));
		// The shared text carries the user's own invite code.
		assertTrue(Platform.lastShareParams.text.contains(u.inviteCode));
		// Installing a package with WeChat's name is what lets the second tap go through.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		AppTests.click(share, R.id.wx_share);
		// Two share records, one each for the Weibo share and the WeChat share; the refused first
		// WeChat tap adds none.
		AppTests.waitFor("two share records", () -> SERVER.points.stream()
				.filter(p -> p.userId.equals(u.id) && p.type == 21).count() == 2);
		assertEquals("Wechat", Platform.lastPlatformName);
	}

	/**
	 * 我 → 设置. Settings checks the version as it opens; its toast is awaited so that it cannot
	 * arrive among a later step's.
	 */
	private static SettingsActivity openSettings() {
		UserActivity tab = AppTests.open(UserActivity.class, new Intent());
		AppTests.click(tab, R.id.lv_settings);
		SettingsActivity settings = AppTests.open(SettingsActivity.class, next(tab));
		// Waiting for this exact toast also proves the version check ran.
		AppTests.waitFor("the version check", () -> "发现新版本1.1".equals(toast()));
		return settings;
	}

	@Test
	public void settingsVersionPushAndAbout() throws Exception {
		LocalServer.User u = signIn();
		SettingsActivity settings = openSettings();

		View push = settings.findViewById(R.id.pushchange);
		// Push starts switched on for a new account.
		assertEquals(R.mipmap.check_pressed, background(push));
		push.performClick();
		// The tap alone changes the server's flag; u is the server's own record, so its field is
		// polled directly.
		AppTests.waitFor("push off on the server", () -> "0".equals(u.isPush));
		assertEquals(R.mipmap.check_default, background(push));
		// Settled here so that the second settings screen's version toast is not mixed up with
		// work still running from the first.
		AppTests.settle();
		// Opened again, settings shows what the server holds.
		push = openSettings().findViewById(R.id.pushchange);
		// The reopened screen reads the flag from the server, so it shows off.
		assertEquals(R.mipmap.check_default, background(push));
		push.performClick();
		AppTests.waitFor("push on on the server", () -> "1".equals(u.isPush));

		// Taps on the first settings screen, which was never finished and still works.
		AppTests.click(settings, R.id.lv_appabout);
		AboutActivity about = AppTests.open(AboutActivity.class, next(settings));
		assertEquals("版本 1.0", text(about, R.id.about_version));
	}

	@Test
	public void feedbackIsStoredAsTyped() throws Exception {
		LocalServer.User u = signIn();
		SettingsActivity settings = openSettings();
		AppTests.click(settings, R.id.lv_suggestion);
		SuggestionActivity suggestion = AppTests.open(SuggestionActivity.class, next(settings));

		// Two characters fall below the four-character minimum, so the screen stays open with the
		// toast.
		AppTests.type(suggestion, R.id.works_content, "好的");
		AppTests.click(suggestion, R.id.righttv);
		assertEquals("请输入4-200个字的内容", toast());
		// The ampersand and spaces check that the text reaches the server unchanged through form
		// encoding.
		String text = "自来水有点浑浊 & 有异味，希望增加滤芯提醒";
		AppTests.type(suggestion, R.id.works_content, text);
		AppTests.click(suggestion, R.id.righttv);
		AppTests.waitFor("the feedback is sent", suggestion::isFinishing);
		assertEquals("提交成功，感谢您的反馈", toast());
		List<LocalServer.Feedback> mine = new ArrayList<>();
		SERVER.feedback.stream().filter(f -> u.id.equals(f.userId)).forEach(mine::add);
		// Exactly one record, so the short first attempt was not sent.
		assertEquals(1, mine.size());
		assertEquals(text, mine.get(0).feedback.get("content").getAsString());
		assertEquals("水友" + u.id, mine.get(0).feedback.get("nickname").getAsString());
	}

	@Test
	public void screensNothingStartsOpenFromAnIntent() throws Exception {
		signIn();
		// Opened straight from an empty intent, since no tap in the app leads here.
		MessageCenterActivity messages = AppTests.open(MessageCenterActivity.class, new Intent());
		assertEquals("消息中心", text(messages, R.id.titletv));
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listview)).getRefreshableView();
		// The second row, as the user reads it: sender, kind and age.
		assertEquals(List.of("陈陈", "评论", "1天前"), rows(list).get(1));
		// Tapping that row opens the greetings screen.
		list.performItemClick(null, 1, 1);
		GreetActivity greet = AppTests.open(GreetActivity.class, next(messages));
		assertEquals("清空", text(greet, R.id.righttv));
		ListView greetings = ((PullToRefreshListView) greet.findViewById(R.id.listview)).getRefreshableView();
		assertEquals(7, greetings.getCount());
		assertTrue(rows(greetings).get(0).contains("微笑"));

		// Before a profile arrives, or with none for the id, the tabs show nothing.
		UserAttentionActivity none = AppTests.open(UserAttentionActivity.class, new Intent().putExtra("userId", "none"));
		// Tapping each of the three tabs in turn, the list stays empty for an id the server does
		// not know.
		AppTests.click(none, R.id.att_main_card);
		AppTests.click(none, R.id.att_main_attention);
		AppTests.click(none, R.id.att_main_fans);
		assertEquals(0, ((ListView) none.findViewById(R.id.att_main_list)).getCount());

		String[] other = person();
		// Two topics in a new circle, so the page should show them newest first.
		topics(other[1], "滤芯多久换一次", "TDS 值多少算好");
		// The signed-in user follows the other one and becomes their only fan.
		call("/api/follow", DataManager.getInstance().getToken(), "follow_user_id", other[0]);
		UserAttentionActivity page = AppTests.open(UserAttentionActivity.class,
				new Intent().putExtra("userId", other[0]));
		AppTests.waitFor("the user's page", () -> ("水友" + other[0]).equals(text(page, R.id.tv_menu_author)));
		ListView shown = (ListView) page.findViewById(R.id.att_main_list);
		// The topic created second comes first in the list.
		assertTrue(rows(shown).get(0).contains("TDS 值多少算好"));
		assertTrue(rows(shown).get(1).contains("滤芯多久换一次"));
		AppTests.click(page, R.id.att_main_fans);
		assertEquals(1, shown.getCount());
		// The fans tab lists the signed-in user by their own nickname.
		assertTrue(rows(shown).get(0).contains(DataManager.getInstance().getNickname()));
		assertFalse(page.isFinishing());
	}
}
