/*
 * Supplies one Apache HttpClient per instance, backed by a ThreadSafeClientConnManager with
 * connect and socket timeouts from Configuration.
 */
package com.bribetor.icity.http;

import com.bribetor.icity.util.Configuration;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SingleClient implements HttpClientPool{
	
	/**
	 * Both timeouts are read once, when the class is initialised, so later changes in
	 * Configuration do not reach new instances.
	 */
	private static int timeoutConnection = Configuration.getTimeout();
	private static int timeoutSocket = Configuration.getSockeout();

	private final org.apache.http.client.HttpClient client;
	public SingleClient() {
		org.apache.http.client.HttpClient client =  new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		// Timeouts are set only on this branch: the client is rebuilt with the same params and
		// scheme registry but a thread-safe connection manager.
		if(!(mgr instanceof ThreadSafeClientConnManager)){
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
		}
		this.client = client;
	}

	@Override
	public org.apache.http.client.HttpClient getHttpClient() {
		return client;
	}
}
