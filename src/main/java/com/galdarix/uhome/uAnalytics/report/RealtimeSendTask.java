/*
 * Runnable that sends batched data through SessionManager and then reposts itself on the given
 * Handler, so sends repeat every interval milliseconds until a run stops the cycle.
 */
package com.galdarix.uhome.uAnalytics.report;

import android.content.Context;
import android.os.Handler;

import com.galdarix.uhome.uAnalytics.util.SystemUtil;

public class RealtimeSendTask implements Runnable {

    /**
     * These fields are static, so each new instance replaces the context, handler and interval
     * that every instance reads.
     */
    private static Context context;
    private static Handler handler;
    private static Long interval;

    public RealtimeSendTask(Context ctx, Handler hdl, Long period) {
        RealtimeSendTask.context = ctx;
        RealtimeSendTask.handler = hdl;
        RealtimeSendTask.interval = period;
    }

    @Override
    public void run() {
        try {
            if (RealtimeSendTask.context != null) {
                long start = System.currentTimeMillis();
                SystemUtil.logDebug("MobEvent", "realtime policy send batch data..." + start);
                SessionManager.sendBatchData(RealtimeSendTask.context);
                SystemUtil.logDebug("MobEvent", "realtime policy send batch data finish..." + start);
                // Rescheduling happens only after a send that did not throw. An exception skips
                // this line and ends the repeat, and a null context ends it as well.
                handler.postDelayed(this, interval);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
