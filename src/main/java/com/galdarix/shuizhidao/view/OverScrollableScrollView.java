package com.galdarix.shuizhidao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Outer scroller of a header above a scrolling list. Dragging up first scrolls this view until the
 * header is hidden, then leaves the drag to the list. Dragging down scrolls this view back only
 * while the controller says the list is at its top. Without a controller it is a plain ScrollView.
 */
public class OverScrollableScrollView extends ScrollView {

	public interface OverScrollController {
		/**
		 * True when the inner list is at its top, so a downward drag belongs to this view.
		 */
		boolean canScrollUp();
	}

	private OverScrollController mController;
	private float mDownY;
	private int mTouchSlop;

	public OverScrollableScrollView(Context context) {
		super(context);
		init();
	}

	public OverScrollableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OverScrollableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setController(OverScrollController controller) {
		mController = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mController == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				return super.onInterceptTouchEvent(ev);
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (Math.abs(dy) <= mTouchSlop) {
					return false;
				}
				if (dy < 0) {
					// Finger moves up: hide the header first.
					return getScrollY() < getMaxScrollY();
				}
				// Finger moves down: show the header again once the list is at its top.
				return mController.canScrollUp() && getScrollY() > 0;
			default:
				return super.onInterceptTouchEvent(ev);
		}
	}

	private int getMaxScrollY() {
		if (getChildCount() == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}
}
