/*
 * Wraps the two order calls: reading a user's orders and placing a goods-card order. Each posts
 * string form pairs to the base URL plus "itv/" and the method name, then binds the JSON reply to
 * a map. The static mapper is the only shared state.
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
 * 电视模块的订单接口（表单提交到服务端的 itv/ 路径，回复以 resCode "0000" 表示成功）。
 * 网络或解析失败时抛出异常。
 */
public class OrderClient {

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 用户订单聚合：产品订单（productOrderList）和点播订单（moveOrderList）
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getOredrInfo(String userId, String userAccount) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		// The path is a literal that is separate from the method name, so renaming the method does
		// not change the request the server receives.
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getOredrInfo", params);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * 商品卡下单，回复中 resultUrl 为支付页面，orderReqtranSeq 为订单流水号
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getPayPageByGoodsCard(String userId, String goodsId, String goodsName, String totalPrice, String goodsNum, String userAccount, String userMdn, String areaCode) throws Exception {
		// totalPrice and goodsNum are sent as the caller's text with no arithmetic. This client
		// neither checks that the price matches the quantity nor formats the amount.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("goodsId", goodsId));
		params.add(new BasicNameValuePair("goodsName", goodsName));
		params.add(new BasicNameValuePair("totalPrice", totalPrice));
		params.add(new BasicNameValuePair("goodsNum", goodsNum));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("userMdn", userMdn));
		params.add(new BasicNameValuePair("areaCode", areaCode));
		String result = HttpClient.post(Configuration.getServerUrl() + "itv/getPayPageByGoodsCard", params);
		return objectMapper.readValue(result, Map.class);
	}
}
