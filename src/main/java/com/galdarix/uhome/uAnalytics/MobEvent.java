/*
 * Public static entry points that wrap each call in a Runnable and hand it to a single worker
 * thread, so tasks run one at a time in the order they were made. onKillProcess is the only one
 * that blocks its caller until its task finishes. The public onEvent overloads fill in a null
 * parameter map or a count of 1 and all lead to the private four-argument form.
 */
package com.galdarix.uhome.uAnalytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galdarix.uhome.uAnalytics.report.SessionManager;
import com.galdarix.uhome.uAnalytics.util.SystemUtil;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 统计接口。所有工作按调用顺序交给同一个带Looper的后台线程：上传是阻塞的网络请求，
 * SessionManager的Handler和定位监听都绑定在第一次使用它们的线程上。
 * 任何异常只记日志，不会抛给应用。
 */
public class MobEvent {

    /**
     * 后台线程的Handler
     */
    static final Handler worker;

    static {
        // Started once when the class loads and never quit, so it lives as long as the process.
        HandlerThread thread = new HandlerThread("uAnalytics");
        thread.start();
        // getLooper waits until the started thread has prepared its Looper, so the Handler is
        // usable as soon as class loading ends.
        worker = new Handler(thread.getLooper());
    }

    /**
     * 在后台线程执行；已经在后台线程上（SessionManager会话超时时回调onEvent）就直接执行
     */
    private static void run(final Runnable task) {
        // Catching here keeps one failing task from ending the worker thread, so later tasks still
        // run; an Error is not caught.
        Runnable safe = new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception e) {
                    SystemUtil.logError("MobEvent", "uAnalytics call failed", e);
                }
            }
        };
        // Running inline also keeps onKillProcess from deadlocking when it is called on the
        // worker: the latch is counted down before await, not queued behind the waiting thread.
        if (Looper.myLooper() == worker.getLooper()) {
            safe.run();
        } else {
            worker.post(safe);
        }
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null, 1);
    }

    public static void onEvent(Context context, String eventId, int count) {
        onEvent(context, eventId, null, count);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params, 1);
    }

    private static void onEvent(final Context context, final String eventId,
            final Map<String, String> params, final int count) {
        run(new Runnable() {
            @Override
            public void run() {
                SessionManager.onEvent(context, eventId, params, count);
            }
        });
    }

    /**
     * 传入Activity：会话的标签是它的类名
     */
    public static void onResume(final Context context) {
        run(new Runnable() {
            @Override
            public void run() {
                SessionManager.startSession(context);
            }
        });
    }

    public static void onPause(final Context context) {
        run(new Runnable() {
            @Override
            public void run() {
                SessionManager.endSession(context);
            }
        });
    }

    /**
     * 把进行中的会话写入缓存，写完才返回，调用者接着会结束进程
     */
    public static void onKillProcess(final Context context) {
        final CountDownLatch done = new CountDownLatch(1);
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionManager.endAllEvents(context);
                } finally {
                    // In finally so the latch opens even when endAllEvents throws; otherwise await
                    // below would block forever.
                    done.countDown();
                }
            }
        });
        try {
            // No timeout: the caller waits for every task queued ahead of this one, including
            // blocking uploads.
            done.await();
        } catch (InterruptedException e) {
            // On interrupt the method returns without waiting further; the interrupt is logged,
            // not rethrown.
            SystemUtil.logError("MobEvent", "onKillProcess interrupted", e);
        }
    }

    public static void setAutoLocation(final Context context, final boolean enabled) {
        run(new Runnable() {
            @Override
            public void run() {
                SessionManager.setAutoLocation(context, enabled);
            }
        });
    }

    public static void setExceptionCatchEnabled(final Context context, final boolean enabled) {
        run(new Runnable() {
            @Override
            public void run() {
                SessionManager.setExceptionReporting(context, enabled);
            }
        });
    }
}
