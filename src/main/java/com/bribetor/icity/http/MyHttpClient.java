/*
 * Builds an Apache DefaultHttpClient with the caller's connect and read timeouts.
 */
package com.bribetor.icity.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 文件上传用的 HttpClient，连接超时和读取超时（毫秒）由调用方给出
 */
public class MyHttpClient {

	public org.apache.http.client.HttpClient getHttpClient(int connectionTimeout, int soTimeout) {
		HttpParams params = new BasicHttpParams();
		// Timeouts are in milliseconds; Apache HttpClient treats 0 as no timeout.
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, soTimeout);
		return new DefaultHttpClient(params);
	}
}
