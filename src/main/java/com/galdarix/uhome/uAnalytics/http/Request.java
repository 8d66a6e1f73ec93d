/*
 * Supplies one request's URL, method, content type and body bytes.
 */
package com.galdarix.uhome.uAnalytics.http;

/**
 * 一个请求的内容，url接在HttpRequester的baseUrl后面
 */
public interface Request {
    String getUrl();

    HttpMethod getMethod();

    String getContentType();

    byte[] getBody();
}
