/*
 * Splash screen that sets up analytics and, after one second, clears the stored token. It then
 * routes to login on the first launch or to the main tab host after that. onCreate turns on
 * analytics auto-location only when a GPS or network location provider is enabled, turns on
 * exception capture, and records an app start event. The first-launch flag is stored in the
 * "first" preferences file.
 */
package com.galdarix.shuizhidao.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.activity.login.LoginActivity;
import com.galdarix.shuizhidao.base.BaseActivity;
import com.galdarix.shuizhidao.util.DataManager;
import com.galdarix.uhome.uAnalytics.MobEvent;

public class LogoActivity extends BaseActivity {

	private static final int REQUEST_CODE_WRITE_SETTINGS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		if (isOPen(this)) {

			/**
			 * 设置自动获取地址位置 false 为禁用 true为启用
			 */
			MobEvent.setAutoLocation(this, true);
		}

		/**
		 * 保存异常错误信息
		 */
		MobEvent.setExceptionCatchEnabled(this, true);

		/**
		 * 数据统计
		 */
		MobEvent.onEvent(this, "e_app_start");
	}

	@Override
	protected void initView() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// The token is emptied on every start, before either destination opens.
				DataManager.getInstance().setToken("");
				// 判断是否第一次启动
				SharedPreferences sp = LogoActivity.this
						.getSharedPreferences("first",
								Context.MODE_PRIVATE);
				boolean is_first = sp.getBoolean("is_first", true);
				// A missing flag reads as true, so a fresh install goes to login once. The flag is
				// written as false before leaving, with commit saving it synchronously.
				if (is_first) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("is_first", false);
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(LogoActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(LogoActivity.this, TableHostActivity.class);
					startActivity(intent);
				}
				// Finishing removes the splash from the back stack, so pressing back on the next
				// screen does not return here.
				LogoActivity.this.finish();
			}
		}, 1000L);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

	/**
	 * 判断当前手机是否开启了定位（GPS或网络定位）
	 */
	public static final boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// WLAN或移动网络定位
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// Returns true if either provider is enabled and false only when both are off.
		if (gps || network) {
			return true;
		}

		return false;
	}

	@TargetApi(23)
	private boolean CheckPermission() {
		// canWrite needs API 23. Without the permission, this opens the system page for granting
		// it to this package and returns false, leaving the choice to the user.
		if (!Settings.System.canWrite(this)) {
			Uri selfPackageUri = Uri.parse("package:"+this.getPackageName());
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri);
			startActivity(intent);
			return false;
		}
		return true;
	}

}
