/*
 * Snapshot of a finished exchange: the body bytes come from the caller, and URL, status and
 * headers are copied from the connection at construction.
 */
package com.galdarix.uhome.uAnalytics.http;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 响应内容。状态、地址和头在构造时读出，因为连接随后就会断开；没有收到响应时状态为-1。
 */
public class HttpResponse2 {
    private int status = -1;
    private String url;
    private Map<String, List<String>> headers;
    private byte[] content;

    public HttpResponse2(HttpURLConnection connection, byte[] content) {
        this.content = content;
        try {
            url = connection.getURL().toString();
            // getResponseCode can throw; any exception leaves status at -1 and headers null, while
            // url may already be set.
            status = connection.getResponseCode();
            headers = connection.getHeaderFields();
        } catch (Exception e) {
            status = -1;
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Same value as getStatus.
     */
    public int getStatusCode() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public byte[] getContentBytes() {
        return content;
    }

    public String getContentString() {
        try {
            // Null content gives null. UTF-8 is a charset every JVM must support, so the catch
            // below only satisfies the checked exception.
            return content == null ? null : new String(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Same as getContentString.
     */
    public String getContent() {
        return getContentString();
    }
}
