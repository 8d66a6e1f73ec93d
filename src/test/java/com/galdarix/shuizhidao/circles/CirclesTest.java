/*
 * Exercises circles and topics against the shared local server, signed in as a fresh user. The
 * tests browse circle tiles and topic lists, page through them with simulated pull gestures,
 * create circles and topics with pictures fed through faked gallery and crop results, follow and
 * unfollow a circle owner, and read and share a topic. Fixtures such as other users, circles and
 * topics are made directly over HTTP with owner, circle and api, under names made unique by
 * nanoTime, so they sit beside whatever earlier tests left on the server. Platform's static share
 * fields and the toast log are reset before each test, and background work is settled afterwards.
 */
package com.galdarix.shuizhidao.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.CircleDetailsActivity;
import com.galdarix.shuizhidao.activity.CirclesListActivity;
import com.galdarix.shuizhidao.activity.CreateCircleActivity;
import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.activity.WaterFriendsActivity;
import com.galdarix.shuizhidao.activity.quality.CancelFollowActivity;
import com.galdarix.shuizhidao.activity.quality.CreateTopicActivity;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.shuizhidao.vo.GroupInfoVo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 水友汇: browse, all circles, create a circle, a circle's page, follow, post, read and share. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

	/**
	 * S is the one server shared with every test in the JVM, so totals are read from it rather
	 * than assumed.
	 */
	private static final LocalServer S = AppTests.SERVER;
	/**
	 * The e-mail of the account signed in for the current test.
	 */
	private String me;

	@Before
	public void signIn() throws Exception {
		me = AppTests.signIn();
		ShadowToast.reset();
		// Platform's last share fields are static, so they are cleared to keep a previous test's
		// share from satisfying this test's assertions.
		Platform.lastShareParams = null;
		Platform.lastPlatformName = null;
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void browseWaterFriends() throws Exception {
		String owner = owner();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// Inserting at 0 puts the newest first, as the tiles show them; circle 0 gets 11
			// topics, so at least two pages of topics exist even on an empty server.
			names.add(0, circle(owner, "浏览圈" + i + "_" + System.nanoTime(), i == 0 ? 11 : 0));
		}
		WaterFriendsActivity wf = AppTests.open(WaterFriendsActivity.class, new Intent());
		LinearLayout row = wf.findViewById(R.id.circles_list);
		ListView list = wf.findViewById(R.id.lv_comments);
		PullToRefreshBase<?> ptr = wf.findViewById(R.id.maincontent);
		// Six tile views and a first page of ten topics must both be present.
		AppTests.waitFor("circles and topics", () -> row.getChildCount() == 6 && list.getCount() == 10);
		List<String> page1 = AppTests.texts(list);
		List<String> tiles = AppTests.texts(row);
		// Each tile shows a name and then a post count, and the newest circle comes first.
		assertEquals(List.of(name(names.get(0)), "0帖"), tiles.subList(0, 2));
		// Five circle tiles give texts 0 to 9, two each, and the sixth child is the more tile at
		// text 10, so names.get(5), the oldest and the one with 11 topics, has no tile.
		assertEquals(List.of(name(names.get(4)), "0帖", "更多圈子"), tiles.subList(8, 11));
		// The banner pager has one page per banner in the server's seed.
		assertEquals(S.seed.getAsJsonArray("banners").size(), ((android.support.v4.view.ViewPager)
				((ViewGroup) wf.findViewById(R.id.advertlv)).getChildAt(0)).getAdapter().getCount());
		// Pull up: the next pages are appended until the server has no more, then "没有了".
		int total = S.topics.size();
		// Each pull up appends at most ten, so a total of 23 grows 10, 20, 23.
		while (list.getCount() < total) {
			int before = list.getCount();
			pull(ptr, false);
			AppTests.waitFor("next page", () -> list.getCount() == Math.min(before + 10, total));
		}
		// One more pull past the end adds nothing and only shows a toast.
		pull(ptr, false);
		AppTests.waitFor("the end", () -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(total, list.getCount());
		// Pull down: page 1 again.
		pull(ptr, true);
		AppTests.waitFor("page 1", () -> list.getCount() == 10);
		// Reloading brings back exactly the texts of the first page.
		assertEquals(page1, AppTests.texts(list));
	}

	@Test
	public void allCirclesPagedAndTappedRowOpens() throws Exception {
		String owner = owner();
		// 21 new circles guarantee at least two pages of 20.
		for (int i = 0; i < 21; i++) {
			circle(owner, "全部圈" + i + "_" + System.nanoTime(), 0);
		}
		CirclesListActivity cl = AppTests.open(CirclesListActivity.class, new Intent());
		PullToRefreshBase<?> ptr = cl.findViewById(R.id.listview);
		ListView list = (ListView) ptr.getRefreshableView();
		AppTests.waitFor("page 1", () -> list.getCount() == 20);
		int total = S.circles.size();
		while (list.getCount() < total) {
			int before = list.getCount();
			pull(ptr, false);
			// Pages here hold 20, so a total of 45 grows 20, 40, 45.
			AppTests.waitFor("next page", () -> list.getCount() == Math.min(before + 20, total));
		}
		pull(ptr, false);
		// This list ends with its own toast text, different from the topic list's.
		AppTests.waitFor("the end", () -> "还没有数据".equals(ShadowToast.getTextOfLatestToast()));
		// Tap the row showing the third circle.
		pull(ptr, true);
		AppTests.waitFor("page 1 again", () -> list.getCount() == 20);
		// The third-newest circle on the server; the loop below finds whichever visible row shows
		// its name.
		LocalServer.Circle third = S.circles.get(S.circles.size() - 3);
		View rowView = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppTests.texts(list.getChildAt(i)).contains(third.name)) {
				rowView = list.getChildAt(i);
			}
		}
		assertNotNull(rowView);
		list.performItemClick(rowView, list.getPositionForView(rowView), 0);
		Intent next = shadowOf(cl).getNextStartedActivity();
		// The tapped row hands the circle id on as the sid extra.
		assertEquals(third.id, next.getStringExtra("sid"));
		CircleDetailsActivity cd = AppTests.open(CircleDetailsActivity.class, next);
		TextView author = cd.findViewById(R.id.tv_menu_author);
		// The details page loads the owner's nickname from the server.
		AppTests.waitFor("the circle's owner", () -> author.getText().toString().equals(
				S.users.get(third.ownerId).profile.get("nickname")));
	}

	@Test
	public void createCircle() throws Exception {
		CirclesListActivity cl = AppTests.open(CirclesListActivity.class, new Intent());
		AppTests.click(cl, R.id.rl_create_circles);
		CreateCircleActivity cc = AppTests.open(CreateCircleActivity.class, shadowOf(cl).getNextStartedActivity());
		// Saving before any picture has been chosen is refused first.
		AppTests.click(cc, R.id.righttv);
		assertEquals("请先上传头像", ShadowToast.getTextOfLatestToast());
		int images = S.images.size();
		// One 128 px pick leads to two uploads, so the server's image count rises by exactly two.
		pickPicture(cc, R.id.img_circle_background, 128);
		AppTests.waitFor("both uploads", () -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(images + 2, S.images.size());
		assertNotNull(((BitmapDrawable) ((ImageView) cc.findViewById(R.id.img_circle_background)).getDrawable()).getBitmap());
		AppTests.click(cc, R.id.righttv);
		assertEquals("请先填写圈子名称", ShadowToast.getTextOfLatestToast());
		String name = "新圈" + System.nanoTime();
		AppTests.type(cc, R.id.works_content, name);
		AppTests.type(cc, R.id.eidt_input, "净水");
		AppTests.click(cc, R.id.righttv);
		AppTests.waitFor("created", () -> "圈子创建成功".equals(ShadowToast.getTextOfLatestToast()));
		LocalServer.Circle c = S.circles.get(S.circles.size() - 1);
		assertEquals(name, c.name);
		assertEquals("净水", c.signature);
		assertEquals(S.user(me).id, c.ownerId);
		assertTrue(S.images.containsKey(new URL(c.background).getPath()));
		assertTrue(S.images.containsKey(new URL(c.icon).getPath()));
		// The two uploads produce distinct stored URLs, one for the background and one for the
		// icon.
		assertFalse(c.background.equals(c.icon));
		// It heads both lists.
		CirclesListActivity again = AppTests.open(CirclesListActivity.class, new Intent());
		ListView list = (ListView) ((PullToRefreshBase<?>) again.findViewById(R.id.listview)).getRefreshableView();
		AppTests.waitFor("the list", () -> list.getCount() > 0);
		// Item 0 is the new circle, since the list shows the newest first.
		assertEquals(name, ((GroupInfoVo) list.getItemAtPosition(0)).getName());
		WaterFriendsActivity wf = AppTests.open(WaterFriendsActivity.class, new Intent());
		LinearLayout row = wf.findViewById(R.id.circles_list);
		AppTests.waitFor("the row", () -> row.getChildCount() > 0);
		// The first text in the row is the first tile's name.
		assertEquals(name, AppTests.texts(row).get(0));
	}

	@Test
	public void circlePageShowsHeaderAndTopics() throws Exception {
		// Twelve topics make a full first page of ten and a second page of two.
		String gid = circle(owner(), "详情圈" + System.nanoTime(), 12);
		LocalServer.Circle c = S.circles.stream().filter(x -> x.id.equals(gid)).findFirst().get();
		CircleDetailsActivity cd = openCircle(gid);
		ListView list = cd.findViewById(R.id.listview);
		// The header counts as ready only once both server pictures are shown, not their
		// placeholders.
		AppTests.waitFor("header and page 1", () -> list.getCount() == 10
				&& loaded(cd.findViewById(R.id.img_star_menu)) && loaded(cd.findViewById(R.id.iv_portrait)));
		assertEquals(S.users.get(c.ownerId).profile.get("nickname"),
				((TextView) cd.findViewById(R.id.tv_menu_author)).getText().toString());
		assertEquals(View.VISIBLE, cd.findViewById(R.id.tv_attention).getVisibility());
		// Topics come newest first: topic 12 heads page 1, and topic 1 closes page 2 at index 11.
		assertEquals(c.name + "帖12", title(list, 0));
		PullToRefreshBase<?> ptr = cd.findViewById(R.id.maincontent);
		pull(ptr, false);
		AppTests.waitFor("page 2", () -> list.getCount() == 12);
		assertEquals(c.name + "帖1", title(list, 11));
		pull(ptr, false);
		AppTests.waitFor("the end", () -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getCount());
		// Tap the eleventh topic.
		list.performItemClick(list.getChildAt(10), 10, 0);
		// In the newest-first order, index 10 holds topic 2, since 12 minus 10 is 2.
		Intent next = shadowOf(cd).getNextStartedActivity();
		assertEquals(TopicDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(c.name + "帖2", next.getStringExtra("body"));
		String id = S.topics.stream().filter(t -> t.title.equals(c.name + "帖2")).findFirst().get().id;
		// The detail URL is THEME_INFO, then the topic id, then .html.
		assertEquals(Constants.THEME_INFO + id + ".html", next.getStringExtra("url"));
	}

	@Test
	public void followAndUnfollowTheOwner() throws Exception {
		String gid = circle(owner(), "关注圈" + System.nanoTime(), 1);
		String ownerId = S.circles.stream().filter(x -> x.id.equals(gid)).findFirst().get().ownerId;
		String myId = S.user(me).id;
		CircleDetailsActivity cd = openCircle(gid);
		TextView follow = cd.findViewById(R.id.tv_attention);
		// The follow button appears only after the page has loaded.
		AppTests.waitFor("the follow button", () -> follow.getVisibility() == View.VISIBLE);
		assertEquals("关注", follow.getText().toString());
		AppTests.click(cd, R.id.tv_attention);
		AppTests.waitFor("followed", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已关注", follow.getText().toString());
		// The follow is recorded on the server, not only shown in the label.
		assertTrue(follows(myId, ownerId));
		// Cancelling the confirmation changes nothing.
		confirmUnfollow(cd, R.id.cancel_follow_cancel);
		assertEquals("已关注", follow.getText().toString());
		assertTrue(follows(myId, ownerId));
		// Confirming unfollows both on screen and on the server.
		confirmUnfollow(cd, R.id.cancel_follow_sure);
		AppTests.waitFor("unfollowed", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("关注", follow.getText().toString());
		assertFalse(follows(myId, ownerId));
	}

	@Test
	public void postTopicWithPictures() throws Exception {
		String gid = circle(owner(), "发帖圈" + System.nanoTime(), 1);
		CircleDetailsActivity cd = openCircle(gid);
		// The circle starts with its one topic, so the new topic will make two.
		AppTests.waitFor("the topic", () -> ((ListView) cd.findViewById(R.id.listview)).getCount() == 1);
		AppTests.click(cd, R.id.rl_create_topic);
		// The create screen is started for a result, which is fed back at the end of the test.
		ShadowActivity.IntentForResult create = shadowOf(cd).getNextStartedActivityForResult();
		CreateTopicActivity ct = AppTests.open(CreateTopicActivity.class, create.intent);
		// There are seven slots while six pictures are allowed, so the seventh pick tests the
		// limit.
		int[] slots = { R.id.img_user_more_1, R.id.img_user_more_2, R.id.img_user_more_3, R.id.img_user_more_4,
				R.id.img_user_more_5, R.id.img_user_more_6, R.id.img_user_more_7 };
		TextView count = ct.findViewById(R.id.image_count);
		for (int i = 0; i < 6; i++) {
			pickPicture(ct, slots[i], 130);
			String n = String.valueOf(i + 1);
			// Each upload bumps the shown count, and waiting on it keeps one upload at a time.
			AppTests.waitFor("upload " + n, () -> count.getText().toString().equals(n));
		}
		// Copies the uploaded URLs before the deletion changes the list.
		List<String> uploaded = new ArrayList<>(ct.urls);
		pickPicture(ct, slots[6], 130);
		assertEquals("最多上传6张图片", ShadowToast.getTextOfLatestToast());
		// Delete the second picture.
		AppTests.click(ct, R.id.img_user_more_2);
		// Chooses delete in the popup that the tap on the second picture opened.
		popupView(R.id.view_popup_delete).performClick();
		assertEquals("5", count.getText().toString());
		// After the second picture is deleted, the five left fill slots 1 to 5, slot 6 shows
		// empty, and slot 7 stays hidden.
		for (int i = 0; i < 7; i++) {
			ImageView slot = ct.findViewById(slots[i]);
			assertEquals(i < 6, slot.isShown());
			assertEquals(i < 5, slot.getDrawable() != null && ((BitmapDrawable) slot.getDrawable()).getBitmap() != null);
		}
		AppTests.type(ct, R.id.works_content, "今天的水很清");
		AppTests.click(ct, R.id.righttv);
		// A title is still required, even with content filled in.
		assertEquals("请先填写帖子标题", ShadowToast.getTextOfLatestToast());
		String title = "新帖" + System.nanoTime();
		AppTests.type(ct, R.id.input_name, title);
		AppTests.click(ct, R.id.righttv);
		AppTests.waitFor("posted", ct::isFinishing);
		LocalServer.Topic t = S.topics.get(S.topics.size() - 1);
		assertEquals(title, t.title);
		assertEquals(gid, t.circleId);
		assertTrue(t.content.startsWith("今天的水很清"));
		for (int i = 0; i < 6; i++) {
			// The content embeds every kept upload, which is all but index 1, the deleted one.
			assertEquals(uploaded.get(i), i != 1, t.content.contains(uploaded.get(i)));
		}
		// Back in the circle the new topic comes first.
		shadowOf(cd).receiveResult(create.intent, shadowOf(ct).getResultCode(), shadowOf(ct).getResultIntent());
		// Feeding the create screen's result back makes the circle reload with the new topic
		// first.
		AppTests.waitFor("the new topic", () -> ((ListView) cd.findViewById(R.id.listview)).getCount() == 2);
		assertEquals(title, title(cd.findViewById(R.id.listview), 0));
	}

	@Test
	public void readAndShareTopic() throws Exception {
		String owner = owner();
		String gid = circle(owner, "分享圈" + System.nanoTime(), 0);
		// The share image comes from the lazy img's data-original attribute in the topic content.
		String img = S.base() + "/static/img/share.png";
		String id = new org.json.JSONObject(api("/topic/create", "token", owner, "gid", gid, "title", "分享的帖子",
				"content", "好水<img class='lazy' data-original='" + img + "'/>")).getString("data");
		CircleDetailsActivity cd = openCircle(gid);
		ListView list = cd.findViewById(R.id.listview);
		AppTests.waitFor("the topic", () -> list.getCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TopicDetailsActivity td = AppTests.open(TopicDetailsActivity.class, shadowOf(cd).getNextStartedActivity());
		String url = Constants.THEME_INFO + id + ".html";
		String loaded = shadowOf((android.webkit.WebView) td.findViewById(R.id.webview)).getLastLoadedUrl();
		// The web view loads the topic page with the user's token added as a query.
		assertEquals(url + "?token=" + DataManager.getInstance().getToken(), loaded);
		// Fetching the same URL from the server shows that the page carries the topic's title.
		String page = new String(new URL(loaded).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("<title>分享的帖子</title>"));
		assertEquals("帖子", ((TextView) td.findViewById(R.id.titletv)).getText().toString());
		// Neither WeChat nor QQ installed.
		share(td, R.id.shared_weixin);
		// With no client packages installed, each share ends in a toast and no platform is
		// touched.
		assertEquals("您并未安装微信客户端", ShadowToast.getTextOfLatestToast());
		share(td, R.id.shared_qq);
		assertEquals("您并未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		assertNull(Platform.lastPlatformName);
		// Installing both packages in the shadow package manager lets the shares reach Platform.
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		share(td, R.id.shared_weixin);
		assertShared("Wechat", img);
		assertEquals("分享的帖子", Platform.lastShareParams.text);
		assertEquals(url, Platform.lastShareParams.url);
		share(td, R.id.shared_pengyou);
		assertShared("WechatMoments", img);
		assertEquals("分享的帖子", Platform.lastShareParams.title);
		assertEquals(url, Platform.lastShareParams.url);
		share(td, R.id.shared_qq);
		assertShared("QQ", img);
		assertEquals(url, Platform.lastShareParams.titleUrl);
		share(td, R.id.shared_xinlang);
		assertShared("SinaWeibo", img);
		// The last target's text joins title and URL with no separator.
		assertEquals("分享的帖子" + url, Platform.lastShareParams.text);
	}

	@Test
	public void topicPageStartedWhileAwayShowsItsDialogOnlyOnReturn() {
		String url = Constants.THEME_INFO + "1.html";
		// Built directly so that the web client's callbacks can be called by hand at chosen
		// lifecycle points.
		ActivityController<TopicDetailsActivity> c = Robolectric.buildActivity(TopicDetailsActivity.class,
				new Intent().putExtra("id", 1).putExtra("url", url)).setup();
		android.webkit.WebView web = c.get().findViewById(R.id.webview);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		client.onPageFinished(web, url);
		// The user leaves; the page opens another one meanwhile.
		c.pause().stop();
		client.onPageStarted(web, url + "#more", null);
		// A page starting while the screen is stopped must not show the dialog then.
		assertFalse("the dialog shows on a stopped screen", loading.isShowing());
		c.restart().resume();
		// Resuming shows the loading dialog that was held back.
		assertTrue(loading.isShowing());
		client.onPageFinished(web, url + "#more");
		assertFalse(loading.isShowing());
		// Destroy ends the controller's lifecycle before the test returns.
		c.pause().stop().destroy();
	}

	@Test
	public void firstBackShowsTheExitHint() {
		WaterFriendsActivity wf = AppTests.open(WaterFriendsActivity.class, new Intent());
		// A single back press only shows the exit hint and keeps the screen.
		wf.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(wf.getString(R.string.press_back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(wf.isFinishing());
	}

	// ---- helpers -----------------------------------------------------------------------------

	private static CircleDetailsActivity openCircle(String gid) {
		return AppTests.open(CircleDetailsActivity.class, new Intent().putExtra("sid", gid));
	}

	private static String title(ListView list, int i) {
		// Reads the title view of the visible child at index i, so i must be on screen.
		return ((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString();
	}

	/** The server's 64 px picture is shown (cut to a circle for icons), not the failure placeholder. */
	private static boolean loaded(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() == 64 : d != null;
	}

	private static boolean follows(String from, String to) {
		return S.follows.stream().anyMatch(f -> f.fromId.equals(from) && f.toId.equals(to));
	}

	/** Taps the follow label, then a button of the confirmation, and hands its result back. */
	private static void confirmUnfollow(CircleDetailsActivity cd, int button) {
		// On a followed circle, tapping the label asks for confirmation through
		// CancelFollowActivity, started for a result.
		AppTests.click(cd, R.id.tv_attention);
		ShadowActivity.IntentForResult asked = shadowOf(cd).getNextStartedActivityForResult();
		CancelFollowActivity confirm = AppTests.open(CancelFollowActivity.class, asked.intent);
		AppTests.click(confirm, button);
		assertTrue(confirm.isFinishing());
		// Only the result code is handed back, without any data.
		shadowOf(cd).receiveResult(asked.intent, shadowOf(confirm).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void share(TopicDetailsActivity td, int button) {
		// The right title button opens the share dialog that holds the target buttons.
		AppTests.click(td, R.id.rightbtn);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertShared(String platform, String image) {
		assertEquals(platform, Platform.lastPlatformName);
		assertEquals(image, Platform.lastShareParams.imageUrl);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// Cleared so the next share must set them afresh.
		Platform.lastPlatformName = null;
		ShadowToast.reset();
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Registers a package in the shadow package manager so the app finds it installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Chooses a picture as the user does: the slot, the album button, the gallery's answer, then
	 * the crop's answer with a real small picture written where the crop was asked to put it.
	 */
	private static void pickPicture(Activity a, int slot, int size) throws Exception {
		AppTests.click(a, slot);
		popupView(R.id.view_popup_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(0, pick.requestCode);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(3, crop.requestCode);
		// The crop's output width must match the expected size, 128 for circle pictures and 130
		// for topic ones.
		assertEquals(size, crop.intent.getIntExtra("outputX", 0));
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// Writes a black JPEG of that size to the crop's output path, the file the activity then
		// reads.
		ImageIO.write(image, "jpg", new File(out.getPath()));
		// The result carries no data, because the picture is passed through the output file.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A view in the popup window on top. */
	private static View popupView(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// Searches from the topmost window down, so the newest popup wins.
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no popup shows " + id);
	}

	private static String name(String gid) {
		return S.circles.stream().filter(c -> c.id.equals(gid)).findFirst().get().name;
	}

	/** Another user's token, logged in over HTTP as LoginActivity does. */
	private static String owner() throws Exception {
		String id = AppTests.newAccount("secret1");
		HttpURLConnection c = post("/sso/login", "{\"loginId\":\"" + id + "\",\"password\":\"secret1\","
				+ "\"accType\":\"0\",\"loginType\":\"2\",\"sequenceId\":\"t\"}");
		c.getInputStream().readAllBytes();
		// The login reply's accessToken header is the owner's token.
		return c.getHeaderField("accessToken");
	}

	/** A form POST to the content service as the app sends it; answers the reply text. */
	private static String api(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		// Pairs are joined as key=value with &, and values are URL-encoded, so ("token","a b")
		// gives token=a+b; an odd count of arguments throws.
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		String reply = new String(post("/api" + path, b.toString()).getInputStream().readAllBytes(),
				StandardCharsets.UTF_8);
		// Fails, showing the reply, unless it carries the quoted code 200.
		assertTrue(reply, reply.contains("\"200\""));
		return reply;
	}

	private static HttpURLConnection post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(S.base() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// A body starting with { is sent as JSON; anything else is sent as a form.
		c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8"
				: "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	/** Creates a circle owned by the token's user with n topics through the API; answers its id. */
	private static String circle(String token, String name, int n) throws Exception {
		// The background URL carries the name's hash, so circles get different backgrounds.
		api("/group/create", "token", token, "name", name, "background", S.base() + "/static/img/bg_" + name.hashCode() + ".png",
				"icon", S.base() + "/static/img/icon.png", "signature", "水友");
		// The circle is found by name, so names must be unique across the shared server.
		String gid = S.circles.stream().filter(c -> c.name.equals(name)).findFirst().get().id;
		// Topics are titled name帖1 to name帖n in creation order, so the newest is n.
		for (int i = 1; i <= n; i++) {
			api("/topic/create", "token", token, "gid", gid, "title", name + "帖" + i, "content", "内容" + i);
		}
		return gid;
	}

	/** Pulls the view down (reload) or, scrolled to its end, up (more), as a finger does. */
	private static void pull(PullToRefreshBase<?> ptr, boolean down) {
		View inner = ptr.getRefreshableView();
		// Reaching the end is needed for a pull up to load more.
		if (inner instanceof ListView) {
			((ListView) inner).setSelection(down ? 0 : ((ListView) inner).getCount() - 1);
		} else {
			// 1 << 20 is 1048576 px, past the end of any content.
			inner.scrollTo(0, down ? 0 : 1 << 20);
		}
		// Gives the scroll 50 ms of looper time to settle before the gesture.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		long t = SystemClock.uptimeMillis();
		// Fifteen moves of 40 px drag the finger 600 px in the pull's direction.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = down ? 40 : -40;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 15; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 15 * dy, 0));
		// Fails at once if the gesture did not trigger a refresh, rather than timing out in a
		// later wait.
		assertTrue("pull started a refresh", ptr.isRefreshing());
	}
}
