/*
 * Stand-in for Umeng push's message handler (com.umeng.message.UmengMessageHandler). The stand-in
 * push never delivers, so nothing calls these.
 */
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return null;
	}
}
