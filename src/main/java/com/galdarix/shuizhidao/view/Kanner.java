/*
 * Shows a swipeable row of banner images with a row of dots under them, and moves to the next
 * banner on a timer. setImagesUrl rebuilds the image list, the dots and the pager adapter, then
 * starts the timer. The pager's page listener keeps the highlighted dot in step with the page.
 * autoPlay reposts itself through the shared handler, and every rebuild, touch and detach removes
 * it first, so at most one turn is pending.
 */
package com.galdarix.shuizhidao.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdarix.shuizhidao.activity.TopicDetailsActivity;
import com.galdarix.shuizhidao.base.MyApplication;
import com.galdarix.shuizhidao.vo.CarouselVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: one image per banner, a dot per banner, swipe, and auto-advance every
 * DELAY ms with more than one banner. A tap opens the banner's link as an activity page.
 */
public class Kanner extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns, and before the first turn after a rebuild or
	 * after a touch ends.
	 */
	private static final int DELAY = 4000;

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	/**
	 * One view per banner, in list order; the adapter hands these same views to the pager, so
	 * index i is page i.
	 */
	private List<ImageView> imageViews = new ArrayList<>();
	private Handler handler = new Handler();
	private float downX, downY;

	private Runnable autoPlay = new Runnable() {
		@Override
		public void run() {
			// Advances one page and wraps: with three banners, page 2 goes to (2 + 1) % 3 = 0. It
			// is only posted with at least two banners, so the modulo never divides by zero.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			handler.postDelayed(this, DELAY);
		}
	};

	public Kanner(Context context) {
		super(context);
		init();
	}

	public Kanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Kanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		viewPager = new ViewPager(getContext());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotLayout = new LinearLayout(getContext());
		dotLayout.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		lp.bottomMargin = dp(8);
		addView(dotLayout, lp);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the white dot on the shown page, whether a swipe or autoPlay changed it.
				selectDot(position);
			}
		});
	}

	/**
	 * Replaces all banners and restarts auto-play. A null or empty list shows nothing.
	 */
	public void setImagesUrl(List<CarouselVO> list) {
		// Cancels the pending turn first, so it cannot run against the list while the list is
		// rebuilt.
		stopPlay();
		imageViews.clear();
		dotLayout.removeAllViews();
		if (list != null) {
			for (final CarouselVO item : list) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				MyApplication.mImageLoader.displayImage(item.getCarousel_url(), iv, MyApplication.options);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Banners without a link only show their image.
						if (TextUtils.isEmpty(item.getUrl())) {
							return;
						}
						Intent intent = new Intent(getContext(), TopicDetailsActivity.class);
						intent.putExtra("id", 3);
						intent.putExtra("url", item.getUrl());
						intent.putExtra("body", item.getTitle());
						intent.putExtra("imageUrl", item.getCarousel_url());
						getContext().startActivity(intent);
					}
				});
				imageViews.add(iv);
				// A single banner gets no dot, so selectDot then finds no children and does
				// nothing.
				if (list.size() > 1) {
					View dot = new View(getContext());
					LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp(7), dp(7));
					dotLp.leftMargin = dotLp.rightMargin = dp(3);
					dotLayout.addView(dot, dotLp);
				}
			}
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The stored view is added as it is; destroyItem takes it out of the container
				// again when the page leaves, so the same view can be added later.
				container.addView(imageViews.get(position));
				return imageViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		selectDot(0);
		startPlay();
	}

	private void selectDot(int position) {
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			// Builds a fresh oval for each dot: opaque white for the current page,
			// half-transparent white for the rest.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
			dotLayout.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	private void startPlay() {
		// Removing before posting keeps a single pending turn even when this runs twice in a row.
		handler.removeCallbacks(autoPlay);
		if (imageViews.size() > 1) {
			handler.postDelayed(autoPlay, DELAY);
		}
	}

	private void stopPlay() {
		handler.removeCallbacks(autoPlay);
	}

	/**
	 * Pauses auto-play while touched and keeps horizontal drags from the enclosing scroller.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// Holding a finger on the banner stops the timer; ACTION_UP or ACTION_CANCEL
				// restarts the full DELAY.
				stopPlay();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that moves further across than down, e.g. 40 px across and 10 px down,
				// asks the parent to stop intercepting, so the pager keeps the gesture.
				if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY) && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startPlay();
				break;
		}
		// The event still goes on to the pager and images, so swipes and taps work.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending turn so the handler keeps no post for a view that is off screen.
		stopPlay();
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Converts dp to pixels with the screen density; the cast truncates, e.g. 7 dp at density
		// 1.5 gives 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
