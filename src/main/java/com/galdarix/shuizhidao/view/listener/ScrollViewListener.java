/*
 * Callback whose single method receives four int scroll values on each change.
 */
package com.galdarix.shuizhidao.view.listener;

public interface ScrollViewListener {
	void onScrollChanged(int l, int t, int oldl, int oldt);
}
