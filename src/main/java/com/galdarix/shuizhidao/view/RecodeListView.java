package com.galdarix.shuizhidao.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The water-quality screen's name for a full-height list; it behaves as XListView.
 */
public class RecodeListView extends XListView {

	public RecodeListView(Context context) {
		super(context);
	}

	public RecodeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
