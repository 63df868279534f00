/*
 * Wraps the live-TV server calls: channel details, the channel list, a user's subscriptions (all
 * of them or only those still valid), and subscribing itself. Every method posts string form pairs
 * to the base URL plus "itv/" and its own name, then binds the JSON reply to a map. No state is
 * kept beyond the shared static mapper.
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
 * 电视模块的直播接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class LiveClient {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 一个直播频道的信息
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getLiveInfo(String liveId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Unlike the other calls here, this one sends only the channel id and no userId.
		params.add(new BasicNameValuePair("liveId", liveId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getLiveInfo", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 用户的直播预约（liveSubscribe）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getLiveSubscribe(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getLiveSubscribe", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 用户仍有效的直播预约（liveSubscribe）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getLiveSubscribeValid(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getLiveSubscribeValid", params);
		// This differs from getLiveSubscribe only in its path. The narrowing to entries that are
		// still valid happens on the server, not here.
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 预约或取消预约（type "2"）一个直播节目
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> liveSubscribe(String userAccount, String userId, String liveId, String liveName, String playTime, String programName, String programId, String type) throws Exception {
		// All eight values are sent unchanged in argument order, and nothing here checks type, so
		// the caller's string alone decides which action the server takes. userAccount comes
		// before userId here, unlike in the other methods; both are Strings, so the compiler
		// cannot catch a swap.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("liveId", liveId));
		params.add(new BasicNameValuePair("liveName", liveName));
		params.add(new BasicNameValuePair("playTime", playTime));
		params.add(new BasicNameValuePair("programName", programName));
		params.add(new BasicNameValuePair("programId", programId));
		params.add(new BasicNameValuePair("type", type));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/liveSubscribe", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 直播频道列表（liveList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getLiveList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getLiveList", params);
		return objectMapper.readValue(result, Map.class);
	}
}
