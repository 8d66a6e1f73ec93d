/*
 * Builds the JSON bodies the analytics client sends: crash reports (cmd 1005), custom events,
 * session or timed-event durations, and app-start bodies. An app start produces either a one-time
 * device description (1001) or a plain start (1002). For starts, buildEventJson picks between the
 * two through the app_first_start flag in SharedPreferences. It also renews the session through
 * SessionManager and writes the new id into the record's name. sendBatch drains the CacheStore for
 * one user into cmd 2001 envelopes grouped by session and uploads them through LogSender.
 */
package com.galdarix.uhome.uAnalytics.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galdarix.uhome.uAnalytics.db.CacheItem;
import com.galdarix.uhome.uAnalytics.db.CacheStore;
import com.galdarix.uhome.uAnalytics.data.EventRecord;
import com.galdarix.uhome.uAnalytics.data.LocationHelper;
import com.galdarix.uhome.uAnalytics.data.SendResult;
import com.galdarix.uhome.uAnalytics.data.SessionEvent;
import com.galdarix.uhome.uAnalytics.util.DeviceUtils;
import com.galdarix.uhome.uAnalytics.util.SystemUtil;

public class JsonBuilder {

    /**
     * Returns null when there is no context, or when both the throwable and the text are null.
     * With a throwable, ext holds its class name and ei its stack trace. Without one, ext is empty
     * and ei is the given text. A JSON error is logged and the partly filled object is still
     * returned.
     */
    public static JSONObject buildCrashJson(Throwable tr, String value, Context context) {
        if (context == null || (tr == null && value == null)) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", 1005);
            json.put("ext", tr == null ? "" : tr.getClass().getName());
            json.put("ei", tr == null ? value : SystemUtil.stackTraceToString(tr));
            json.put("tm", SystemUtil.getCurrentTime());
            String uv = SystemUtil.getUsdkVersion(context);
            json.put("uv", uv == null ? "" : uv);
            json.put("net", SystemUtil.getNetworkTypeName(context));

        } catch (Exception e) {
            SystemUtil.logDebug("MobEvent", "build crashJson json error!");
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject buildEventJson(EventRecord data, Context context) {
        JSONObject json = new JSONObject();
        try {
            // The same preferences file that SessionManager uses for the session save time.
            SharedPreferences memdata = context.getSharedPreferences("UMS_session_ID_savetime", Context.MODE_PRIVATE);
            // The default of true makes a fresh install count as a first start.
            Boolean isFirst = memdata.getBoolean("app_first_start", true);
            if ("e_app_start".equals(data.getType())) {
                SystemUtil.logDebug("MobEvent", "uAnalytics SDK version is 2.1.01_2016011316");

                // The flag is cleared only after the device body is built, so later starts take
                // the plain-start branch.
                if (isFirst) {
                    // Setting initialized to true makes the next SessionManager.startSession run
                    // its one-time setup again.
                    SessionManager.setInitialized(true);
                    SystemUtil.logDebug("MobEvent", "is need send first start.");
                    json = buildDeviceJson(context);
                    memdata.edit().putBoolean("app_first_start", false).commit();
                } else {
                    SessionManager.generateSessionId(context);
                    SessionManager.setInitialized(true);
                    json = buildStartJson(context);
                }

                // Every start event gets a fresh session id as its name. EventPoster later parses
                // that name as the cache item's session.
                data.setName(SessionManager.generateSessionId(context));
            } else {
                json.put("eid", data.getType());
                json.put("tm", SystemUtil.getCurrentTime());
                json.put("cmd", data.getCode());
                if (data.getParams() != null) {
                    JSONObject paramsObj = new JSONObject();
                    // The raw params map is copied into pa one entry at a time. Only e_dev_bind
                    // events get the uv version added on top of the caller's params.
                    for (String key : (Set<String>) data.getParams().keySet()) {
                        paramsObj.put(key, data.getParams().get(key));
                    }

                    if ("e_dev_bind".equals(data.getType())) {
                        String uv = SystemUtil.getUsdkVersion(context);
                        paramsObj.put("uv", uv == null ? "" : uv);
                    }
                    json.put("pa", paramsObj);
                }
                // net and acc are added even when the event has no params.
                json.put("net", data.getNetwork());
                json.put("acc", data.getCount());
            }
        } catch (JSONException e) {
            SystemUtil.logDebug("MobEvent", "build eventJson json error!");
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject buildStartJson(Context context) {

        JSONObject json = new JSONObject();
        try {
            json.put("net", SystemUtil.getNetworkTypeName(context));
            json.put("cmd", 1002);
            json.put("tm", SystemUtil.getCurrentTime());
            addLocation(json, context);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fills loc by preference. First comes the static LocationHelper.location read right after a
     * request, used only when auto location is on and the value is non-empty. Next comes the
     * manual latitude:longitude pair from SessionManager, and otherwise an empty string. Returns
     * false only when the request or the put throws.
     */
    private static boolean addLocation(JSONObject json, Context context) {
        boolean rs = true;

        String location = "";
        if (SessionManager.locationEnabled) {
            try {
                LocationHelper locationHelper = new LocationHelper();
                locationHelper.requestLocation(context);
                if (!TextUtils.isEmpty(LocationHelper.location)) {
                    location = LocationHelper.location;
                }
            } catch (Exception e) {
                rs = false;
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(location)) {
            // Both coordinates must be non-zero. So 31.2 and 0.0 are treated as unset and loc
            // stays empty.
            if (SessionManager.getLatitude() != 0 && SessionManager.getLongitude() != 0) {
                location = SessionManager.getLatitude() + ":" + SessionManager.getLongitude();
            }
        }

        try {
            json.put("loc", location);
        } catch (JSONException e) {
            rs = false;
            e.printStackTrace();
        }

        return rs;
    }

    /**
     * The diagonal is computed as inches per axis (real pixels divided by dpi), then by
     * Pythagoras. For example, 1080x1920 at 480 dpi gives 2.25 and 4.0, and sqrt(5.0625 + 16) ≈
     * 4.59, written as "4.6".
     */
    private static JSONObject buildDeviceJson(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        JSONObject json = new JSONObject();
        // screen size
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        try {
            json.put("os", SystemUtil.getOsVersion(context));
            // sc comes from getMetrics, which can report fewer pixels than the real size used for
            // sz.
            json.put("sc", metric.widthPixels + "x" + metric.heightPixels);
            String sim = DeviceUtils.getSimOperator(context);
            // The "unknow" value from DeviceUtils is written as UNKNOWN; any other operator string
            // passes through unchanged.
            json.put("sim", "unknow".equals(sim) ? "UNKNOWN" : sim);
            json.put("net", SystemUtil.getNetworkTypeName(context));
            json.put("cmd", 1001);
            json.put("tm", SystemUtil.getCurrentTime());
            // The "#.0" pattern keeps one decimal and drops a leading zero, so 0.54 becomes ".5".
            json.put("sz", new DecimalFormat("#.0").format(screenInches));

            addLocation(json, context);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Copies the SessionEvent's fields straight into keys without checking them. A JSON error
     * leaves the object partly filled.
     */
    public static JSONObject buildSessionJson(SessionEvent data) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", data.getCmd());
            json.put("st", data.getStartTime());
            json.put("et", data.getEndTime());
            json.put("eid", data.getEventId());
            json.put("net", data.getNetwork());
            json.put("lb", data.getLocation());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Repeats rounds for one uid. Each round reads the cached items grouped by session key, puts
     * each item with JSON into that session's pa array, and uploads the envelope. Cached items are
     * deleted only after a successful upload. Another round runs only when that upload succeeded
     * and carried at least 50 events. Otherwise it returns the last result, or false when the
     * cache was empty at the start or a JSON error occurs.
     */
    public static Boolean sendBatch(Context context, String uid) {
        SystemUtil.logDebug("MobEvent", "get batch data success and sendMessage!");
        Boolean rs = false;
        while (true) {
            Map<String, ArrayList<CacheItem>> eventMap = CacheStore.getInstance(context).getSessions(uid);
            //if no datas in cache
            if (eventMap.size() == 0) {
                break;
            }


            JSONObject json = new JSONObject();
            int count = 0;

            ArrayList<CacheItem> items = new ArrayList<CacheItem>();
            JSONArray Results = new JSONArray();
            try {
                json.put("cmd", 2001);
                for (String s : eventMap.keySet()) {
                    JSONObject jo = new JSONObject();

                    jo.put("ss", s);
                    ArrayList<CacheItem> eventlistitem = eventMap.get(s);
                    JSONArray datas = new JSONArray();
                    // All items of the session are added here, including ones skipped below, so a
                    // successful upload also deletes cached entries with null or "null" JSON.
                    items.addAll(eventlistitem);

                    for (int i = 0; i < eventlistitem.size(); i++) {
                        //not send wrong json string
                        if (eventlistitem.get(i).getJson() != null && !"null".equals(eventlistitem.get(i).getJson())) {
                            // Malformed cached JSON throws JSONException. The whole call then
                            // returns false and nothing is deleted.
                            datas.put(new JSONObject(eventlistitem.get(i).getJson()));
                            count++;
                        }
                    }
                    jo.put("pa", datas);

                    Results.put(jo);
                }
                json.putOpt("pa", Results == null ? "" : Results);
                if (json != null && !"".equals(json.getString("pa"))) {
                    SendResult transport = LogSender.uploadForUser(context, json.toString().getBytes(), uid);
                    if (transport.isSuccess()) {
                        CacheStore.getInstance(context).deleteItems(items);
                        SystemUtil.logDebug("MobEvent", "batch send success!");
                    }
                    rs = transport.isSuccess();
                }

                if (count >= 50 && rs) {
                    continue;
                } else {
                    return rs;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return rs;
    }

    /**
     * Marks every response as a success and keeps the raw text as the message. The body is not
     * parsed.
     */
    public static SendResult parseResult(String response) {
        SendResult result = new SendResult();
        try {
            result.setSuccess(true);
            result.setMessage(response);

        } catch (NumberFormatException e) {
            SystemUtil.logDebug("JSONParser", e.toString());
        } catch (Exception e) {
            SystemUtil.logDebug("JSONParser", e.toString());
        }

        return result;
    }
}
