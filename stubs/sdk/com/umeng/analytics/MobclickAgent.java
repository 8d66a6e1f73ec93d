/*
 * Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent). No-ops; the app's own analytics
 * go through com.galdarix.uhome.uAnalytics.MobEvent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
