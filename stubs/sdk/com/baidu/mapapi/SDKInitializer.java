/*
 * Stand-in for Baidu map SDK initialisation (com.baidu.mapapi.SDKInitializer). No-op.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
