/*
 * Writes HTTP traffic to the debug log under one fixed tag. Before a request it logs the method,
 * URL, body and headers; after a response it logs the URL, status, headers and body. Logging is
 * always on, since isEnabled returns true unconditionally.
 */
package com.galdarix.uhome.uAnalytics.http;

import com.galdarix.uhome.uAnalytics.util.SystemUtil;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 日志显示
 *
 */
public class HttpLogger implements RequestLogger {
    private static String tag = "httpFactory";
    /**
     * 获取日志状态
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * 日志记录
     */
    @Override
    public void log(String log) {
    	 SystemUtil.logDebug(tag, log);
        
    }

    /**
     * 记录链接消息
     */
    @Override
    public void logRequest(HttpURLConnection connection, Object body) {
        log("=== HTTP Request ===");
        log(connection.getRequestMethod() + " " + connection.getURL().toString());
        if (body instanceof String) {
            log("Request Content: " + (String) body);
        } else if (body instanceof byte[]) {
            // The bytes are decoded with the platform default charset.
            log("Request Content: " + new String((byte[]) body));
        }
        logHeaders(connection.getRequestProperties());
    }

    /**
     * 记录返回数据
     */
    @Override
    public void logResponse(HttpResponse2 response) {
        // A null response, which HttpRequester passes when nothing could be read, is skipped
        // entirely.
        if(response != null) {
            log("=== HTTP Response ===");
            log("Receive url: " + response.getUrl());
            log("Status: " + response.getStatus());
            logHeaders(response.getHeaders());
            log("Content:" + "\n" + response.getContent());
        }
    }
    /**
     * 记录头信息
     */
    private void logHeaders(Map headers) {
        if (headers != null) {
            for (Object headKey : headers.keySet()) {
                // Each header value is cast to a List and logged as one name:value line per entry,
                // so a header with two values gives two lines.
                List value = (List) headers.get(headKey);
                for (Object object : value) {
                    log(headKey + ":" + object);
                }
            }
        }
    }
}
