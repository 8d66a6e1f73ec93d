/*
 * Runnable that installs the shared CrashReporter as the process-wide default uncaught-exception
 * handler, giving it the application context instead of the context passed in.
 */
package com.galdarix.uhome.uAnalytics.report;

import android.content.Context;

final class ExceptionHandlerInstaller implements Runnable {

    final Context appContext;

    ExceptionHandlerInstaller(Context ctx) {
        this.appContext = ctx;
    }

    @Override
    public void run() {
        CrashReporter handler = CrashReporter.getInstance();
        handler.setContext(appContext.getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
