/*
 * Thin wrappers over HttpURLConnection. openConnection, configure, getInputStream and readBytes
 * turn IOException into the unchecked RequestException, while getOutputStream and writeBytes pass
 * IOException on as checked. configure must run before getOutputStream, because HttpURLConnection
 * rejects method and header changes once it is connected.
 */
package com.galdarix.uhome.uAnalytics.http;

import com.galdarix.uhome.uAnalytics.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 打开和设置连接、读写数据。IO错误包成RequestException抛出，由HttpRequester处理。
 */
public class HttpConnectionFactory {

    public HttpURLConnection openConnection(String url) {
        try {
            // Opens no network connection yet; the cast assumes an http or https URL, and another
            // scheme ends in ClassCastException rather than RequestException.
            return (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            throw new RequestException(e, null);
        }
    }

    public void configure(HttpURLConnection connection, HttpMethod method, String contentType) {
        try {
            connection.setRequestMethod(method.name());
        } catch (ProtocolException e) {
            throw new RequestException(e, null);
        }
        // Output is enabled so a body can be written; HttpMethod offers only POST, so this suits
        // every request.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type", contentType);
    }

    public void reportError(RequestException e) {
        SystemUtil.logError("httpFactory", "request failed", e);
    }

    public OutputStream getOutputStream(HttpURLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public void writeBytes(OutputStream output, byte[] bytes) throws IOException {
        // Flushes but does not close the stream, so closing it is left to the caller.
        output.write(bytes);
        output.flush();
    }

    /**
     * 状态码>=400时抛出，HttpRequester随后读取错误响应
     */
    public InputStream getInputStream(HttpURLConnection connection) {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw new RequestException(e, null);
        }
    }

    public byte[] readBytes(InputStream input) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads in chunks of up to 4096 bytes: a 10 000-byte reply takes at least three reads,
            // 4096 + 4096 + 1808.
            byte[] buffer = new byte[4096];
            int count;
            // Loops until read returns -1 at end of stream; the input is not closed here.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        } catch (IOException e) {
            throw new RequestException(e, null);
        }
    }
}
