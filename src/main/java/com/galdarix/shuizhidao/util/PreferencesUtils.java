package com.galdarix.shuizhidao.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.shuizhidao.base.MyApplication;

/**
 * 登录状态 (the "login_setting" file: saved account, password and auto-login flags).
 */
public class PreferencesUtils {

	private static PreferencesUtils instance;

	public static synchronized PreferencesUtils getInstance() {
		if (instance == null) {
			instance = new PreferencesUtils();
		}
		return instance;
	}

	/** Forgets the saved login, so the next start does not log in by itself. */
	public void clear() {
		SharedPreferences sp = MyApplication.instance().getSharedPreferences("login_setting",
				Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
}
