package com.bribetor.icity.http;

public interface HttpClientPool {
	
	/** 获取 HttpClient 实例 **/
	public org.apache.http.client.HttpClient getHttpClient();
}
