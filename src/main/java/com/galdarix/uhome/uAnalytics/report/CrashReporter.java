/*
 * Records an uncaught throwable as a crash event in the local cache and then ends the process. One
 * shared instance is created on first request. Its context must be set before a crash arrives,
 * because building the crash JSON, reading the session and opening the cache all use it.
 */
package com.galdarix.uhome.uAnalytics.report;

import android.content.Context;

import org.json.JSONObject;

import com.galdarix.uhome.uAnalytics.db.CacheItem;
import com.galdarix.uhome.uAnalytics.db.CacheStore;
import com.galdarix.uhome.uAnalytics.util.SystemUtil;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;
    private Context context;

    private CrashReporter() {
        super();
    }

    public synchronized static CrashReporter getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new CrashReporter();
            return instance;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        JSONObject json = JsonBuilder.buildCrashJson(ex, "", context);
        SystemUtil.logDebug("MobEvent", json.toString());

        CacheItem item = new CacheItem();
        item.setSession(Long.parseLong(SessionManager.getSessionId(context)));
        item.setJson(json.toString());
        item.setUid(SessionManager.getUserId());
        CacheStore.getInstance(context).saveItem(item);

        // The process is ended only after saveItem returns, so the crash stays in the cache for a
        // later batch send instead of being uploaded here.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
