package com.bribetor.icity.protocol;

import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class IcityDataApi {
	private List<BasicNameValuePair> params;
	public static ObjectMapper objectMapper = new ObjectMapper();
	private String resCode;

	/**
	 * @函数功能: 删除用户车辆信息
	 * @throws Exception
	 */
	public boolean deleteCar(String vehicleId, String userId) throws Exception {
		boolean retValue = false;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("vehicle_id", vehicleId));
		params.add(new BasicNameValuePair("user_id", userId));
		String tempurl = Configuration.getServerUrl() + "icce/ic_delete_motor";
		String deleteRet = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, String> retMapJSON = mapper.readValue(deleteRet, Map.class);
		String resCode = retMapJSON.get("res_code");
		if (resCode != null && "0".equals(resCode)) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * @函数功能: 保存用户车辆信息
	 * @throws Exception
	 */
	public boolean initLocalCarInfo(String carList,String userId, String userAccount) throws Exception {
		boolean retValue = false;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("motor_list", carList));

		String tempurl = Configuration.getServerUrl() + "icce/ic_save_motor";
		String deleteRet = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, String> retMapJSON = mapper.readValue(deleteRet, Map.class);
		String resCode = retMapJSON.get("res_code");
		if (resCode != null && "0".equals(resCode)) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * @函数功能: 机动车及驾驶证处理首页数据请求(违法查询)
	 * 
	 * @throws Exception
	 */
	public String getCarpeccancyIndexData(String areaCode, String userId,
			String userAccount, String timeStr) throws Exception {
		String signValue = "icity-" + "findIllegal" + timeStr + ":" + userId;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("time", timeStr));
		params.add(new BasicNameValuePair("areaCode", areaCode));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
		String tempurl = Configuration.getServerUrl()
				+ "icce/icity_illegal_home";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("getCarpeccancyIndexData", deleteRet);
		return deleteRet;
	}

	/**
	 * @函数功能: 保存机动车信息(违法查询)
	 * 
	 * @throws Exception
	 */
	public String saveCarInfo(String userId, String userAccount,
			String createTime, String vehicle_id, String vehicle_code,
			String vehicle_name, String vehicle_place, String vehicle_number,
			String vehicle_vin, String short_remind) throws Exception {
		String signValue = "icity-" + "findIllegal" + createTime + ":" + userId;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("create_time", createTime));
		params.add(new BasicNameValuePair("vehicle_id", vehicle_id));
		params.add(new BasicNameValuePair("vehicle_code", vehicle_code));
		params.add(new BasicNameValuePair("vehicle_name", vehicle_name));
		params.add(new BasicNameValuePair("vehicle_place", vehicle_place));
		params.add(new BasicNameValuePair("vehicle_number", vehicle_number));
		params.add(new BasicNameValuePair("vehicle_vin", vehicle_vin));
		params.add(new BasicNameValuePair("short_remind", short_remind));
		params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
		String tempurl = Configuration.getServerUrl()
				+ "icce/icity_illegal_save";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("saveCarInfo", deleteRet);
		return deleteRet;
	}

	/**
	 * @函数功能：查询消息信息
	 * @param id
	 *            消息id
	 * @param type
	 *            类型
	 * @return
	 * @throws Exception
	 */
	public String getMsgDetail(String id, String type) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("type", type));
		String tempurl = Configuration.getServerUrl() + "icce/user_msg_detail";
		String deleteRet = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, String> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON.get("data");
	}

	/**
	 * @函数功能：新闻访问记录
	 * @param userId
	 *            用户id
	 * @param id
	 *            新闻id
	 * @throws Exception
	 */
	public void newsVisit(String userId, String id) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("news_id", id));
		params.add(new BasicNameValuePair("longitued", Cache.LOCATION_LONGITUDE
				+ ""));
		params.add(new BasicNameValuePair("latitude", Cache.LOCATION_LATITUDE
				+ ""));
		String tempurl = Configuration.getServerUrl()
				+ "icce/icity_news_visit";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("newsVisit", deleteRet);
	}

	/**
	 * @函数功能：点击次数统计
	 * @param mobile
	 *            用户账号
	 * @throws Exception
	 */
	public void viewClick(String userId, String mobile, String imei,
			String imsi, String bCode, String clientVer) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", mobile));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("b_code", bCode));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("client_ver", clientVer));
		params.add(new BasicNameValuePair("lon", Cache.LOCATION_LONGITUDE + ""));
		params.add(new BasicNameValuePair("lat", Cache.LOCATION_LATITUDE + ""));
		String tempurl = Configuration.getServerUrl()
				+ "icce/icity_nicolas_cage";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.d("viewClick", deleteRet);
	}

	/**
	 * @函数功能：广告访问次数统计
	 * @param adKey
	 *            广告key
	 * @throws Exception
	 */
	public void adViewLog(String userId, String imei, String imsi, String adKey)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("ad_key", adKey));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("lng", Cache.LOCATION_LONGITUDE + ""));
		params.add(new BasicNameValuePair("lat", Cache.LOCATION_LATITUDE + ""));
		String tempurl = Configuration.getServerUrl() + "icce/icity_ad_visit";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.d("adViewLog", deleteRet);
	}

	/**
	 * @函数功能：查询流量信息
	 * @param mobile
	 *            用户账号
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> callsFlowSearch(String mobile, String userId)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("type", "2"));
		String tempurl = Configuration.getServerUrl()
				+ "icce/calls_flow_search";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("callsFlowSearch", deleteRet);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @函数功能：刷新我的数据
	 * @param mobile
	 *            用户账号
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> myRefreshData(String mobile, String userId)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", mobile));
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("client_type", "2"));

		String tempurl = Configuration.getServerUrl() + "icce/ic_refresh_data";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("myRefreshData", deleteRet);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @函数功能：判断某类型商品是否可下单
	 * @param goodId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> judgeCanOrder(String goodId, String userId)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("goodId", goodId));
		params.add(new BasicNameValuePair("userId", userId));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_judge_can_order";
		String deleteRet = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @函数功能： 确定收货方法
	 * @param userId
	 * @param orderCode
	 * @return
	 * @throws Exception
	 */
	public boolean confirmGoods(String userId, String orderCode)
			throws Exception {
		boolean retValue = false;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("order_id", orderCode));
		String tempurl = Configuration.getServerUrl() + "icce/ic_confirm_goods";
		String deleteRet = HttpClient.post(tempurl, params);
		if (deleteRet != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet,
					Map.class);
			String resCode = StringHelper.toString(retMapJSON.get("res_code"));
			if (resCode != null && "0".equals(resCode)) {
				retValue = true;
			}
		}
		return retValue;
	}

	/**
	 * @function 查询退款券码列表
	 * @param userId
	 *            用户id
	 * @param orderCode
	 *            订单id
	 * @return
	 * @throws Exception
	 */
	public List<Map<String, Object>> refundCodesList(String userId,
			String orderCode) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("orderId", orderCode));
		String tempurl = Configuration.getServerUrl() + "icce/ic_refund_list";
		String deleteRet = HttpClient.post(tempurl, params);
		JSONUtil jsonUtil = new JSONUtil();
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = jsonUtil.readJsonMapObject(deleteRet);
		List<Map<String, Object>> codesList = (List<Map<String, Object>>) retMapJSON
				.get("codes");
		return codesList;
	}

	/**
	 * @function 提交订单
	 * @param good_id
	 *            商品id
	 * @param good_num
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> orderCommit(String mobile, String good_id,
			String good_num, String logistics_type, String receipt_address)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("good_id", good_id));
		params.add(new BasicNameValuePair("good_num", good_num));
		params.add(new BasicNameValuePair("logistics_type", logistics_type));
		params.add(new BasicNameValuePair("receipt_address", receipt_address));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_order_save_new";
		String deleteRet = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @function 提交第三方订单
	 * @param orderCode
	 *            订单编号
	 * @param name
	 * @param mobile
	 * @param amount
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> thirdOrderCommit(String orderCode, String name,
			String mobile, String amount, String url) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("orderCode", orderCode));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("url", url));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_order_save_third";
		String deleteRet = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @函数功能： 查询历史流水
	 * @param user_id
	 *            用户ID
	 * @param page_num
	 *            第几页
	 * @param page_size
	 *            页大小
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> crashFlowList(String user_id, String page_num,
			String page_size) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("page_size", page_size));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_user_balance_log";
		String deleteRet = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @函数功能： 提现功能
	 * @param user_id
	 *            用户ID
	 * @param user_account
	 *            用户账号
	 * @return
	 * @throws Exception
	 */
	public boolean drawCrash(String user_id, String user_account)
			throws Exception {
		boolean retValue = false;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_withdraw_balance_log";
		String deleteRet = HttpClient.post(tempurl, params);
		if (deleteRet != null) {
			ObjectMapper mapper = objectMapper;
			@SuppressWarnings("unchecked")
			Map<String, Object> retMapJSON = mapper.readValue(deleteRet,
					Map.class);
			String resCode = StringHelper.toString(retMapJSON.get("res_code"));
			if (resCode != null && "0".equals(resCode)) {
				retValue = true;
			}
		}
		return retValue;
	}

	/**
	 * 钱包提现申请
	 * 
	 * @param userAccount
	 *            用户账号
	 * @param userId
	 *            用户ID
	 * @param psw
	 *            支付密码
	 * @return 服务端返回结果的map对象。
	 * @throws Exception
	 */
	public Map<String, Object> walletApplyInfo(String clientVer,
			String userAccount, String userId, String bankCard,
			String applyMoney, String userMobile, String method, String psw)
			throws Exception {
		// 密码MD5 加密处理
		String rPsw;
		if (StringHelper.isNotBlank(psw)) {
			rPsw = MD5Util.toMD5(psw);
		} else {
			rPsw = psw;
		}
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_version", clientVer));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("bank_id", bankCard));
		params.add(new BasicNameValuePair("apply_money", applyMoney));
		params.add(new BasicNameValuePair("user_mobile", userMobile));
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("pay_pwd", rPsw));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_wallet_apply";
		String res = HttpClient.post(tempurl, params);
		Log.e("walletApplyInfo", res);
		mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(res, Map.class);
		return retMapJSON;
	}

	/**
	 * 提交退款（新版）
	 * 
	 * @param order_id
	 *            订单id
	 * @return 服务端返回结果的map对象。
	 * @throws Exception
	 */
	public Map<String, Object> refundWithResults(String order_id,
			List<Map<String, String>> codesList, String now_price,
			String user_id, String user_account) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("order_id", order_id));
		params.add(new BasicNameValuePair("now_price", now_price));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		JSONUtil jsonUtil = new JSONUtil();
		String code_list = jsonUtil.writeListMapJSON(codesList);
		params.add(new BasicNameValuePair("codes", code_list));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_refund_new";
		String res = HttpClient.post(tempurl, params);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(res, Map.class);
		return retMapJSON;
	}

	/**
	 * 往期回顾消息列表信息
	 * 
	 * @param page_size
	 *            页大小
	 * @param page_num
	 *            页编号
	 * @param user_account
	 *            用户手机号
	 * @param user_id
	 *            用户ID
	 * @param max_id
	 *            最大ID
	 * @return 服务端返回结果的map对象，请求失败时load_mode为false。
	 * @throws Exception
	 */
	public Map<String, Object> getTogeMsgList(String page_size,
			String page_num, String user_account, String user_id,
			String max_id) throws Exception {
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("max_id", max_id));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("user_id", user_id));
		String tempurl = Configuration.getServerUrl() + "icce/ic_publish_list";
		String deleteRet = "";
		try {
			deleteRet = HttpClient.post(tempurl, params);
		} catch (Exception e) {
			e.printStackTrace();
			deleteRet = " {\"load_mode\":\"false\"}";
		}
		mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * 个人主页的我的关注列表
	 * 
	 * @param page_size
	 *            页大小
	 * @param page_num
	 *            页编号
	 * @param user_account
	 *            用户手机号
	 * @param user_id
	 *            用户ID
	 * @param max_id
	 *            最大ID
	 * @return 服务端返回结果的map对象，请求失败时load_mode为false。
	 * @throws Exception
	 */
	public Map<String, Object> getTogeMsgListRight(String page_size,
			String page_num, String user_account, String user_id,
			String max_id) throws Exception {
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("max_id", max_id));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("end_time", ""));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_get_my_attention";
		String deleteRet = "";
		try {
			deleteRet = HttpClient.post(tempurl, params);
		} catch (Exception e) {
			e.printStackTrace();
			deleteRet = " {\"load_mode\":\"false\"}";
		}
		mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * 个人主页的我的参与接口
	 * 
	 * @param page_size
	 *            页大小
	 * @param page_num
	 *            页编号
	 * @param user_account
	 *            用户手机号
	 * @param user_id
	 *            用户ID
	 * @param max_id
	 *            最大ID
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getMyPartMsgList(String page_size,
			String page_num, String user_account, String user_id,
			String max_id) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("max_id", max_id));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("user_id", user_id));
		String tempurl = Configuration.getServerUrl() + "icce/ic_join_list";
		String deleteRet = "";
		try {
			deleteRet = HttpClient.post(tempurl, params);
		} catch (Exception e) {
			e.printStackTrace();
			deleteRet = " {\"load_mode\":\"false\"}";
		}
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * 往期回顾消息详细信息
	 * 
	 * @param page_size
	 *            页大小
	 * @param page_num
	 *            页编号
	 * @param message_key
	 *            消息ID
	 * @param user_account
	 *            用户手机号
	 * @return 服务端返回结果的map对象。
	 * @throws Exception
	 */
	public Map<String, Object> getTogeMsgDetail(String page_size,
			String page_num, String message_key, String user_account,
			String end_time) throws Exception {
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("message_key", message_key));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("end_time", end_time));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_get_message_detail";
		String deleteRet = HttpClient.post(tempurl, params);
		mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * 获取新闻评论信息
	 * 
	 * @param page_size
	 *            页大小
	 * @param end_time
	 *            结束时间
	 * @param user_id
	 *            当前用戶id
	 * @param newsKey
	 *            新闻id
	 * @param lng
	 *            经度
	 * @param lat
	 *            纬度
	 * @return 包含评论信息的map对象
	 * @throws Exception
	 */
	public Map<String, Object> getNewsCommentDetail(String page_size,
			String newsKey, String end_time, String user_id, String lng,
			String lat) throws Exception {
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("news_id", newsKey));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("user_ids", user_id));
		params.add(new BasicNameValuePair("longitued", lng));
		params.add(new BasicNameValuePair("latitude", lat));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_news_comment_detail";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("getNewsCommentDetail:", deleteRet);
		mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * 获取专区新闻评论列表
	 * 
	 * @param page_size
	 * @param ad_key
	 * @param end_time
	 * @param user_id
	 * @param lng
	 * @param lat
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getAdCommentDetail(String page_size,
			String ad_key, String end_time, String user_id, String lng,
			String lat) throws Exception {
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("ad_key", ad_key));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("user_ids", user_id));
		params.add(new BasicNameValuePair("longitued", lng));
		params.add(new BasicNameValuePair("latitude", lat));
		String tempurl = Configuration.getServerUrl()
				+ "icce/icity_get_ad_details_detail";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("getAdCommentDetail:", deleteRet);
		mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @函数功能： 获取他的信息
	 * @param user_id
	 *            当前用戶id
	 * @param user_account
	 *            当前用戶账号
	 * @param page_size
	 *            页大小
	 * @param page_num
	 *            页编号
	 * @throws Exception
	 */
	public Map<String, Object> getOtherMsgList(String user_id,
			String user_account, String page_size, String page_num,
			String type, String souce_account, String souce_id, String max_id)
			throws Exception {
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("source_account", souce_account));
		params.add(new BasicNameValuePair("source_id", souce_id));
		params.add(new BasicNameValuePair("source_id", souce_id));
		params.add(new BasicNameValuePair("max_id", max_id));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_user_publish_list";
		String deleteRet = HttpClient.post(tempurl, params);
		mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * @param page_size
	 *            页大小
	 * @param end_time
	 *            结束
	 * @param type
	 *            为"2"时查询访客列表，否则查询关注/粉丝列表
	 * @throws Exception
	 */
	public Map<String, Object> getAttentionList(String user_id,
			String user_account, String page_size, String end_time, String type)
			throws Exception {
		Map<String, Object> retMapJSON;
		ObjectMapper mapper;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("end_time", end_time));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		String deleteRet;
		if (type.equals("2")) {
			String tempurl = Configuration.getServerUrl()
					+ "icce/ic_visitor_list";
			deleteRet = HttpClient.post(tempurl, params);
		} else {
			params.add(new BasicNameValuePair("type", type));
			String tempurl = Configuration.getServerUrl()
					+ "icce/ic_attention_fans_list";
			deleteRet = HttpClient.post(tempurl, params);
		}
		mapper = objectMapper;
		retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * 提交新闻投票
	 * 
	 * @param news_id
	 * @param user_id
	 * @param longitude
	 * @param latitude
	 * @param vote_id
	 * @param vote_item_id
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> icSaveNewsVote(String news_id, String user_id,
			String longitude, String latitude, String vote_id,
			String vote_item_id) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("news_id", news_id));
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("vote_id", vote_id));
		params.add(new BasicNameValuePair("vote_item_id", vote_item_id));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_save_news_vote";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("icSaveNewsVote", deleteRet);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = mapper.readValue(deleteRet, Map.class);
		return retMapJSON;
	}

	/**
	 * .点赞
	 * 
	 * @param user_id
	 *            用户id
	 * @param comment_id
	 *            评论id
	 * @param comment_type
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> praiseMessage(String user_id, String comment_id,
			String comment_type) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("Comment_id", comment_id));
		params.add(new BasicNameValuePair("Comment_type", comment_type));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_praise_news_comment";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("praiseMessage", deleteRet);
		ObjectMapper mapper = objectMapper;
		@SuppressWarnings("unchecked")
		Map<String, Object> replayMap = mapper.readValue(deleteRet, Map.class);
		return replayMap;
	}

	/**
	 * 评论删除
	 * 
	 * @param userId
	 * @param commentId
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> deleteComment(String userId, String commentId)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("comment_id", commentId));
		String tempurl = Configuration.getServerUrl()
				+ "icce/icity_delete_comment";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("deleteComment", deleteRet);
		@SuppressWarnings("unchecked")
		Map<String, Object> repalyMap = objectMapper.readValue(deleteRet,
				Map.class);
		return repalyMap;
	}

	/**
	 * 屏蔽评论
	 * 
	 * @param userId
	 * @param commentId
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> shieldComment(String userId, String commentId)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("comment_id", commentId));
		String tempurl = Configuration.getServerUrl()
				+ "icce/icity_shield_comment";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("shieldComment", deleteRet);
		@SuppressWarnings("unchecked")
		Map<String, Object> repalyMap = objectMapper.readValue(deleteRet,
				Map.class);
		return repalyMap;
	}
}
