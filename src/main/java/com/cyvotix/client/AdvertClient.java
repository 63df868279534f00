/*
 * Client for the TV module's advert list: posts form parameters to the itv/getAdvertList endpoint
 * and parses the JSON reply into a generic Map.
 */
package com.cyvotix.client;

import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.util.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 电视模块的广告接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class AdvertClient {

	/**
	 * One shared mapper, reused across calls and instances.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 广告列表（adventList），advertType 为广告位，如 "01" 首页轮播
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getAdvertList(String userId, String advertType) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("advertType", advertType));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getAdvertList", params);
		// Nested JSON objects and arrays come back as Maps and Lists; a reply that is not a JSON
		// object makes this throw.
		return objectMapper.readValue(result, Map.class);
	}
}
