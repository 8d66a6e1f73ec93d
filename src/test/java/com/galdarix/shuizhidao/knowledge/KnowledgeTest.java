package com.galdarix.shuizhidao.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.activity.knowledge.MainKnowledgeLibraryActivity;
import com.galdarix.shuizhidao.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** 知识库: one tab per category, paged article lists, the banner/list scroll hand-off, articles. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/** A finger on the screen puts the window in touch mode, as on a phone. */
	@Before
	public void setUp() {
		AppTests.SERVER.port();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** A finger moving from y1 to y2 (window pixels) down the middle of the window. */
	private static void drag(Activity a, float y1, float y2) {
		View root = a.getWindow().getDecorView();
		float x = root.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
		for (int i = 1; i <= 20; i++) {
			AppTests.idle(16);
			root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
					y1 + (y2 - y1) * i / 20, 0));
		}
		AppTests.idle(300);
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
		AppTests.idle(1000);
	}

	/** The list of the tab the pager shows now. */
	private static PullToRefreshListView page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth() && pager.getWidth() > 0) {
				return (PullToRefreshListView) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	/** Waits until the view shows all the texts; time moves only to a frame due within 16 ms. */
	private static void shows(View v, String... wanted) {
		AppTests.until(Arrays.toString(wanted), () -> AppTests.texts(v).containsAll(Arrays.asList(wanted)));
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void tabsPagesHandOffAndArticles() throws Exception {
		MainKnowledgeLibraryActivity a = AppTests.open(MainKnowledgeLibraryActivity.class, new Intent());
		View tabs = a.findViewById(R.id.id_indicator);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		ScrollView outer = (ScrollView) a.findViewById(R.id.scroll);
		shows(tabs, "水质常识", "净水知识", "健康饮水");
		PullToRefreshListView first = page(pager);
		shows(first, "什么是TDS", "水的硬度从哪里来");
		assertEquals(10, first.getRefreshableView().getCount());

		// Dragging up first hides the banner, then scrolls the list to its end.
		AppTests.idle(1000);
		int banner = a.findViewById(R.id.advertlv).getHeight();
		drag(a, 450, 50);
		assertEquals(banner, outer.getScrollY());
		ListView rows = first.getRefreshableView();
		for (int i = 0; i < 5 && rows.getLastVisiblePosition() < 9; i++) {
			drag(a, 450, 150);
		}
		// Pulling up at the end appends the next page; past the last page there is no more.
		drag(a, 450, 150);
		AppTests.waitFor("page 2", () -> rows.getCount() == 12);
		for (int i = 0; i < 3 && rows.getLastVisiblePosition() < 11; i++) {
			drag(a, 450, 150);
		}
		shows(first, "雨季水质会变差吗");
		drag(a, 450, 150);
		AppTests.waitFor("no more", () -> "没有了".equals(ShadowToast.getTextOfLatestToast()));

		// Another tab shows its own list; dragging down there brings the banner back at once.
		((ViewGroup) tabs).getChildAt(1).performClick();
		AppTests.idle(1000);
		assertEquals(1, pager.getCurrentItem());
		PullToRefreshListView second = page(pager);
		shows(second, "反渗透净水器的原理", "滤芯多久换一次", "超滤和反渗透怎么选");
		drag(a, 150, 450);
		assertEquals(0, outer.getScrollY());

		shadowOf(second.getRefreshableView()).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		TopicDetailsActivity article = AppTests.open(TopicDetailsActivity.class, next);
		assertEquals("知识库", ((TextView) article.findViewById(R.id.titletv)).getText().toString());
		assertTrue(article.findViewById(R.id.rightbtn).isShown());
		String url = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Constants.HTTP + "/page/knowledge/202.html?token="));
	}
}
