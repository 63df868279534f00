/*
 * Sends the TV-function requests: screen state, the home function keys, casting a live channel to
 * the TV, and the match schedule. Each method posts its arguments as form pairs to the base URL
 * plus "itv/" and the method name, then binds the JSON reply to a map. The call waits for the
 * reply, which is why LiveJiltScreenActivity runs jiltScreen in an AsyncTask's background step and
 * not on the UI thread.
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
 * 电视模块的功能接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class FunctionClient {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 用户的投屏状态
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getScreenState(String userId, String userAccount, String userMdn) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("userMdn", userMdn));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getScreenState", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 首页功能键（functionList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getFunctionList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getFunctionList", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 把一个直播频道甩到用户的电视上
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> jiltScreen(String userId, String userAccount, String liveId, String mediaCode) throws Exception {
		// Pairs are added in argument order, which is the order of the fields in the posted form.
		// The liveId and mediaCode here come straight from the extras of the screen that calls
		// this method.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("liveId", liveId));
		params.add(new BasicNameValuePair("mediaCode", mediaCode));
		// The URL is built by plain concatenation, so the configured base must already end with a
		// separator for "itv/jiltScreen" to form a valid path.
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/jiltScreen", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 世界杯赛程（matchList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getWorldCupList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getWorldCupList", params);
		return objectMapper.readValue(result, Map.class);
	}
}
