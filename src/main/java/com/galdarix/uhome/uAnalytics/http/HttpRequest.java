/*
 * Adds a retry loop and header-based parameters on top of HttpRequester, whose execute performs
 * each exchange.
 */
package com.galdarix.uhome.uAnalytics.http;

/**
 * 发往日志服务器的请求：参数放在请求头里，没有收到响应时再试retryCount次。
 */
public class HttpRequest extends HttpRequester {
    /**
     * 0 means a single attempt with no retries.
     */
    private int retryCount = 0;

    public HttpRequest(String baseUrl) {
        super(baseUrl, new HttpConnectionFactory());
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void addParam(String name, String value) {
        header(name, value);
    }

    /**
     * 返回null表示没有收到响应；收到任何状态码都不再重试，服务器可能已经收下了数据
     */
    public HttpResponse2 post(String path, String contentType, byte[] body) {
        HttpResponse2 response = execute(new BodyRequest(path, HttpMethod.POST, contentType, body));
        // Example: with retryCount 2 there are at most 3 attempts, stopping at the first non-null
        // response; each attempt builds a fresh BodyRequest around the same body.
        for (int i = 0; response == null && i < retryCount; i++) {
            response = execute(new BodyRequest(path, HttpMethod.POST, contentType, body));
        }
        return response;
    }
}
