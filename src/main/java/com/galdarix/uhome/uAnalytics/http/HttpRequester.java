/*
 * Sends one HTTP request per call over a connection that the supplied HttpConnectionFactory opens,
 * configures and reads or writes streams for. execute drives request, which opens the connection,
 * configures it, applies the stored headers, logs, connects and writes the body. It then reads the
 * response body, or the error body on failure. Failures that leave no readable status become a
 * RequestException, which execute passes to the factory's reportError and turns into a null
 * result. Headers set with header stay on the instance and are sent with every later request.
 */
package com.galdarix.uhome.uAnalytics.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * 封装HttpRequest类，负责保存连接内容和发送请求到服务端。 让请求的异常在外面处理
 */
public abstract class HttpRequester {
	/**
	 * baseUrl的地址，请求的地址会添加到后面
	 */
	protected String baseUrl = "";
	/**
	 * 请求日志记录
	 */
	protected RequestLogger logger = new HttpLogger();
	/**
	 * 请求的header 值
	 */
	private Map requestHeaders = new TreeMap();
	/**
	 * 请求链接超时
	 */
	protected int connectTimeout = 10000;
	/**
	 * 读取响应超时
	 */
	protected int readTimeout = 15000;
	/**
	 * 真正负责连接的地方
	 */
	protected final HttpConnectionFactory connectionFactory;

	/**
	 * 是否连接
	 */
	private boolean connected;

	/**
	 * Create HTTP URL connection request helper.
	 * 
	 * @param baseUrl
	 *            the baseUrl
	 * @param connectionFactory
	 *            the connectionFactory
	 */
	public HttpRequester(String baseUrl, HttpConnectionFactory connectionFactory) {
		this.baseUrl = baseUrl;
		this.connectionFactory = connectionFactory;
	}

	public HttpResponse2 send(String url, String contentType, byte[] body) {
		// No method is given here; because send goes through execute, callers get null rather than
		// an exception when the request fails.
		return this.execute(new BodyRequest(url, null, contentType, body));
	}

	public HttpResponse2 execute(Request parames) {
		HttpResponse2 response = null;
		try {
			response = request(parames.getUrl(), parames.getMethod(),
					parames.getContentType(), parames.getBody());
		} catch (RequestException re) {
			connectionFactory.reportError(re);
		} catch (Exception e1) {
		    // Other failures, such as the IllegalArgumentException from openConnection, are
		    // wrapped with no response before being reported.
		    connectionFactory.reportError(new RequestException(e1, null));
		}
		return response;
	}

	/**
	 * 发送请求并读取响应。请求失败时读取错误响应，没有有效的错误响应时抛出RequestException
	 */
	protected HttpResponse2 request(String url, HttpMethod method,
			String contentType, byte[] body) {
		HttpURLConnection connection = null;
		HttpResponse2 response = null;
		try {
			connected = false;
			connection = openConnection(url);
			configure(connection, method, contentType);
			applyHeaders(connection);
			// Logging runs before connect() because request properties can only be read from an
			// HttpURLConnection that is not yet connected.
			if (logger.isEnabled())
				logger.logRequest(connection, body);
			connection.connect();
			connected = true;
			// A body is written only if the factory enabled output, and a null body is skipped
			// even then.
			if (connection.getDoOutput() && null != body) {
				writeBody(connection, body);
			}
			response = connection.getDoInput() ? readResponse(connection)
					: new HttpResponse2(connection, null);
		} catch (Exception e) {
			try {
				// If openConnection failed, connection is still null and this call throws; that
				// second exception is dropped and the original one's stack trace is printed.
				response = readErrorResponse(connection);
			} catch (Exception e2) {
				e.printStackTrace();
			} finally {
				// A status above zero means a server status was read, so that response is returned
				// as a normal result despite the exception; otherwise the original exception is
				// thrown wrapped with whatever response was read.
				if (response != null && response.getStatus() > 0) {
					// 有错误响应，正常返回
				} else {
				    throw new RequestException(e, response);
                }
			}
		} finally {
			// Runs on success and failure alike, so the logger may receive null, and any opened
			// connection is disconnected.
			if (logger.isEnabled())
				logger.logResponse(response);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	/**
	 * Get URL connection
	 */
	protected HttpURLConnection openConnection(String url) {
		// The path is appended to baseUrl as plain text; with an empty baseUrl, url must itself be
		// absolute, since a bare "events" has no protocol and is rejected below.
		url = baseUrl + url;
		try {
			new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(url + " is not a valid URL", e);
		}
		return connectionFactory.openConnection(url);
	}

	/**
	 * Configure HTTP URL connection with the given request method and
	 * contentType
	 */
	protected void configure(HttpURLConnection connection,
			HttpMethod requestMethod, String contentType) {
		// Timeouts are in milliseconds and are set before the factory's configure, so the factory
		// can still override them.
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connectionFactory.configure(connection, requestMethod, contentType);
	}

	/**
	 * Add headers to request
	 */
	private void applyHeaders(HttpURLConnection connection) {
		// TreeMap keeps keys sorted, so headers are applied in name order; keys must be non-null
		// Strings.
		for (Object key : requestHeaders.keySet()) {
			connection.setRequestProperty((String) key,
					(String) requestHeaders.get(key));
		}
	}

	/**
	 * Write given byte array as content body
	 * 
	 * @return the response code
	 */
	protected int writeBody(HttpURLConnection connection, byte[] bytes) throws IOException {
		OutputStream output = null;
		try {
			output = connectionFactory.getOutputStream(connection);
			if (output != null)
				connectionFactory.writeBytes(output, bytes);
			return connection.getResponseCode();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Read HTTP response body
	 * 
	 * @return response with the body read from the input stream
	 */
	protected HttpResponse2 readResponse(HttpURLConnection connection) {
		InputStream input = null;
		byte[] bytes = null;
		try {
			input = connectionFactory.getInputStream(connection);
			if (input != null)
				bytes = connectionFactory.readBytes(input);
			return new HttpResponse2(connection, bytes);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Read HTTP error response body
	 * 
	 * @return response with the body read from the error stream
	 */
	protected HttpResponse2 readErrorResponse(HttpURLConnection connection) {
		InputStream input = null;
		byte[] bytes = null;
		try {
			// getErrorStream returns null when the server sent no error data, which gives a
			// response with a null body.
			input = connection.getErrorStream();
			if (input != null)
				bytes = connectionFactory.readBytes(input);
			return new HttpResponse2(connection, bytes);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Set request header name value pair
	 */
	public HttpRequester header(String name, String value) {
		// Setting the same name again replaces its earlier value.
		requestHeaders.put(name, value);
		return this;
	}

	/**
	 * Install a default cookie manager if not manager installed
	 */
	protected static void installCookieManager() {
		// A default is installed only when none exists, so a handler set elsewhere in the process
		// is left in place.
		if (CookieHandler.getDefault() == null)
			CookieHandler.setDefault(new CookieManager());
	}
}
