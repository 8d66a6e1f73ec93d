/*
 * Only POST exists, and its name() goes straight to setRequestMethod, so any constant name must be
 * a valid HTTP method.
 */
package com.galdarix.uhome.uAnalytics.http;

/**
 * 请求方法
 */
public enum HttpMethod {
    POST
}
