/*
 * Contract for logging request and response traffic, with an enabled check beforehand.
 */
package com.galdarix.uhome.uAnalytics.http;

import java.net.HttpURLConnection;

/**
 * 请求日志记录
 */
public interface RequestLogger {
    boolean isEnabled();

    void log(String log);

    void logRequest(HttpURLConnection connection, Object body);

    void logResponse(HttpResponse2 response);
}
