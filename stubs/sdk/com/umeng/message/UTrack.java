/*
 * Stand-in for Umeng push's click tracking (com.umeng.message.UTrack). No-op.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {

	public static UTrack getInstance(Context context) {
		return new UTrack();
	}

	public void trackMsgClick(UMessage msg) {
	}
}
