/*
 * Sets up process-wide services once at startup and exposes them through static fields. These
 * include a Volley request queue, a shared AsyncHttpClient with fixed headers, an image loader, a
 * location service, push message handling and crash reporting. BaseActivity adds each activity to
 * activityList on creation and removes it on destruction, so exit can finish every live activity
 * and then stop location updates. instance(), requestQueue, client and locationService stay null
 * until onCreate has run.
 */
package com.galdarix.shuizhidao.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.LocationClientOption;
import com.baidu.location.service.LocationService;
import com.baidu.location.service.WriteLog;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.galdarix.shuizhidao.R;
import com.galdarix.shuizhidao.util.LoginUtils;
import com.galdarix.shuizhidao.util.MyLocationListener;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pgyersdk.crash.PgyCrashManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyApplication extends Application {
	
	public static RequestQueue requestQueue = null;
	public static AsyncHttpClient client = null;
	private static MyApplication instance = null;
	/**
	 * LinkedList.remove drops only the first entry equal to the activity, so each addActivity
	 * needs a matching removeActivity.
	 */
	public static List<Activity> activityList = new LinkedList<Activity>();
	public static ImageLoader mImageLoader = ImageLoader.getInstance();
	public static LocationService locationService;
	public Vibrator mVibrator;
	private int i = 0;
	/**
	 * Shared display settings: an empty URI and a failed load both show the same placeholder,
	 * images are cached in memory and on disk, and decoding scales down by a whole-number sample
	 * size.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.nullworks)
		.showImageOnFail(R.mipmap.nullworks)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	private static SharedPreferences areaPreferences;
	private Gson gson = null;  
	private PushAgent mPushAgent;
	private int tag = 0;
	
	public static MyLocationListener mListener;
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		ShareSDK.initSDK(this);
		PgyCrashManager.register(this);
		// From this line on, instance() returns this object instead of null.
		instance = this;
		
		requestQueue = Volley.newRequestQueue(this);
		client = new AsyncHttpClient();
		// All of client's requests share one HttpContext. httpclient 4.5's proxy-auth step reads the
		// connection from it, which a parallel request may just have released; no proxy is used.
		((DefaultHttpClient) client.getHttpClient()).removeRequestInterceptorByClass(RequestProxyAuthentication.class);
		// Every request sent through client carries these three headers.
		client.addHeader("appId", "YOUR_APP_ID");
		client.addHeader("appKey", "YOUR_APP_KEY");
		client.addHeader("appVersion", LoginUtils.getAppVersion(this));

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);

		// The service must exist before initLocation writes its options, and the listener is
		// registered before start is called.
		locationService = new LocationService(getApplicationContext());
		initLocation();
		mListener = new MyLocationListener();
		locationService.registerListener(mListener);
		locationService.start();
		mVibrator =(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		WriteLog.getInstance().init();

		SDKInitializer.initialize(getApplicationContext());
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			/**
			 * 自定义消息的回调方法
			 * */
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Posting to a handler on the main looper makes the click tracking run on the main
				// thread, whichever thread delivers the callback.
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// 对自定义消息的处理方式，点击或者忽略
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				return super.getNotification(context, msg);
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
		initImageLoader(getApplicationContext());
	}
	
	/**
	 * Configures the global ImageLoader. Cached images are resized to at most 800 by 800 pixels
	 * for memory and disk, and only one size of an image is kept in memory. Disk files are named
	 * by an MD5 hash of the URI. Five loader threads run at two below normal priority within a
	 * 5242880-byte (5 * 1024 * 1024) memory cache.
	 */
	public static void initImageLoader(Context context) {
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            .memoryCacheExtraOptions(800, 800)
            .diskCacheExtraOptions(800, 800, null)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
            .diskCacheSize(50 * 1024 * 1024) // 50 Mb
            .threadPoolSize(5)
            .memoryCacheSize(5 * 1024 * 1024)
            .build();
    // Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes each registered activity, then unregisters the listener and stops location;
	 * locationService must already have been created by onCreate.
	 */
	public static void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		locationService.unregisterListener(mListener); //注销掉监听
		locationService.stop(); //停止定位服务
	}

	public static MyApplication instance() {
		return instance;
	}
	
	/**
	 * Created on the first call and reused after that.
	 */
	public Gson gson(){  
        if (gson == null) {
			gson = new Gson();
        }  
        return gson;  
    }  
	
	/**
	 * Requests high-accuracy fixes every 5000 ms (5 seconds) in gcj02 coordinates, with address,
	 * location description and nearby POI list. GPS is on and simulated GPS is off.
	 */
	private void initLocation() {
		LocationClientOption mOption = new LocationClientOption();
		mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
				);
		mOption.setCoorType("gcj02");
		mOption.setScanSpan(5000);
		mOption.setIsNeedAddress(true);
		mOption.setOpenGps(true);
		mOption.setLocationNotify(true);
		mOption.setIsNeedLocationDescribe(true);
		mOption.setIsNeedLocationPoiList(true);
		mOption.setIgnoreKillProcess(false);
		mOption.SetIgnoreCacheException(false);
		mOption.setEnableSimulateGps(false);
		locationService.setLocationOption(mOption);
	}
}
