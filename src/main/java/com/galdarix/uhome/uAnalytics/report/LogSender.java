/*
 * Sends a batch of log bytes to the log server as a JSON POST and turns the reply into a
 * SendResult. upload and uploadForUser follow the same path. Each checks the network, records the
 * send time with SessionManager, and builds an HttpRequest against the server taken from the
 * system property or the default. It then attaches identifying parameters through addHeaders,
 * posts, and parses the body with JsonBuilder. The two methods differ only in where the uid
 * parameter comes from.
 */
package com.galdarix.uhome.uAnalytics.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.uhome.uAnalytics.data.SendResult;
import com.galdarix.uhome.uAnalytics.http.HttpRequest;
import com.galdarix.uhome.uAnalytics.http.HttpResponse2;
import com.galdarix.uhome.uAnalytics.util.AppMetaData;
import com.galdarix.uhome.uAnalytics.util.DeviceIdUtil;
import com.galdarix.uhome.uAnalytics.util.DeviceUtils;
import com.galdarix.uhome.uAnalytics.util.PackageUtil;
import com.galdarix.uhome.uAnalytics.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class LogSender {

    /** Default log server; the setting "uanalytics.server" replaces it. */
    private static final String SERVER = "http://analytics.example:6050";

    /**
     * A null response, a status other than 200 or an empty body each give a failed result with no
     * message. No network gives a failed result with the message "network error!". Only a 200 with
     * a non-empty body goes to JsonBuilder.parseResult, and that result is returned unchanged.
     */
    public static SendResult upload(Context context, byte[] datas) {
        SendResult sendResult;
        if (SystemUtil.isNetworkAvailable(context)) {
            // The send time is stored before the request, so it is recorded even when the post
            // then fails.
            SessionManager.saveSendTime(context);
            HttpRequest request = new HttpRequest(System.getProperty("uanalytics.server", SERVER));
            request.setRetryCount(1);
            addHeaders(request, context);
            HttpResponse2 httpResponse = request.post("/logserver/sdklog", "application/json;charset=UTF-8", datas);

            sendResult = new SendResult();
            if (httpResponse == null) {
                sendResult.setSuccess(false);
            } else if (HttpURLConnection.HTTP_OK != httpResponse.getStatusCode()) {
                sendResult.setSuccess(false);
            } else if (httpResponse.getContentBytes() == null || httpResponse.getContentBytes().length == 0) {
                sendResult.setSuccess(false);
            } else {
                sendResult = JsonBuilder.parseResult(httpResponse.getContentString());
                return sendResult;
            }

        } else {
            sendResult = new SendResult();
            sendResult.setSuccess(false);
            sendResult.setMessage("network error!");
        }
        return sendResult;
    }

    /**
     * Same flow and outcomes as upload, but the uid parameter carries the given userId; a null
     * userId falls back to SessionManager's user id, as in upload.
     */
    public static SendResult uploadForUser(Context context, byte[] datas, String userId) {
        SendResult sendResult;
        if (SystemUtil.isNetworkAvailable(context)) {
            SessionManager.saveSendTime(context);
            HttpRequest request = new HttpRequest(System.getProperty("uanalytics.server", SERVER));
            addHeaders(request, context, userId);
            request.setRetryCount(1);
            HttpResponse2 httpResponse = request.post("/logserver/sdklog", "application/json;charset=UTF-8", datas);

            sendResult = new SendResult();
            if (httpResponse == null) {
                sendResult.setSuccess(false);
            } else if (HttpURLConnection.HTTP_OK != httpResponse.getStatusCode()) {
                sendResult.setSuccess(false);
            } else if (httpResponse.getContentBytes() == null || httpResponse.getContentBytes().length == 0) {
                sendResult.setSuccess(false);
            } else {
                sendResult = JsonBuilder.parseResult(httpResponse.getContentString());
                return sendResult;
            }

        } else {
            sendResult = new SendResult();
            sendResult.setSuccess(false);
            sendResult.setMessage("network error!");
        }
        return sendResult;
    }

    private static void addHeaders(HttpRequest request, Context context) {
        addHeaders(request, context, null);
    }

    /**
     * Adds each identifying parameter to the request and mirrors it into the JSON copy, with the
     * app key written as "***" so its value never reaches the log. Only JSONException is caught,
     * so a SecurityException thrown by DeviceIdUtil.getDeviceId leaves through the calling upload
     * method.
     */
    private static void addHeaders(HttpRequest request, Context context, String userId) {
        // The session id comes from the "UMS_sessionID" preferences and is sent as an empty string
        // when none is stored.
        SharedPreferences oldPref = context.getSharedPreferences("UMS_sessionID", Context.MODE_PRIVATE);
        String sessionId = oldPref.getString("session_id", "");

        // copy of the request parameters, used only for the debug log
        JSONObject head = new JSONObject();
        try {
            request.addParam("aid", AppMetaData.getMetaData(context, "APP_ID"));
            head.put("aid", AppMetaData.getMetaData(context, "APP_ID"));

            request.addParam("ak", AppMetaData.getMetaData(context, "APP_KEY"));
            head.put("ak", "***");

            request.addParam("ch", AppMetaData.getMetaData(context, "CHANNEL"));
            head.put("ch", AppMetaData.getMetaData(context, "CHANNEL"));

            request.addParam("cid", DeviceIdUtil.getDeviceId(context));
            head.put("cid", DeviceIdUtil.getDeviceId(context));

            // Version name and code are joined by a dash: versionName 1.2.0 with versionCode 12
            // gives "1.2.0-12".
            request.addParam("av", PackageUtil.getVersionName(context, context.getPackageName()) + "-"
                    + PackageUtil.getVersionCode(context, context.getPackageName()));
            head.put("av", PackageUtil.getVersionName(context, context.getPackageName()) + "-"
                    + PackageUtil.getVersionCode(context, context.getPackageName()));

            request.addParam("ss", sessionId);
            head.put("ss", sessionId);

            // An explicit userId is sent even when it is an empty string; otherwise
            // SessionManager's user id is used, or an empty string when that is null.
            if (userId != null) {
                request.addParam("uid", userId);
                head.put("uid", userId);
            } else {
                request.addParam("uid", SessionManager.getUserId() == null ? "" : SessionManager.getUserId());
                head.put("uid", SessionManager.getUserId() == null ? "" : SessionManager.getUserId());
            }


            // Device model and brand are joined by a pipe character.
            request.addParam("ag", DeviceUtils.getDeviceModel() + "|" + DeviceUtils.getDeviceBrand());
            head.put("ag", DeviceUtils.getDeviceModel() + "|" + DeviceUtils.getDeviceBrand());

            SystemUtil.logDebug("Head", head.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
