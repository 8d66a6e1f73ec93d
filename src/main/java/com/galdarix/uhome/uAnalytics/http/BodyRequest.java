/*
 * Immutable request value backing the Request interface. The body array is stored without copying,
 * so later changes the caller makes to it show up in the request.
 */
package com.galdarix.uhome.uAnalytics.http;

/**
 * 带请求体的请求，没有指定方法时为POST
 */
public class BodyRequest implements Request {
    private String url;
    private HttpMethod method;
    private String contentType;
    private byte[] body;

    public BodyRequest(String url, HttpMethod method, String contentType, byte[] body) {
        this.url = url;
        this.method = method == null ? HttpMethod.POST : method;
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        return method;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {
        return body;
    }
}
