/*
 * Posts one live-viewing record. Twelve string arguments become form pairs in argument order and
 * go to the base URL plus "itv/addUserLivePlayLog", and the JSON reply is bound to a map. The only
 * caller shown, LivePlayerActivity, runs this in a background task when the player is left and
 * does not read the returned map.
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
 * 电视模块的播放记录接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class MovieClient {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 记录一次直播观看
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> addUserLivePlayLog(String liveId, String liveName, String classCode, String flag, String userId, String userMdn, String startTime, String endTime, String intervalTime, String openType, String networkState, String channelId) throws Exception {
		// Because the twelve parameters are all adjacent Strings, a swapped argument still
		// compiles. startTime and endTime are sent as whatever text the caller formatted.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("liveId", liveId));
		params.add(new BasicNameValuePair("liveName", liveName));
		params.add(new BasicNameValuePair("classCode", classCode));
		params.add(new BasicNameValuePair("flag", flag));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userMdn", userMdn));
		params.add(new BasicNameValuePair("startTime", startTime));
		params.add(new BasicNameValuePair("endTime", endTime));
		params.add(new BasicNameValuePair("intervalTime", intervalTime));
		params.add(new BasicNameValuePair("openType", openType));
		params.add(new BasicNameValuePair("networkState", networkState));
		params.add(new BasicNameValuePair("channelId", channelId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/addUserLivePlayLog", params);
		return objectMapper.readValue(result, Map.class);
	}
}
