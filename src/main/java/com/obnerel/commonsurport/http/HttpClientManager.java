package com.obnerel.commonsurport.http;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Holds the one HttpClient of the app (pooled, shared by all threads).
 */
public class HttpClientManager {

	/**
	 * Times in ms: 15 s to connect and to wait for a pooled connection, and 30 s of silence on an
	 * open socket.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int SOCKET_TIMEOUT = 30 * 1000;

	private static HttpClientManager instance;
	private HttpClient mHttpClient;

	private HttpClientManager() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SOCKET_TIMEOUT).build();
		// The app's servers are plain http; a given connection manager keeps the builder from
		// setting up TLS, whose classes clash with the platform's own org.apache.http ones.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// 20 connections in all, 10 per host. Against one server at most 10 requests run at once;
		// the rest wait up to CONNECT_TIMEOUT for a free connection.
		manager.setMaxTotal(20);
		manager.setDefaultMaxPerRoute(10);
		mHttpClient = HttpClientBuilder.create().setDefaultRequestConfig(config)
				.setConnectionManager(manager).build();
	}

	/**
	 * context is not used. Synchronized, so the app gets exactly one client and pool.
	 */
	public static synchronized HttpClientManager getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}

	public HttpClient getHttpClient() {
		return mHttpClient;
	}
}
