package com.galdarix.shuizhidao;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabHost tells the listener about every switch, even to the tab already shown;
 * the tab host's listener switches again from inside and would never stop. A real TabHost
 * ignores a switch to the current tab or to an unknown tag.
 */
@Implements(TabHost.class)
public class TabSwitch extends ShadowTabHost {
	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		if (index != getCurrentTab()) {
			super.setCurrentTab(index);
		}
	}

	@Implementation
	@Override
	protected void setCurrentTabByTag(String tag) {
		if (getSpecByTag(tag) != null && !tag.equals(getCurrentTabTag())) {
			super.setCurrentTabByTag(tag);
		}
	}
}
