package com.bribetor.icity.protocol;
import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Client for the icce server endpoints. Every method first replaces params with a new list, so no
 * field from an earlier call is sent again. It then form-posts to the server base plus an endpoint
 * path. The reply is returned as a map, or as raw JSON text for the high-speed rail calls.
 */
public class IcityDataApi {

	private List<BasicNameValuePair> params;
	/**
	 * One mapper serves every call. Reading into Map.class turns JSON objects into maps, arrays
	 * into lists, and numbers into Integer, Long or Double, so callers must cast each value they
	 * pull out.
	 */
	public static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 获取banner评论接口
	 */
	public Map<String, Object> getBannerComment(String page_size, String pageIndex, String msg_id, String type, String accountID,String user_id, String end_time) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		// The caller's pageIndex is sent under the key page_num.
		params.add(new BasicNameValuePair("page_num", pageIndex));
		params.add(new BasicNameValuePair("msg_id", msg_id));
		params.add(new BasicNameValuePair("comment_type", type));
		params.add(new BasicNameValuePair("user_account", accountID));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("end_time", end_time));
		// The endpoint path is appended with no separator, so the configured base must end with a
		// slash. Every endpoint in this class relies on that.
		String json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_comment" ,params);
		// Request and parse errors are not caught here; they reach the caller through the throws
		// clause.
		Map<String,Object> resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/**
	 * 发表新评论接口
	 */
	public Map<String, Object> bannerComment(String user_id, String accountID, String comment, String msg_id, String type, String nick, String user_head, String account) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("msg_id", msg_id));
		params.add(new BasicNameValuePair("comment_type", type));
		params.add(new BasicNameValuePair("content", comment));
		params.add(new BasicNameValuePair("user_account", accountID));
		params.add(new BasicNameValuePair("user_nick", nick));
		params.add(new BasicNameValuePair("user_head", user_head));
		// The account argument is sent under the key replayAccount, spelled as shown.
		params.add(new BasicNameValuePair("replayAccount", account));
		String json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_add_comment" ,params);
		Map<String,Object> resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/**
	 * 第三方认证登录接口
	 */
	public Map<String, Object> thirdLogin(String accountID,String imei, String imsi, String os_version, String mobile_model, String client_version, String nike, String headimgurl, String account_type, String sex) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", accountID));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		// client_type is fixed at "2" and has no parameter to vary it. The same holds in every
		// method that sends it.
		params.add(new BasicNameValuePair("client_type", "2"));	
		params.add(new BasicNameValuePair("client_version", client_version));	
		params.add(new BasicNameValuePair("mobile_model", mobile_model));	
		params.add(new BasicNameValuePair("system_version", os_version));
		params.add(new BasicNameValuePair("head_img", headimgurl));
		params.add(new BasicNameValuePair("user_nick", nike));
		params.add(new BasicNameValuePair("account_type", account_type));
		params.add(new BasicNameValuePair("sex", sex));
		String json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_save_third_login" ,params);
		Map<String,Object> resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	
	/**
	 * 获取手机拨号列表
	 */
	public Map<String, Object> getPhoneList(String id, String accountID) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", id));
		params.add(new BasicNameValuePair("user_account", accountID));
		params.add(new BasicNameValuePair("client_type", "2"));	
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_used_phone" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String,Object> resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/**
	 * 获取交通动态列表
	 */
	public Map<String, Object> getTrafficData(String type) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_traffic_list" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String,Object> resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/*
	 * 
	 * 获取专题新闻列表
	topics_id：专题id
user_id: 用户编号
user_account: 用户帐号
client_type：客户端类型
	 */
	public Map<String, Object> getSpecialNews(String topics_id, String user_id, String accountID) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("topics_id", topics_id));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", accountID));
		params.add(new BasicNameValuePair("client_type", "2"));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_news_topics_list" ,params);
			System.out.println("====================专题新闻Json串：===="+json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Map<String,Object> resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/*
	 * 个人中心功能接口
	 * 我的评论，我的评论
	 * */
	public Map<String, Object> getMyCommentList(String page_size,
			String user_id, String user_account, String end_time, String method) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("method", method));
		String json = "";
		// Unlike getPhoneList, this method does not catch request failures; they reach the caller.
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_my_comment", params);
		Log.e("getMyCommentList:"+method, json);
		Map<String, Object>  resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}

	/*
	 * 个人中心功能接口
	 * 添加收藏
	 * */
	public Map<String, Object> saveCollection(String user_id, String user_account,
			String business_id, String method) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("business_id", business_id));
		// This endpoint names the type field collect_type, while the list endpoint uses
		// collection_type. The two key names must not be swapped.
		params.add(new BasicNameValuePair("collect_type", method));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_my_collection_save", params);
		Log.e("saveCollection:", json);
		Map<String, Object>  resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}

	/*
	 * 个人中心功能接口
	 * 查询是否已收藏
	 * */
	public Map<String, Object> isCollectedBusiness(String user_id, String user_account,
			String buss_id) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("buss_id", buss_id));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_is_collection", params);
		Log.e("isCollection:", json);
		Map<String, Object>  resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/*
	 * 个人中心功能接口
	 * 我的收藏，收藏列表
	 * */
	public Map<String, Object> getMyFavouriteList(String pagenum,
			String user_id, String user_account, String time, String method) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pagenum", pagenum));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("collection_type", method));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_my_collection_list", params);
		Log.e("getMyFavouriteList:"+method, json);
		Map<String, Object>  resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	
	/*
	 * 个人中心功能接口
	 * 删除收藏
	 * */
	public Map<String, Object> delMyFavouriteList(String user_id,
			String user_account, String collect_id) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("collect_id", collect_id));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_my_collection_delete", params);
		Log.e("delMyFavouriteList:", json);
		Map<String, Object>  resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	
	/*
	 * 天天广告位接口
	 * 天天广告位列表
	 * */
	public Map<String, Object> getAdInfo(String userAccount, String ad_key) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("ad_key", ad_key));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/ic_get_ad_info", params);
		Log.e("getAdInfo:", json);
		Map<String, Object>  resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/*
	 * 天天钱包接口
	 * 获取天天钱包信息*/
	
	public Map<String, Object> getUserWalletInfo(String userID, String account, String client_version)  throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("client_version", client_version));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/ic_wallet_info", params);
		Log.e("getUserWalletInfo", json);
		// Wallet replies are parsed with JSONUtil rather than the shared mapper.
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		return resultMap;
	}
	
	/*
	 * 天天钱包接口
	 * 生成用户订单*/
	public Map<String, Object> saveUserOrderInfo(String userID, String account, String payPwd,
			String merchant_id, String order_id, String goods_name,
			String goods_des, String pay_amount, String total_amount,
			String order_url, String goods_img, String goods_type,
			String goods_id, String goods_num, String goods_price,
			String balance_amount, String notify_url, String pay_type,
			String client_type, String receive_address, String pwdResult,String randJnlNo,String random, String goodsList, String remark, String idCard, String realName)  throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("pay_pwd", payPwd));
		params.add(new BasicNameValuePair("merchant_id", merchant_id));
		params.add(new BasicNameValuePair("order_id", order_id));
		params.add(new BasicNameValuePair("goods_name", goods_name));
		params.add(new BasicNameValuePair("goods_des", goods_des));
		params.add(new BasicNameValuePair("pay_amount", pay_amount));
		params.add(new BasicNameValuePair("total_amount", total_amount));
		params.add(new BasicNameValuePair("order_url", order_url));
		params.add(new BasicNameValuePair("goods_img", goods_img));
		params.add(new BasicNameValuePair("goods_type", goods_type));
		params.add(new BasicNameValuePair("goods_id", goods_id));
		params.add(new BasicNameValuePair("goods_num", goods_num));
		params.add(new BasicNameValuePair("goods_price", goods_price));
		params.add(new BasicNameValuePair("balance_amount", balance_amount));
		params.add(new BasicNameValuePair("notify_url", notify_url));
		params.add(new BasicNameValuePair("pay_type", pay_type));
		params.add(new BasicNameValuePair("client_version", client_type));
		params.add(new BasicNameValuePair("receive_address", receive_address));
		params.add(new BasicNameValuePair("goods_list", goodsList));
		params.add(new BasicNameValuePair("pwdResult", pwdResult));
		params.add(new BasicNameValuePair("randJnlNo", randJnlNo));
		params.add(new BasicNameValuePair("random", random));
		params.add(new BasicNameValuePair("remark", remark));
		params.add(new BasicNameValuePair("idCard", idCard));
		params.add(new BasicNameValuePair("realName", realName));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_pay_order", params);
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		Log.e("saveUserOrderInfo", json);
		return resultMap;
	}
	
	/*
	 * 账户交易记录接口*/
	public Map<String, Object> getAccountTradeList(String userID, String account, String time,
			String pageSize)  throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("pagenum", pageSize));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_user_wallet_bill_list", params);
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		Log.e("getAccountTradeList", json);
		return resultMap;
	}
	
	/*
	 * 提现到银行卡接口*/
	public Map<String, Object> getMoneyToBank(String userID, String account, String money, String bank_id)  throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		// Withdrawal posts to the same ic_wallet_info endpoint as getUserWalletInfo. The fixed
		// method value "withdrawal" is what separates the two requests.
		params.add(new BasicNameValuePair("method", "withdrawal"));
		params.add(new BasicNameValuePair("amount", money));
		params.add(new BasicNameValuePair("bank_id", bank_id));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/ic_wallet_info", params);
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		return resultMap;
	}
	
	/*
	 * 获取用户银行卡列表*/
	public Map<String, Object> getUserBankList(String userID)  throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/icity_user_bank_card_list", params);
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		Log.e("getUserBankList", json);
		return resultMap;
	}
	
	/*
	 * 删除银行卡
	 *  */
	public Map<String, Object> deleteBankCards(String userID, String account, String bank_name, String cardNum)  throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("bank_id", bank_name));
		params.add(new BasicNameValuePair("card_number", cardNum));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/ic_bank_card_delete", params);
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		Log.e("deleteBankCards", json);
		return resultMap;
	}

	/*
	 * 获取银行、省、市列表*/
	public Map<String, Object> getBankList(String userID, String account, String method, String bank_id, String province_id, String cityId)  throws Exception {
		// One endpoint serves the bank, province and city lists. Only method and the three ids
		// differ between calls.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("method", method));
		// The keys bankNa, bankPro and bankCi carry the bank, province and city ids exactly as
		// given.
		params.add(new BasicNameValuePair("bankNa", bank_id));
		params.add(new BasicNameValuePair("bankPro", province_id));
		params.add(new BasicNameValuePair("bankCi", cityId));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/ic_bank_choice", params);
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		Log.e("getBankList", json);
		return resultMap;
	}

	/*
	 * 保存银行卡信息
	 *  */
	public Map<String, Object> saveBank(String userID, String account, String card_name, String card_number,
			String bank_name, String bank_province, String bank_city, String sub_bank, String bank_img)  throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("card_name", card_name));
		params.add(new BasicNameValuePair("card_number", card_number));
		params.add(new BasicNameValuePair("bank_name", bank_name));
		params.add(new BasicNameValuePair("bank_province", bank_province));
		params.add(new BasicNameValuePair("bank_city", bank_city));
		params.add(new BasicNameValuePair("sub_bank", sub_bank));
		params.add(new BasicNameValuePair("bank_img", bank_img));
		params.add(new BasicNameValuePair("type", "00A"));
		String json = "";
		json = HttpClient.post(Configuration.getServerUrl() + "icce/ic_bank_card_save", params);
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		Log.e("saveBank", json);
		return resultMap;
	}

	/*
	 * 高铁服务接口
	 * 获取所有线路信息
	 */
	public String getHSRData(String userID, String account, String lineCode) throws Exception {
		// The high-speed rail calls return the reply text unparsed, so callers parse it
		// themselves.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("road_code", lineCode));
		String json = "";
		// A failed request is printed and swallowed, so this method returns an empty string
		// instead of throwing. Callers must allow for an empty result before parsing.
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_hsr_lines" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 高铁服务接口
	 * 获取线路隧道信息
	 */
	public String getHSRTunnels(String userID, String account, String lineCode) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("road_code", lineCode));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_hsr_tunnels" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 高铁服务接口
	 * 获取线路服务信息
	 */
	public String getHSRService(String userID, String account, String lineCode) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("road_code", lineCode));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_hsr_service" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 高铁服务接口
	 * 获取线路车站列表
	 */
	public String getHSRStation(String userID, String account, String lineCode) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("road_code", lineCode));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_hsr_station" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/*
	 * 高铁服务接口
	 * 获取线路名称与编码列表
	 */
	public String getHSRRoadList(String userID, String account) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_hsr_name_and_code" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/*
	 * 高铁服务接口
	 * 按线路获取线路信息
	 */
	public String getHSRDataByRoad(String userID, String account, String road) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", account));
		params.add(new BasicNameValuePair("road_code", road));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_hsr_lines_by_name" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/*
	 * 高铁服务接口
	 * 获取所有最新消息
	 */
	public String getHSRNewNotices(String userID, String account, String time) throws Exception {
		//sign=md5(密钥 + time + ":" + userAccount)
		String key = "YOUR_HSR_SIGN_KEY";
		// The sign is the MD5 of the key, then time, a colon, then the account, in that order with
		// no other separators. With time 1500 and account a1, the hashed text is the key followed
		// by "1500:a1". Changing the order, the separator or the values that go in gives a
		// different sign.
		String encryStr = key+time+":"+account;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		// The signed calls send the account under userAccount, not under the user_account key that
		// the other calls use.
		params.add(new BasicNameValuePair("userAccount", account));
		// time and userAccount must carry exactly the values that went into encryStr, since the
		// sign is built from those two values and nothing else.
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(encryStr)));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_hsr_newtrafficnotice" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the request failed, json is still the empty string at this point, so the log line
		// shows an empty reply.
		Log.e("getHSRNewNotices", json);
		return json;
	}
	
	/*
	 * 高铁服务接口
	 * 获取所有隧道进出口状态信息
	 */
	public String getHSRInOutData(String userID, String account, String time) throws Exception {
		//sign=md5(密钥 + time + ":" + userAccount)
		String key = "YOUR_HSR_SIGN_KEY";
		// Same signing rule as getHSRNewNotices: MD5 of the key, time, a colon and the account, in
		// that order.
		String encryStr = key+time+":"+account;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("userAccount", account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(encryStr)));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_hsr_passageway" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("getHSRInOutData", json);
		return json;
	}
	
	/*
	 * 高铁服务接口
	 * 获取距离较近的节点进出状态信息
	 */
	public String getHSRNearInOut(String userID, String account, String time, String long_point, String lat_point) throws Exception {
		//sign=md5(密钥 + time + ":" + userAccount)
		String key = "YOUR_HSR_SIGN_KEY";
		// Same signing rule as getHSRNewNotices. The lng and lat fields are not part of the signed
		// text.
		String encryStr = key+time+":"+account;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("userAccount", account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(encryStr)));
		params.add(new BasicNameValuePair("lng", long_point));
		params.add(new BasicNameValuePair("lat", lat_point));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_nearly_station" ,params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("getHSRNearInOut", json);
		return json;
	}
	
	/*
	 * 高铁服务接口
	 * 计算本次乘坐的车票价格信息信息
	 */
	public String getHSRSpeedMoney(String userID, String account, String time, String exitStationId, String entryStationId) throws Exception {
		//sign=md5(密钥 + time + ":" + userAccount)
		String key = "YOUR_HSR_SIGN_KEY";
		// Same signing rule as getHSRNewNotices. The station ids are not part of the signed text.
		String encryStr = key+time+":"+account;
		params = new ArrayList<BasicNameValuePair>();
		// This endpoint takes the user under userId, unlike the user_id key sent by every other
		// call in this class.
		params.add(new BasicNameValuePair("userId", userID));
		params.add(new BasicNameValuePair("userAccount", account));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(encryStr)));
		params.add(new BasicNameValuePair("exitStationId", exitStationId));
		params.add(new BasicNameValuePair("entryStationId", entryStationId));
		// There is no try block here, so request failures reach the caller. The log line only runs
		// once a reply has arrived.
		String json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_hsr_mileage" ,params);
		Log.e("getHSRSpeedMoney", json);
		return json;
	}
}
