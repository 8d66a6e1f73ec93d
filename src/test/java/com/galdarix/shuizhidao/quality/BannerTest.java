/*
 * Checks the banner on the 水质, 水友汇 and 知识库 screens by running the same check on each. check builds
 * the screen, waits for three banners and the server's 64-pixel image, swipes to page 1, lets the
 * auto-turn reach page 2, taps to open the banner's page and then sees the turn wrap back to page
 * 0. swipe feeds a complete touch gesture through the window, and shown finds the current page by
 * its layout position. The location property needed by 水质 is set for that screen only and cleared
 * afterwards.
 */
package com.galdarix.shuizhidao.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.shuizhidao.AppTests;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.activity.WaterFriendsActivity;
import com.galdarix.shuizhidao.activity.knowledge.MainKnowledgeLibraryActivity;
import com.galdarix.shuizhidao.activity.quality.MainWaterQualityActivity;
import com.galdarix.shuizhidao.util.Constants;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

/** The banner on 水质, 水友汇 and 知识库: the server's banners, swipe, auto-turn, tap. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/** A finger on the screen puts the window in touch mode, as on a phone. */
	@Before
	public void setUp() {
		AppTests.SERVER.port();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** A finger moving across the banner from x1 to x2 (fractions of its width), through the window. */
	private static void swipe(Activity a, View banner, float x1, float x2) {
		View root = a.getWindow().getDecorView();
		int[] at = new int[2];
		banner.getLocationInWindow(at);
		// Fractions of the banner width: at left 0 and 1000 px wide, 0.8 to 0.1 moves from x 800
		// to x 100.
		float from = at[0] + banner.getWidth() * x1, to = at[0] + banner.getWidth() * x2;
		float y = at[1] + banner.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Ten moves of a tenth each, with 10 ms of clock between them, make a drag rather than a
		// jump.
		for (int i = 1; i <= 10; i++) {
			AppTests.idle(10);
			root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					from + (to - from) * i / 10, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, y, 0));
		// A second of idle lets the pager settle on its new page.
		AppTests.idle(1000);
	}

	/** The page image of the banner's current item (Robolectric draws no frames, so no scroll). */
	private static ImageView shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page lies at currentItem times the pager width: in a 720 px pager, item 2 is the
			// child whose left is 1440. Child order need not follow item order, hence the search.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ImageView) pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	private void check(Class<? extends Activity> tab) throws Exception {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(tab, new Intent()).setup();
		Activity a = c.get();
		ViewGroup banner = (ViewGroup) a.findViewById(R.id.advertlv);
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		ViewGroup dots = (ViewGroup) banner.getChildAt(1);
		// One dot per banner, and a measured width, since shown() depends on it.
		AppTests.until("banners", () -> dots.getChildCount() == 3 && pager.getWidth() > 0);
		// The server's banner image (64 px), not the failure placeholder.
		AppTests.until("banner image", () -> shown(pager).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) shown(pager).getDrawable()).getBitmap().getWidth() == 64);
		assertEquals(0, pager.getCurrentItem());

		swipe(a, banner, 0.8f, 0.1f);
		assertEquals(1, pager.getCurrentItem());
		// Four seconds of idle turn the banner by one page.
		AppTests.idle(4000);
		assertEquals(2, pager.getCurrentItem());

		shown(pager).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The tapped banner passes its link to the page screen as the url extra.
		assertEquals(Constants.HTTP + "/page/shop", next.getStringExtra("url"));
		TopicDetailsActivity page = AppTests.open(TopicDetailsActivity.class, next);
		assertEquals("活动", ((TextView) page.findViewById(R.id.titletv)).getText().toString());
		assertTrue(page.findViewById(R.id.rightbtn).isShown());

		AppTests.idle(4000);
		// From the last of three pages the auto-turn wraps to the first.
		assertEquals(0, pager.getCurrentItem());
		// Each screen is torn down before the next one is checked.
		c.pause().stop().destroy();
	}

	@After
	public void settle() {
		AppTests.settle();
	}

	@Test
	public void bannersShowSwipeTurnAndOpen() throws Exception {
		// 水质 needs a located district with data, or it shows its no-content page instead.
		System.setProperty("stubs.location", "30.25,120.16,浙江省,杭州市,西湖区");
		// Gives the set location time to arrive before the screen opens.
		AppTests.idle(5000);
		try {
			check(MainWaterQualityActivity.class);
		} finally {
			// Cleared in finally, so the other two screens run without a location even if this
			// check fails.
			System.clearProperty("stubs.location");
		}
		check(WaterFriendsActivity.class);
		check(MainKnowledgeLibraryActivity.class);
	}
}
