/*
 * Client for the TV module's goods cards: each method posts form parameters to its itv/ endpoint
 * and parses the whole JSON reply into a generic Map for the caller.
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
 * 电视模块的商品卡接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class CardClient {

	/**
	 * One shared mapper, reused across calls and instances.
	 */
	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 商品卡详情（goodsInfo）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getGoodsCardInfo(String goodsId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("goodsId", goodsId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getGoodsCardInfo", params);
		// Nested JSON objects and arrays come back as Maps and Lists; the caller checks resCode
		// before reading goodsInfo.
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 商品卡分类及其商品（goodsCardList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getGoodsCardList(String userId) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getGoodsCardList", params);
		// Same parsing as getGoodsCardInfo; network or parse errors propagate to the caller as
		// exceptions.
		return objectMapper.readValue(result, Map.class);
	}
}
