/*
 * Wraps the on-demand browsing calls: a column's sub-columns, a column's movies page by page, and
 * one movie's details. Each posts string form pairs to the base URL plus "itv/" and the method
 * name, then binds the JSON reply to a map. The static mapper is the only shared state.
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
 * 电视模块的点播接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class VodClient {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 点播栏目的子栏目（columnList，每个子栏目的 childList 为其下一级）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getColumnList(String userId, String columnId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("columnId", columnId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getColumnList", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 栏目下的影片，分页（movieList；showType "2" 为横图）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getMovieList(String userId, String columnId, String productCode, String pageNo, String pageSize) throws Exception {
		// pageNo and pageSize pass through as text without checks, so page 3 with 20 per page is
		// sent as "3" and "20". productCode is sent as given, alongside columnId.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("columnId", columnId));
		params.add(new BasicNameValuePair("productCode", productCode));
		params.add(new BasicNameValuePair("pageNo", pageNo));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getMovieList", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 影片详情（movieInfo）和猜你喜欢（guessLikeList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getMovieInfo(String userId, String movieId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("movieId", movieId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getMovieInfo", params);
		// Both parts of the reply are read by key from the same map. A missing key gives null from
		// get, not an exception.
		return objectMapper.readValue(result, Map.class);
	}
}
