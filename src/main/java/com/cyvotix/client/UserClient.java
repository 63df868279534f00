/*
 * Wraps the TV module's user-account calls: registering and logging in a city user, looking up and
 * binding a TV account, and reading the personal-centre lists and help entries. Each method packs
 * its string arguments into form pairs in argument order, posts them to the base URL plus "itv/"
 * and the method's name, and binds the JSON reply to a map. Methods keep no state between calls,
 * so the caller must store values such as userId or iptvAccount from a reply if later calls need
 * them.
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
 * 电视模块的用户接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class UserClient {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 以城市用户的手机号注册电视用户，回复中有 userId、userPhone、iptvAccount、userType
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> userRegister(String userId, String channelId, String imei, String userPhone, String userNick, String areaCode) throws Exception {
		// userRegister and icity2ItvUserLogin both send userId, userPhone, userNick and areaCode.
		// Registration also sends channelId and imei.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("channelId", channelId));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("userPhone", userPhone));
		params.add(new BasicNameValuePair("userNick", userNick));
		params.add(new BasicNameValuePair("areaCode", areaCode));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/userRegister", params);
		// If the post fails, or the reply is not a JSON object and cannot bind to Map, an
		// exception is thrown, so callers never get a partial map.
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 城市用户登录电视模块
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> icity2ItvUserLogin(String userId, String userPhone, String userNick, String areaCode) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userPhone", userPhone));
		params.add(new BasicNameValuePair("userNick", userNick));
		params.add(new BasicNameValuePair("areaCode", areaCode));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/icity2ItvUserLogin", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 手机号绑定的电视账号（prodOffer.iptvAccount）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getIptvAccount(String userMdn) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The lookup uses the phone number alone, with no userId in the form.
		params.add(new BasicNameValuePair("userMdn", userMdn));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getIptvAccount", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 把电视账号（扫码所得或手机号关联的）绑定到用户，回复中有 iptvAccount、userType
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> userBinding(String userId, String userMdn, String iptvAccount) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userMdn", userMdn));
		// Nothing here ties this call to getIptvAccount. The caller must pass the account to bind,
		// for example the prodOffer.iptvAccount read from that reply.
		params.add(new BasicNameValuePair("iptvAccount", iptvAccount));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/userBinding", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 个人中心：奖品分类（prizeList）、观看记录（recordList）、收藏（collectList）、帮助分类（helperList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getUserCenter(String userId, String userAccount) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		// The four lists arrive in one reply, each as a List of Maps after Jackson's default
		// untyped binding. JSON numbers inside them become Integer, Long or Double, not strings.
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getUserCenter", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 用户的卡券（cardList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getUserCardList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getUserCardList", params);
		// This method and the two after it differ only in their path. Each posts just userId and
		// returns the whole reply map.
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 用户的观看码（watchCodeList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getUserWatchCodeList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getUserWatchCodeList", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 用户的实物奖品（prizeList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getUserRealPrizeList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getUserRealPrizeList", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 一个帮助分类下的问答（helperList：title、content）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getHelperList(String classId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The form carries only classId, with no user field.
		params.add(new BasicNameValuePair("classId", classId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getHelperList", params);
		return objectMapper.readValue(result, Map.class);
	}
}
