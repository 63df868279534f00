package com.bribetor.icity.protocol;

import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class IcityDataApi {
	private List<BasicNameValuePair> params;
	public static ObjectMapper objectMapper = new ObjectMapper();


	/**
	 * 我的评论-设置隐藏/取消隐藏接口
	 * @param user_id
	 * @param user_account
	 * @param user_nick
	 * @param comment_id
	 * @param time
	 * @param state
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> setMerchantCommnetState(String user_id,
			String user_account, String user_nick, String comment_id ,String time,String state)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_nick", user_nick));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("comment_id", comment_id));
		params.add(new BasicNameValuePair("state", state));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_update_merchant_comment_state", params);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	public Map<String, Object> saveMerchantComment(String user_id,
			String user_account, String time, String content, String merchant_id
			,String merchantname,String user_nick,String commentId
			,String re_user_id,String tp,String re_user_nick,String lon,
			String lat,String comment_id,String comment_grade,String logcode)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_nick", user_nick));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		params.add(new BasicNameValuePair("comment_id", commentId));
		params.add(new BasicNameValuePair("merchant_key", merchant_id));
		params.add(new BasicNameValuePair("merchant_name", merchantname));
		params.add(new BasicNameValuePair("comment_type", tp));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("re_user_id", re_user_id));
		params.add(new BasicNameValuePair("re_user_nick", re_user_nick));
		params.add(new BasicNameValuePair("re_comment_id", comment_id));
		params.add(new BasicNameValuePair("lng", lon));
		params.add(new BasicNameValuePair("lat",lat));
		params.add(new BasicNameValuePair("comment_grade", comment_grade));
		params.add(new BasicNameValuePair("consume_log_key", logcode));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_save_merchant_comment", params);
		Log.e("merchantComment", newsStr);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	public Map<String, Object> saveMerchantCommnetPraise(String user_id,
			String user_account, String comment_id ,String time)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("comment_id", comment_id));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_save_merchant_comment_praise", params);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	public Map<String, Object> getMerchantCouponInfo(String user_id,
			String user_account, String coupons_key ,String time)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("coupons_key", coupons_key));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_get_merchant_coupons_details", params);
		Log.e("getMerchantCouponInfo", newsStr);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	public Map<String, Object> getMerchantPreInfo(String user_id,
			String user_account, String discount_key ,String time)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("discount_key", discount_key));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_get_merchant_discount_details", params);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	public Map<String, Object> getMerchantcardDetails(String user_id,
			String user_account, String card_key ,String time)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("card_key", card_key));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_get_cards_details", params);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	public Map<String, Object> deleteUserMerchantCoupons(String user_id,
			String user_account, String coupons_code_key ,String time)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("coupons_code_key", coupons_code_key));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_delete_user_coupons", params);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	public Map<String, Object> getMerchantVerifyResult(String user_id,
			String user_account,String log_key, String time)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("log_key", log_key));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_get_verify_result", params);
		Log.e("getMerchantVerifyResult", newsStr);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}
	/**
	 * 商圈数据
	 * @param user_account
	 * @param time
	 * @param user_id
	 * @param sign
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getBusinessCircle(String user_account,
			String time, String user_id, String sign,String area_code,String client_type)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("area_code", area_code));
		params.add(new BasicNameValuePair("client_type", client_type));
		String url = Configuration.getServerUrl() + "icce/icity_get_business_circle";
		String json = HttpClient.post(url, params);
		Map<String,Object> map =objectMapper.readValue(json, Map.class);
		return map;
}
	
	/**
	 * 商户分类数据
	 * @param user_account
	 * @param time
	 * @param user_id
	 * @param sign
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getCategory(String user_account,
			String time, String user_id, String sign,String category_key,String client_type)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("category_key", category_key));
		params.add(new BasicNameValuePair("client_type", client_type));
		String url = Configuration.getServerUrl() + "icce/icity_get_merchant_category";
		String json = HttpClient.post(url, params);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	
	public Map<String, Object> getMerchantList(String user_account,
			String time, String user_id, String sign,String category_key,
			String client_type,String circle_key,String order_type,
			String lat,String lng,String page_num,String area_code,String near_distance)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("category_key", category_key));
		params.add(new BasicNameValuePair("client_type", client_type));
		params.add(new BasicNameValuePair("circle_key", circle_key));
		params.add(new BasicNameValuePair("order_type", order_type));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lng", lng));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("area_code", area_code));
		params.add(new BasicNameValuePair("near_distance", near_distance));
		String url = Configuration.getServerUrl() + "icce/icity_get_merchants_list";
		String json = HttpClient.post(url, params);
		Log.e("getMerchantList", json);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	
	public Map<String, Object> getMerchantListByCard(String user_account,
			String time, String user_id, String sign,String lat,String lng,String page_num,
			String client_type,String card_key,String circle_key,String order_type,String near_distance)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("client_type", client_type));
		params.add(new BasicNameValuePair("circle_key", circle_key));
		params.add(new BasicNameValuePair("order_type", order_type));
		params.add(new BasicNameValuePair("lat", lat));
		params.add(new BasicNameValuePair("lng", lng));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("card_key", card_key));
		params.add(new BasicNameValuePair("near_distance", near_distance));
		String url = Configuration.getServerUrl() + "icce/icity_get_merchants_list_by_card";
		String json = HttpClient.post(url, params);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	
	
	public Map<String, Object> getSearchMerchantList(String user_account,
			String time, String user_id, String sign,String client_type,String name_key,String cardKey,String category_key)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("client_type", client_type));
		params.add(new BasicNameValuePair("name_key", name_key));
		params.add(new BasicNameValuePair("card_key", cardKey));
		params.add(new BasicNameValuePair("category_key", category_key));
		String url = Configuration.getServerUrl() + "icce/icity_search_merchant_by_name";
		String json = HttpClient.post(url, params);
		Log.e("getSearchMerchantList", json);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	
	public Map<String, Object> getCardsList(String user_account,
			String time, String user_id, String sign,String client_type)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("client_type", client_type));
		String url = Configuration.getServerUrl() + "icce/icity_get_cards_list_by_user";
		String json = HttpClient.post(url, params);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	
	public Map<String, Object> getCouponsList(String user_account,
			String time, String user_id, String sign,String client_type)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("client_type", client_type));
		String url = Configuration.getServerUrl() + "icce/icity_get_coupons_list_by_user";
		String json = HttpClient.post(url, params);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	
	
	
	/**
	 * 删除会员卡
	 * @param user_account
	 * @param time
	 * @param user_id
	 * @param sign
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> deleteUserCard(String user_account,
			String time, String user_id, String sign,String client_type,String cards_user_key)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("client_type", client_type));
		params.add(new BasicNameValuePair("cards_user_key", cards_user_key));
		String url = Configuration.getServerUrl() + "icce/icity_delete_user_card_service";
		String json = HttpClient.post(url, params);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	
	
	public Map<String, Object> getCardsUse(String user_account,
			String time, String user_id, String sign,String client_type,String cards_user_key)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("client_type", client_type));
		params.add(new BasicNameValuePair("cards_user_key", cards_user_key));
		String url = Configuration.getServerUrl() + "icce/icity_get_cards_use_log";
		String json = HttpClient.post(url, params);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	public Map<String, Object> getCardsCode(String user_account,
			String time, String user_id, String sign,String client_type,
			String cards_user_key,String card_key,String auto_refresh)throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("client_type", client_type));
		params.add(new BasicNameValuePair("cards_user_key", cards_user_key));
		params.add(new BasicNameValuePair("card_key", card_key));
		params.add(new BasicNameValuePair("auto_refresh", auto_refresh));
		String url = Configuration.getServerUrl() + "icce/icity_get_cards_code";
		String json = HttpClient.post(url, params);
		Map<String,Object> map = objectMapper.readValue(json, Map.class);
		return map;
}
	public Map<String, Object> getVerifyCouponsByUser(String user_id,
			String user_account, String coupons_key ,String time)
			throws Exception {
		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("coupons_key", coupons_key));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_verify_coupons_by_user", params);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}
	public Map<String, Object> getUnCommentConsumeLogList(String user_id,
			String user_account, String time,String end_time) throws Exception {

		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_get_uncomment_consume_log", params);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	/**
	 * 我的评论
	 * @param user_id
	 * @param user_account
	 * @param time
	 * @param end_time
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getCommentedConsumeLogList(String user_id,
														   String user_account, String time,String end_time) throws Exception {

		String sign = "icity-merchant:" + time + ":" + user_account + ":"
				+ user_id;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		String newsStr = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_get_commented_consume_log", params);

		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	/**
	 * 新闻频道列表
	 *
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getIndexNewsChannelList(String user_id,
													   String user_account, String time, String area_code) throws Exception {
		String sign = "icity-api" + ":" + time + ":"
				+ "5.1.0" + ":"
				+ "2";
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("userAccount", user_account));
		params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
		params.add(new BasicNameValuePair("client_typeS", "2"));
		params.add(new BasicNameValuePair("timeS", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		params.add(new BasicNameValuePair("area_code", area_code));
		String newsStr = HttpClient.post(Configuration.getServerNewUrl()
				+ "icce5/icity_news_channel", params);
		Log.e("getIndexNewsChannelList", newsStr);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	/**
	 * 新闻列表
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getIndexNewsList(String user_id,
												String user_account, String time, String channelId, String area_code, String end_time, String page_size) throws Exception {
		String sign = "icity-api" + ":" + time + ":"
				+ "5.1.0" + ":"
				+ "2";
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("userAccount", user_account));
		params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
		params.add(new BasicNameValuePair("client_typeS", "2"));
		params.add(new BasicNameValuePair("timeS", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		params.add(new BasicNameValuePair("channelId", channelId));
		params.add(new BasicNameValuePair("area_code", area_code));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("page_size", page_size));
		String newsStr = HttpClient.post(Configuration.getServerNewUrl()
				+ "icce5/icity_news_list", params);
		Log.e("getIndexNewsList", newsStr);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

	/**
	 * 热门搜索
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getHotSearchKeyList(String user_id,
												   String user_account, String time, String area_code) throws Exception {
		String sign = "icity-api" + ":" + time + ":"
				+ "5.1.0" + ":"
				+ "2";
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("userAccount", user_account));
		params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
		params.add(new BasicNameValuePair("client_typeS", "2"));
		params.add(new BasicNameValuePair("timeS", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(sign)
				.toUpperCase()));
		params.add(new BasicNameValuePair("area_code", area_code));
		String newsStr = HttpClient.post(Configuration.getServerNewUrl()
				+ "icce5/icity_keywords_list", params);
		Log.e("getHotSearchKeyList", newsStr);
		Map<String,Object> map = objectMapper.readValue(newsStr, Map.class);
		return map;
	}

}
