/*
 * Robolectric tests of the 我 tab's paged lists, run against the local server after a sign-in. Each
 * test seeds records through MeTabTest's helpers, opens UserActivity, and clicks a row to reach a
 * list activity. It then waits for the first page, pulls up to append the next one, and expects
 * the 没有了 toast once nothing is left. Finally it taps rows and checks the intents they start.
 * MeTabTest supplies the shared server, calls, row texts, toast and next-intent helpers, and
 * AppTests.settle runs after each test.
 */
package com.galdarix.shuizhidao.mine;

import static com.galdarix.shuizhidao.mine.MeTabTest.SERVER;
import static com.galdarix.shuizhidao.mine.MeTabTest.call;
import static com.galdarix.shuizhidao.mine.MeTabTest.next;
import static com.galdarix.shuizhidao.mine.MeTabTest.rows;
import static com.galdarix.shuizhidao.mine.MeTabTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.ControlActivity;
import com.galdarix.shuizhidao.activity.FansActivity;
import com.galdarix.shuizhidao.activity.MyReleaseActivity;
import com.galdarix.shuizhidao.activity.PointsActivity;
import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.activity.UserActivity;
import com.galdarix.shuizhidao.util.Constants;
import com.galdarix.shuizhidao.util.DataManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 我 tab's paged lists: points, fans and follows, my topics and replies. */
@RunWith(RobolectricTestRunner.class)
public class MeListsTest {

	/**
	 * Every list screen tested here finds its pull-to-refresh list under R.id.listview, so one
	 * lookup serves points, fans, follows and my topics.
	 */
	private static PullToRefreshListView pull(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.listview);
	}

	/** Scrolls to the end and drags the list up until it loads more, as a finger does. */
	private static void pullUp(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// Selecting the last row puts the list at its end; without this the upward drag only
		// scrolls rows and no load is triggered.
		rows.setSelection(rows.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The finger starts 20 px above the bottom and moves 20 px per step over 20 moves. That
		// makes 400 px up in 200 ms of event time, then lifts at 300 ms.
		float x = list.getWidth() / 2f, y = list.getHeight() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 400, 0));
		// Idling runs the work the gesture posted, so the load-more request has started when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(ListView list, int position) {
		// A fresh row view is built from the adapter and its position is passed as both position
		// and id, so a listener sees the same number either way.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Clicks the row on the tab, checks that the next started intent names cls, and opens that
	 * activity from the intent.
	 */
	private static Activity from(UserActivity tab, int row, Class<? extends Activity> cls) {
		AppTests.click(tab, row);
		Intent intent = next(tab);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return AppTests.open(cls, intent);
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void pointsRecordsPagedAndTheShops() throws Exception {
		LocalServer.User u = MeTabTest.signIn();
		String token = DataManager.getInstance().getToken();
		// Waits until the user's score passes 20, so the daily sign-in record exists before the
		// list is read.
		AppTests.waitFor("the daily sign-in", () -> SERVER.score(u.id) > 20);
		String topic = MeTabTest.topics(token, "净水器噪音大吗").get(0);
		// Eight like calls on one topic add eight records. The newest is 取消点赞 at -1 in row 5, and
		// the like before it is 点赞帖子 in row 6.
		for (int i = 0; i < 8; i++) {
			call("/page/topic/" + topic + "/like", token);
		}
		UserActivity tab = AppTests.open(UserActivity.class, new Intent());
		Activity points = from(tab, R.id.ll_points, PointsActivity.class);
		ListView list = pull(points).getRefreshableView();
		// Five rows sit above the records, followed by a page of 10 records. Those are the 8 like
		// records in rows 5–12, then 发表帖子 in row 13 and 创建圈子 in row 14.
		AppTests.waitFor("page 1", () -> list.getCount() == 5 + 10);
		List<List<String>> shown = rows(list);
		assertEquals("取消点赞", shown.get(5).get(0));
		assertEquals("-1", shown.get(5).get(2));
		assertEquals("点赞帖子", shown.get(6).get(0));
		assertEquals("发表帖子", shown.get(13).get(0));
		assertEquals("创建圈子", shown.get(14).get(0));
		pullUp(pull(points));
		// The second page holds the two oldest records, 签到1天 and 新人注册, making 12 records and 17
		// rows.
		AppTests.waitFor("page 2", () -> list.getCount() == 5 + 12);
		assertEquals(List.of("签到1天", "+1"), List.of(rows(list).get(15).get(0), rows(list).get(15).get(2)));
		assertEquals(List.of("新人注册", "+20"), List.of(rows(list).get(16).get(0), rows(list).get(16).get(2)));
		pullUp(pull(points));
		AppTests.waitFor("the end", () -> "没有了".equals(toast()));
		// The pull past the last page adds no rows; the count stays at 17.
		assertEquals(17, list.getCount());

		// Rows 1 to 3 are the fixed entries above the records. They open ControlActivity, the
		// Haier shop with id 8, and the DIY shop with the user's id and both tokens in the query.
		tap(list, 1);
		assertEquals(ControlActivity.class.getName(), next(points).getComponent().getClassName());
		tap(list, 2);
		Intent haier = next(points);
		assertEquals(8, haier.getIntExtra("id", 0));
		assertEquals(Constants.HAIER_SHOP, haier.getStringExtra("url"));
		tap(list, 3);
		Intent diy = next(points);
		String url = diy.getStringExtra("url");
		assertTrue(url, url.startsWith(Constants.DIY_SHOP) && url.contains("&userId=" + u.id + "&")
				&& url.contains("&token=" + token + "&") && url.contains("&sdToken=" + DataManager.getInstance().getSdToken()));
		TopicDetailsActivity shop = AppTests.open(TopicDetailsActivity.class, diy);
		assertEquals("DIY定制商城", MeTabTest.text(shop, R.id.titletv));
		// The page behind the DIY shop URL shows the user's current score.
		assertTrue(MeTabTest.get(url).contains("你有 " + SERVER.score(u.id) + " 积分"));
	}

	@Test
	public void fansAndFollowsPagedAndOpenAUser() throws Exception {
		LocalServer.User u = MeTabTest.signIn();
		String token = DataManager.getInstance().getToken();
		List<String> fans = new ArrayList<>();
		String last = null;
		// Each of the 11 fans follows the user. Names go to the front of the list, so the expected
		// order is newest first. last keeps only the first fan's id, and that fan ends up in row
		// 10.
		for (int i = 0; i < 11; i++) {
			String[] fan = MeTabTest.person();
			call("/api/follow", fan[1], "follow_user_id", u.id);
			fans.add(0, "水友" + fan[0]);
			last = last == null ? fan[0] : last;
		}
		// star gets an avatar and nameless an empty nickname. The user then follows nameless, star
		// and other in that order, so the list shows other, star, nameless.
		String[] star = MeTabTest.person(), other = MeTabTest.person(), nameless = MeTabTest.person();
		call("/api/user/info", star[1], "avatar", SERVER.base() + "/static/img/face.png");
		call("/api/user/info", nameless[1], "nickname", "");
		call("/api/follow", token, "follow_user_id", nameless[0]);
		call("/api/follow", token, "follow_user_id", star[0]);
		call("/api/follow", token, "follow_user_id", other[0]);

		UserActivity tab = AppTests.open(UserActivity.class, new Intent());
		Activity page = from(tab, R.id.ll_fans, FansActivity.class);
		assertEquals("粉丝", MeTabTest.text(page, R.id.titletv));
		ListView list = pull(page).getRefreshableView();
		// Ten fans fill page 1, and the eleventh arrives with the pull on page 2.
		AppTests.waitFor("page 1", () -> list.getCount() == 10);
		pullUp(pull(page));
		AppTests.waitFor("page 2", () -> list.getCount() == 11);
		List<String> names = new ArrayList<>();
		rows(list).forEach(r -> names.add(r.get(0)));
		assertEquals(fans, names);
		pullUp(pull(page));
		AppTests.waitFor("the end", () -> "没有了".equals(toast()));
		tap(list, 10);
		Intent user = next(page);
		// Tapping the oldest fan starts the user page with id 100 and a URL built from that fan's
		// id and the token.
		assertEquals(100, user.getIntExtra("id", 0));
		assertEquals(Constants.OTHER_INFO + last + ".html?token=" + token, user.getStringExtra("url"));

		Activity follows = from(tab, R.id.ll_attentions, FansActivity.class);
		assertEquals("关注", MeTabTest.text(follows, R.id.titletv));
		ListView followed = pull(follows).getRefreshableView();
		AppTests.waitFor("the follows", () -> followed.getCount() == 3);
		assertEquals("水友" + other[0], rows(followed).get(0).get(0));
		assertEquals("水友" + star[0], rows(followed).get(1).get(0));
		// Star's row, scrolled away and bound again to the user with no nickname or avatar, shows neither.
		View row = followed.getAdapter().getView(1, null, followed);
		followed.getAdapter().getView(2, row, followed);
		assertEquals(rows(followed).get(2), AppTests.texts(row));
		assertNull(((NetworkImageView) row.findViewById(R.id.comment_img)).getImageURL());
	}

	@Test
	public void myTopicsAndRepliesPagedAndATopicOpens() throws Exception {
		MeTabTest.signIn();
		String token = DataManager.getInstance().getToken();
		String[] asked = new String[11];
		List<String> titles = new ArrayList<>();
		// The titles run from 第1个问题 to 第11个问题 and are stored in reverse, matching the list's
		// newest-first order.
		for (int i = 0; i < asked.length; i++) {
			asked[i] = "第" + (i + 1) + "个问题";
			titles.add(0, asked[i]);
		}
		List<String> ids = MeTabTest.topics(token, asked);
		call("/page/topic/" + ids.get(0) + "/reply", token, "content", "同意楼主 & 顶");
		call("/page/topic/" + ids.get(3) + "/reply", token, "content", "我家也是这样");

		UserActivity tab = AppTests.open(UserActivity.class, new Intent());
		Activity mine = from(tab, R.id.lv_myrelease, MyReleaseActivity.class);
		ListView list = pull(mine).getRefreshableView();
		AppTests.waitFor("page 1", () -> list.getCount() == 10);
		pullUp(pull(mine));
		AppTests.waitFor("page 2", () -> list.getCount() == 11);
		List<String> shown = new ArrayList<>();
		rows(list).forEach(r -> shown.add(r.get(0)));
		assertEquals(titles, shown);
		// Row 0 is the newest topic, ids.get(10), opened with id 1 and its THEME_INFO URL.
		tap(list, 0);
		Intent topic = next(mine);
		assertEquals(1, topic.getIntExtra("id", 0));
		assertEquals(Constants.THEME_INFO + ids.get(10) + ".html", topic.getStringExtra("url"));

		// workbtn switches the same list to replies, newest first, so the reply to ids.get(3)
		// comes before the one to ids.get(0).
		AppTests.click(mine, R.id.workbtn);
		AppTests.waitFor("my replies", () -> list.getCount() == 2);
		assertEquals("我家也是这样", rows(list).get(0).get(0));
		assertEquals("同意楼主 & 顶", rows(list).get(1).get(0));
	}
}
