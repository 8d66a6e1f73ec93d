/*
 * Holds the analytics client's process-wide state in static fields (session id, user id, manual
 * coordinates, report policy and interval, open timed events) and drives the session lifecycle.
 * startSession runs a one-time setup while initialized is true: flush cached batches per user,
 * start the realtime timer and install the crash handler. It then checks the session timeout and
 * records the context hash and start time. endSession reports a cmd 1003 t_app_use duration and
 * clears that hash. Most reports build JSON through JsonBuilder, upload at once under policy 1,
 * and otherwise or on failure go to the CacheStore through saveEvent. Session ids are millisecond
 * timestamps.
 */
package com.galdarix.uhome.uAnalytics.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galdarix.uhome.uAnalytics.MobEvent;
import com.galdarix.uhome.uAnalytics.PolicyConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import com.galdarix.uhome.uAnalytics.db.CacheItem;
import com.galdarix.uhome.uAnalytics.db.CacheStore;
import com.galdarix.uhome.uAnalytics.data.Config;
import com.galdarix.uhome.uAnalytics.data.EventRecord;
import com.galdarix.uhome.uAnalytics.data.LocationHelper;
import com.galdarix.uhome.uAnalytics.data.SendResult;
import com.galdarix.uhome.uAnalytics.data.SessionEvent;
import com.galdarix.uhome.uAnalytics.util.SystemUtil;

public class SessionManager {

    /**
     * The timer and handler-installer runnables run on the looper of the thread that first loads
     * this class, so that thread must have a looper.
     */
    private static Handler uiHandler = new Handler(Looper.myLooper());

    public static boolean locationEnabled = true;
    public static int reportPolicy = 1;

    private static Long lastSendTime = 0L;
    /**
     * Realtime send interval in milliseconds. It defaults to 30 s and is replaced only by values
     * of at least minReportInterval.
     */
    private static Long reportInterval = 30 * 1000L;
    private static Long minReportInterval = 5000L;

    private static String startTime = null;
    private static String endTime = null;
    /**
     * Context hash of the open session, or null when no session is open. endSession and
     * endAllEvents act only while it is set.
     */
    private static String channel = null;

    /**
     * Maps an event id to its start time string, filled by markEventStart and read when the event
     * ends.
     */
    private static Map eventStartTimes = new HashMap();

    /**
     * While true, the next startSession runs its one-time setup and clears it. JsonBuilder sets it
     * back to true on each app start event.
     */
    private static boolean initialized = true;
    private static boolean enabled = true;

    private static String userId = "";
    private static String sessionId = null;

    private static double latitude = 0;
    private static double longitude = 0;

    private static RealtimeSendTask reportTimer = null;
    private static Thread exceptionThread = null;

    /**
     * The errorId text reaches the JSON only when tr is null, since a throwable's stack trace
     * takes its place.
     */
    public static void reportException(Context context, String errorId, Throwable tr) {
        JSONObject json = JsonBuilder.buildCrashJson(tr, errorId, context);
        SystemUtil.logDebug("MobEvent", "" + json);

        if (1 == SystemUtil.getReportPolicy(context)) {
            SendResult result = LogSender.upload(context, json.toString().getBytes());
            if (!result.isSuccess()) {
                saveEvent(context, getSessionId(context), json.toString());
                SystemUtil.logDebug("error", result.getMessage() == null ? "" : result.getMessage());
            }
        } else {
            saveEvent(context, getSessionId(context), json.toString());
        }
    }

    public static void onEvent(Context context, final String eventId, final Map params, final int count) {
        // Ids that are empty or all whitespace are only logged, and no record is built.
        if (TextUtils.isEmpty(eventId.trim())) {
            SystemUtil.logDebug("error", "Event id is null or \"\"!");
        } else {
            if (getSessionId(context) == null) {
                generateSessionId(context);
            }
            final EventRecord eventRecord = new EventRecord(eventId, params,
                    getSessionId(context), count, context);
            EventPoster.postEvent(uiHandler, context, eventRecord);
        }
    }

    /**
     * Does nothing unless a session is open, so a second call without a new startSession sends
     * nothing. The session save time is refreshed afterwards, so the timeout counts from the end
     * of the session.
     */
    public static void endSession(Context context) {
        if (channel != null) {
            endTime = SystemUtil.getCurrentTime();

            JSONObject json = JsonBuilder.buildSessionJson(new SessionEvent("t_app_use",
                    1003, startTime, endTime, channel, context));
            SystemUtil.logDebug("MobEvent", "" + json);

            if (1 == SystemUtil.getReportPolicy(context)) {
                SendResult result = LogSender.upload(context, json.toString().getBytes());
                if (!result.isSuccess()) {
                    saveEvent(context, getSessionId(context), json.toString());
                }
            } else {
                saveEvent(context, getSessionId(context), json.toString());
            }
            saveSessionTime(context);
            channel = null;
        }
    }

    /**
     * Always caches, whatever the policy. channel is left set, so the session stays open and can
     * still be ended.
     */
    public static void sendSessionSnapshot(Context context) {
        endTime = SystemUtil.getCurrentTime();
        JSONObject json = JsonBuilder.buildSessionJson(new SessionEvent("t_app_use",
                1003, startTime, endTime, channel, context));
        SystemUtil.logDebug("MobEvent", "" + json);
        saveEvent(context, getSessionId(context), json.toString());
        saveSessionTime(context);
    }

    public static void startSession(Context context) {
        if (initialized) {
            sendBatchData(context);
            // The timer is created only once and only under the realtime policy, with a 30 s
            // interval.
            if (reportTimer == null && PolicyConst.UANALYTICS_REALTIME.ordinal() == SystemUtil.getReportPolicy(context)) {
                setReportPolicy(context, PolicyConst.UANALYTICS_REALTIME.ordinal(), 30);
            }
            if (exceptionThread == null && SystemUtil.isExceptionReportEnabled(context)) {
                setExceptionReporting(context, true);
            }

            initialized = false;
        }
        // The timeout is checked before the new start time is set, so the gap is measured from the
        // last saved session time.
        checkSessionTimeout(context);

        // The current context's hash marks the session as open; endSession and endAllEvents act
        // only while it is set.
        channel = SystemUtil.getContextHash(context);
        try {
            if (getSessionId(context) == null) {
                generateSessionId(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startTime = SystemUtil.getCurrentTime();
    }

    /**
     * Stops at the first uid whose send returns false and leaves later uids cached. sendBatch also
     * returns false for a uid with nothing cached.
     */
    public static void sendBatchData(Context context) {
        SystemUtil.logDebug("MobEvent", "send Batch data!");
        ArrayList<String> uids = CacheStore.getInstance(context).getUids();
        for (int i = 0; i < uids.size(); i++) {

            Boolean rs = JsonBuilder.sendBatch(context, uids.get(i));

            if (!rs) {
                break;
            }
        }

    }

    /**
     * Adds the start time of the given event.
     */
    public static void markEventStart(Context context, final String eventId, final String label) {
        // Starting the same id again overwrites its start time, and the label is not stored.
        String startTime = SystemUtil.getCurrentTime();
        eventStartTimes.put(eventId, startTime);
    }

    /**
     * Adds the end time of the given event.
     */
    public static void endEvent(Context context, final String eventId, final String label) {
        // Nothing is sent for an id that was never started. The entry is removed afterwards, so a
        // second endEvent is a no-op.
        String startTime = (String) eventStartTimes.get(eventId);
        if (startTime != null) {
            String endTime = SystemUtil.getCurrentTime();
            JSONObject json = JsonBuilder.buildSessionJson(new SessionEvent(eventId,
                    1003, startTime, endTime, label, context));
            SystemUtil.logDebug("MobEvent", "" + json);

            if (1 == SystemUtil.getReportPolicy(context)) {
                SendResult result = LogSender.upload(context, json.toString().getBytes());
                if (!result.isSuccess()) {
                    saveEvent(context, getSessionId(context), json.toString());
                }
            } else {
                saveEvent(context, getSessionId(context), json.toString());
            }

            eventStartTimes.remove(eventId);
        }
    }

    public static void sendEventDuration(Context context,
                                         final String eventId, final String label) {
        // The start entry is kept, so repeated calls cache growing durations measured from the
        // same start.
        String startTime = (String) eventStartTimes.get(eventId);

        if (startTime != null) {
            String endTime =  SystemUtil.getCurrentTime();
            JSONObject json = JsonBuilder.buildSessionJson(new SessionEvent(
                    eventId, 1003, startTime,
                    endTime, label, context));
            SystemUtil.logDebug("MobEvent", "" + json);

            saveEvent(context, getSessionId(context), json.toString());
        }

    }

    /**
     * Synchronized on the class so concurrent reports save one at a time. An item is stored only
     * when a session id exists, and name must parse as a long.
     */
    private static synchronized void saveEvent(Context context, String name, String json) {
        if (getSessionId(context) != null) {
            CacheItem item = new CacheItem();
            item.setSession(Long.parseLong(name));
            item.setJson(json);
            String uid = getUserId();
            item.setUid(uid == null ? "" : uid);
            CacheStore.getInstance(context).saveItem(item);
            SystemUtil.logDebug("MobEvent", "" + item.getSession());
        } else {
            SystemUtil.logDebug("MobEvent", "sessionid is null");
        }

    }

    /**
     * End all the ongoing events and the session
     */
    public static void endAllEvents(Context context) {
        // sendEventDuration does not remove entries, so this iteration cannot hit a concurrent
        // modification, and the open events remain afterwards.
        Iterator<String> iter = eventStartTimes.keySet().iterator();
        while (iter.hasNext()) {
            sendEventDuration(context, iter.next(), "");
        }

        if (channel != null) {
            sendSessionSnapshot(context);
        }
    }

    public static void saveSdkVersion(Context context, String ver) {
        SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("usdkVer", ver).commit();
    }

    public static void setUserId(Context context, String uid) {

        userId = uid;

    }

    /**
     * @param policy   上报策略，PolicyConst中批量或实时策略的序号
     * @param Interval 发送日志信息的间隔时间(整形，单位是秒)，仅用于实时策略的定时发送
     */
    public static void setReportPolicy(Context context, int policy, int Interval) {
        SystemUtil.logDebug("reportType", policy + "");
        SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
        // Only the batch and realtime ordinals are stored. Any other value still cancels the
        // running timer below.
        if (policy == PolicyConst.UANALYTICS_BATCH.ordinal() || policy == PolicyConst.UANALYTICS_REALTIME.ordinal()) {
            reportPolicy = policy;
            synchronized (Config.lock) {
                sp.edit().putInt("ums_local_report_policy", policy).commit();
            }
        }

        // The multiplication is done in long. An Interval of 3 gives 3000 ms, below the 5000 ms
        // minimum, so the previous interval stays; 30 gives 30000.
        if (Interval * 1000L >= minReportInterval) {
            reportInterval = Interval * 1000L;
        }

        // The pending timer is cancelled first, so at most one is queued at a time.
        if (reportTimer != null) {
            uiHandler.removeCallbacks(reportTimer);
            reportTimer = null;
        }

        if (PolicyConst.UANALYTICS_REALTIME.ordinal() == policy) {
            reportTimer = new RealtimeSendTask(context, uiHandler, reportInterval);
            // The first realtime send runs only after one full interval.
            uiHandler.postDelayed(reportTimer, reportInterval);
        }
    }

    public static void setExceptionReporting(Context context, Boolean enable) {
        SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
        synchronized (Config.lock) {
            sp.edit().putBoolean("ums_local_set_exception", enable).commit();
        }
        if (enable) {
            // The Thread is only posted as a Runnable and runs on the handler's looper; it is
            // never started as its own thread.
            exceptionThread = new Thread(new ExceptionHandlerInstaller(context));
            uiHandler.post(exceptionThread);
        } else {
            if (exceptionThread != null) {
                // Disabling only removes a post that has not run yet. A crash handler that is
                // already installed stays in place.
                uiHandler.removeCallbacks(exceptionThread);
                exceptionThread = null;
            }
        }
    }


    /**
     * 用于控制是否获取地理位置信息
     *
     * @param enabled 设置是否获取地理位置信息，true：获取，false：不获取
     */
    public static void setAutoLocation(Context context, boolean enabled) {
        // addLocation reads this flag when it builds the loc field.
        SessionManager.locationEnabled = enabled;
        SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putBoolean("autoLocation", enabled).commit();
        if (true == enabled) {
            LocationHelper locationHelper = new LocationHelper();
            locationHelper.requestLocation(context);
        }
    }


    /**
     * These coordinates are used only when auto location yields nothing and both values are
     * non-zero.
     */
    public static void setLocation(Context context, double lati, double lon) {
        SessionManager.latitude = lati;
        SessionManager.longitude = lon;
    }


    /**
     * 超过时间间隔，重新生成sessionid
     *
     * @param context
     */
    protected static synchronized void checkSessionTimeout(Context context) {
        long timestamp = System.currentTimeMillis();
        SharedPreferences memdata = context.getSharedPreferences("UMS_session_ID_savetime", Context.MODE_PRIVATE);

        // A missing save time defaults to now, so the first check after install never times out.
        long lastSaveSessionTime = memdata.getLong("session_save_time", timestamp);
        // Under timeout, a new id is made and an e_app_start event is sent, except before the
        // first-start device body has gone out.
        if (timestamp - lastSaveSessionTime > Config.sessionTimeout) {
            generateSessionId(context);
            Boolean isFirst = memdata.getBoolean("app_first_start", true);
            if (!isFirst) {
                MobEvent.onEvent(context, "e_app_start", 1);
            }
        }
    }

    public static String generateSessionId(Context context) {
        long sessionTime = System.currentTimeMillis();
        saveSessionId(context, sessionTime);
        saveSessionTime(context);
        // The new id is the current time in milliseconds, as a string.
        return sessionTime + "";
    }


    private static void saveSessionTime(Context context) {
        SharedPreferences memdata = context.getSharedPreferences("UMS_session_ID_savetime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = memdata.edit();
        editor.putLong("session_save_time", System.currentTimeMillis());
        editor.commit();
    }

    public static void saveSendTime(Context context) {
        String pkgName = context.getPackageName();
        long currTime = System.currentTimeMillis();
        SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + pkgName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("send_message_time", currTime);
        editor.commit();
        // Stored both in preferences and in memory.
        lastSendTime = currTime;
    }


    public static String getSessionId(Context context) {

        // The context is not used. This returns only the in-memory id, which is null until an id
        // is generated or saved in this process.
        return sessionId;
    }

    public static void saveSessionId(Context context, Long session) {
        SharedPreferences sessionPrefs = context.getSharedPreferences("UMS_sessionID", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sessionPrefs.edit();
        editor.putString("session_id", session + "");
        editor.commit();
        saveSessionTime(context);
        // The in-memory id changes only after preferences and save time are written.
        sessionId = session + "";
    }


    public static void setInitialized(boolean initialized) {
        SessionManager.initialized = initialized;
    }


    public static String getUserId() {
        return userId;
    }

    public static double getLatitude() {
        return SessionManager.latitude;
    }

    public static double getLongitude() {
        return SessionManager.longitude;
    }

}
