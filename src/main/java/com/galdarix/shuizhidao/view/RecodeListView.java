package com.galdarix.shuizhidao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes the full height of its rows, for use inside a ScrollView. It adds no
 * header or footer, so item positions are the adapter's own.
 */
public class RecodeListView extends ListView {

	public RecodeListView(Context context) {
		super(context);
	}

	public RecodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecodeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
