/*
 * Turns one EventRecord into event JSON, then either uploads it at once or stores it in the local
 * cache for a later batch send. The report policy read through SystemUtil decides which. Policy 1
 * uploads and falls back to caching when the result reports failure, and any other policy caches
 * directly. The return value is true only on the upload path when no failed result comes back.
 * Every caching path returns false.
 */
package com.galdarix.uhome.uAnalytics.report;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import com.galdarix.uhome.uAnalytics.db.CacheItem;
import com.galdarix.uhome.uAnalytics.db.CacheStore;
import com.galdarix.uhome.uAnalytics.data.EventRecord;
import com.galdarix.uhome.uAnalytics.data.SendResult;
import com.galdarix.uhome.uAnalytics.util.SystemUtil;

/**
 * Helps executing {@link EventRecord}.
 */
public class EventPoster {

    /** @hide */
    public static boolean postEvent(Handler uiHandler, Context ctx, EventRecord record) {
        boolean rs = false;

        try {
            // An invalid record is still built and sent, with its count reset to 0, instead of
            // being dropped.
            if (!record.isValid()) {
                SystemUtil.logDebug("MobEvent", "Illegal value of acc in postEventInfo");
                record.setCount(0);
            }
            JSONObject json = JsonBuilder.buildEventJson(record, ctx);
            SystemUtil.logDebug("MobEvent", "" + json);
            if (1 == SystemUtil.getReportPolicy(ctx)) {
                try {
                    SendResult result = LogSender.upload(ctx, json.toString().getBytes());
                    if (!result.isSuccess()) {
                        CacheItem item = new CacheItem();
                        // The cache item's session is the record's name parsed as a long. A
                        // non-numeric name throws into the outer catch, so the event is neither
                        // sent nor cached.
                        item.setSession(Long.parseLong(record.getName()));
                        item.setJson(json.toString());
                        // A missing user id is stored as an empty string, so the cache never holds
                        // a null uid.
                        String uid = SessionManager.getUserId() == null ? "" : SessionManager.getUserId();
                        item.setUid(uid == null ? "" : uid);
                        CacheStore.getInstance(ctx).saveItem(item);
                        SystemUtil.logDebug("MobEvent", record.getName());
                        // Returns false with the event kept in the cache for the next batch send.
                        return rs;
                    }

                } catch (Exception e) {
                    SystemUtil.logDebug("MobEvent", "fail to post eventContent");
                }
                rs = true;
            } else {
                CacheItem item = new CacheItem();
                item.setSession(Long.parseLong(record.getName()));
                item.setJson(json.toString());
                String uid = SessionManager.getUserId() == null ? "" : SessionManager.getUserId();
                item.setUid(uid == null ? "" : uid);
                CacheStore.getInstance(ctx).saveItem(item);
                SystemUtil.logDebug("MobEvent", record.getName());

            }

        } catch (Exception e) {
            SystemUtil.logDebug("MobEvent", "Exception occurred in postEventInfo()");
            e.printStackTrace();
        }

        return rs;
    }
}
