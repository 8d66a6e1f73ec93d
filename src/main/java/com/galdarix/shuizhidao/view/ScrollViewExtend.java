/*
 * Extends the pull-to-refresh library's ScrollView without changing it; both constructors only
 * pass the context and layout attributes on.
 */
package com.galdarix.shuizhidao.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Pull-to-refresh ScrollView of the circle details screen.
 */
public class ScrollViewExtend extends PullToRefreshScrollView {

	public ScrollViewExtend(Context context) {
		super(context);
	}

	public ScrollViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
