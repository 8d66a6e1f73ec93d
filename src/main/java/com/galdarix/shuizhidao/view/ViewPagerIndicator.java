/*
 * Builds one equal-width TextView tab per title and draws an underline beneath them after the
 * children are drawn. setViewPager takes over the pager's page-change listener. On each scroll
 * frame it moves the underline and, when there are more tabs than fit, scrolls the strip. On each
 * selection it recolours the titles. All three callbacks are then passed on to the optional
 * PageChangeListener. mTabWidth and mTabVisibleCount come from setTabItemTitles, so titles are
 * expected before setViewPager; setting them afterwards puts the underline back on the first tab
 * and leaves every title unhighlighted until the pager selects a page.
 */
package com.galdarix.shuizhidao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Tab strip above a ViewPager: one equal-width title per page, an underline that follows the
 * pager, and the selected title highlighted. At most VISIBLE_COUNT titles fit on the screen; the
 * strip scrolls to keep the selected one in view.
 */
public class ViewPagerIndicator extends LinearLayout {

	/**
	 * Mirrors the pager's own callbacks, because setViewPager takes the pager's listener slot and
	 * passes each callback on here.
	 */
	public interface PageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private static final int VISIBLE_COUNT = 4;
	private static final int COLOR_NORMAL = 0xFF666666;
	private static final int COLOR_SELECTED = 0xFF1E88E5;

	private int mTabVisibleCount = VISIBLE_COUNT;
	/**
	 * Width in pixels of every tab and of the underline: screen width divided by mTabVisibleCount,
	 * e.g. 1080 / 4 = 270.
	 */
	private int mTabWidth;
	/**
	 * Left edge of the underline in the same content coordinates as the tabs, so it moves with the
	 * strip when the strip scrolls.
	 */
	private float mTranslationX;
	private int mLineHeight;
	private Paint mPaint;
	private ViewPager mViewPager;
	private PageChangeListener mListener;

	public ViewPagerIndicator(Context context) {
		super(context);
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		mLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(COLOR_SELECTED);
	}

	/**
	 * Replaces all tabs. The pager may be set later; a tab click then selects its page.
	 */
	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		scrollTo(0, 0);
		mTranslationX = 0;
		// Clamped to 1..4: two titles give two half-screen tabs, and an empty list still gives 1,
		// so the division below never divides by zero.
		mTabVisibleCount = Math.max(1, Math.min(VISIBLE_COUNT, titles.size()));
		mTabWidth = getResources().getDisplayMetrics().widthPixels / mTabVisibleCount;
		for (int i = 0; i < titles.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(mTabWidth, LayoutParams.MATCH_PARENT));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tv.setTextColor(COLOR_NORMAL);
			tv.setText(titles.get(i));
			final int page = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks that come before setViewPager do nothing.
					if (mViewPager != null) {
						mViewPager.setCurrentItem(page);
					}
				}
			});
			addView(tv);
		}
		invalidate();
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		mListener = listener;
	}

	public void setViewPager(ViewPager viewPager, int pos) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				scroll(position, positionOffset);
				if (mListener != null) {
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				highLightTextView(position);
				if (mListener != null) {
					mListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (mListener != null) {
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
		// The indicator is synced directly as well, so it matches pos even if the pager sends no
		// callback for this item.
		viewPager.setCurrentItem(pos);
		scroll(pos, 0);
		highLightTextView(pos);
	}

	/**
	 * Moves the underline to the page position and, with more tabs than fit, scrolls the strip so
	 * the selected tab stays second to last on screen.
	 */
	private void scroll(int position, float offset) {
		mTranslationX = mTabWidth * (position + offset);
		if (getChildCount() > mTabVisibleCount) {
			// Example with 270 px tabs, 4 visible and 8 tabs: position 5 gives x = (5 − 2) × 270 =
			// 810, which puts tab 5 at 1350 − 810 = 540 px, the third of four slots. x is clamped
			// to 0..1080 so the strip never scrolls past either end.
			int x = (int) ((position + offset - (mTabVisibleCount - 2)) * mTabWidth);
			scrollTo(Math.max(0, Math.min(x, (getChildCount() - mTabVisibleCount) * mTabWidth)), 0);
		}
		invalidate();
	}

	/**
	 * Casts every child to TextView, which holds because setTabItemTitles adds only TextViews; a
	 * pos outside the tabs leaves every title in the normal colour.
	 */
	private void highLightTextView(int pos) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == pos ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after super.dispatchDraw so the line lies on top of the tabs; skipped while there
		// are no tabs.
		if (getChildCount() > 0) {
			canvas.drawRect(mTranslationX, getHeight() - mLineHeight, mTranslationX + mTabWidth,
					getHeight(), mPaint);
		}
	}
}
