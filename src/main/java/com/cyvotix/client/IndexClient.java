/*
 * Fetches the two home-page content blocks. Each posts only the userId as a form field to the base
 * URL plus "itv/" and the method name, then binds the JSON reply to a map. The two methods share
 * nothing but the static mapper and can be called in either order.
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
 * 电视模块首页的内容接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class IndexClient {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 首页产品列表（recommendList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getIndexInfo(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getIndexInfo", params);
		// Jackson's default untyped binding turns nested arrays in the reply into Lists of Maps.
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 首页热门推荐（recommentList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getIndexRecomment(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getIndexRecomment", params);
		return objectMapper.readValue(result, Map.class);
	}
}
