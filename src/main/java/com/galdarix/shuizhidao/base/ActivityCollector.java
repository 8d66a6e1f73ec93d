package com.galdarix.shuizhidao.base;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The open screens. They are kept in MyApplication.activityList, which BaseActivity already fills,
 * so adding and removing here change nothing.
 */
public class ActivityCollector {

	public static void addActivity(Activity activity) {
	}

	public static void removeActivity(Activity activity) {
	}

	/** Finishes every open screen. */
	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(MyApplication.activityList)) {
			activity.finish();
		}
	}
}
