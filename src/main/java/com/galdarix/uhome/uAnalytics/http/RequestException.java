/*
 * Unchecked wrapper for a failed request; its message adds the response status whenever a response
 * exists.
 */
package com.galdarix.uhome.uAnalytics.http;

/**
 * 请求失败，response是读到的错误响应（可能为null）
 */
public class RequestException extends RuntimeException {

    public RequestException(Exception cause, HttpResponse2 response) {
        super(response == null ? String.valueOf(cause) : "status " + response.getStatus() + ": " + cause, cause);
    }
}
