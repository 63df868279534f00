/*
 * Wraps the discovery-area server calls. Each method packs its string arguments into form pairs in
 * argument order, posts them to the configured base URL followed by "itv/" and the method's name,
 * and binds the JSON reply into a map. The methods keep no per-instance state and do not depend on
 * each other; the static mapper is the only thing they share. Each call returns only after
 * HttpClient.post hands back the reply text, and checking the reply's resCode is left to the
 * caller.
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
 * 电视模块的发现接口：发现列表、活动、专题（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class FindClient {

	/**
	 * Shared by every instance and every method. Nothing here reconfigures it after construction,
	 * so one Jackson mapper serves all reads.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 发现列表（findList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getFindList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getFindList", params);
		// Binding to the raw Map.class gives an unchecked raw Map, which is why each method
		// carries @SuppressWarnings. A reply that is not a JSON object cannot bind to a Map and
		// throws here.
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 活动列表，分页（activityList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getActivityList(String userId, String pageNo, String pageSize) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("pageNo", pageNo));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		// pageNo and pageSize are sent exactly as given, with no parsing or range check, so the
		// caller decides the numbering; for example "2" and "10" go out as pageNo=2 and
		// pageSize=10.
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getActivityList", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 一个活动（activityInfo：activityName、activityUrl）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getActivityInfo(String userId, String activityId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("activityId", activityId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getActivityInfo", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 记录用户点开一个活动
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> insertActivityLog(String userId, String activityId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("activityId", activityId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/insertActivityLog", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 专题列表（subjectList，每个专题带 movieList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSubjectList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getSubjectList", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 一个专题（subjectInfo）和它的影片（movieList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getSubjectInfo(String userId, String subjectId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("subjectId", subjectId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getSubjectInfo", params);
		return objectMapper.readValue(result, Map.class);
	}
}
