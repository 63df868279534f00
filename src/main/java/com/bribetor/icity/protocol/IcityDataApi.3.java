package com.bribetor.icity.protocol;
import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.model.BikeLocation;
import com.bribetor.icity.model.BlackList;
import com.bribetor.icity.model.CarInfo;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.model.UserOrder;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.StringHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Client for the app's server endpoints. Each method builds form parameters and posts them under
 * Configuration.getServerUrl(). It then parses the JSON reply into a Map, maps it to model
 * objects, or returns the raw text. Network and parse failures are thrown to the caller.
 */
public class IcityDataApi {

	/**
	 * One mapper is shared by all instances. Jackson's ObjectMapper can be reused across threads
	 * once it is configured.
	 */
	public static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Every request method replaces this list before filling it. One instance must not run two
	 * requests at the same time, or the second call overwrites the first call's parameters before
	 * they are posted.
	 */
	private List<BasicNameValuePair> params;// 请求参数
	private String resCode;

	/**
	 * 更新用户信息
	 * 
	 * @param userID
	 *            用户id
	 * @param userAccount
	 *            用户账号
	 * @param userMobile
	 *            用户手机号
	 * @param head_img
	 *            头像
	 * @param sex
	 *            性别
	 * @param userNick
	 *            昵称
	 * @param verCode
	 *            验证码
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> saveUserInfo(String userID, String userAccount,
			String userMobile, String head_img, String sex, String userNick,
			String verCode) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("user_mobile", userMobile));
		params.add(new BasicNameValuePair("head_img", head_img));
		params.add(new BasicNameValuePair("user_nick", userNick));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("ver_code", verCode));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_update_user_info", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		// The reply is logged only after it parses. If readValue throws, nothing is logged.
		Log.e("saveUserInfo", result);
		return res;
	}
	
	/**
	 * 获取积分商品详情
	 * @param goodID  商品ID
	 * @return Map
	 * @throws Exception 
	 */
	public Map<String,Object> getIntegralGoodDetail(String goodID) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("good_id", goodID));
		
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_market_good_detail", params);
		Map<String, Object> res = JSONUtil.readJsonMapObject(result);
		return res;
	}
	
	/**
	 * 保存通讯录，返回我的好友
	 * 
	 * @param userID
	 *            用户id
	 * @param constacts
	 *            通讯录
	 * @return String
	 * @throws Exception
	 */
	public String getUserFriends(String userID,
			List<Map<String, String>> constacts) throws Exception {

		// The whole contact list travels as one JSON string in the "json" form field, not as
		// separate parameters.
		String mapJSON = JSONUtil.writeListMapJSON(constacts);
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("json", mapJSON));
		String result = "";
		// Only OutOfMemoryError is caught here. It is printed, result keeps its initial value, and
		// the parsing below still runs. Any other exception from the post propagates to the
		// caller.
		try {
			result = HttpClient.post(Configuration.getServerUrl()
					+ "icce/ic_json_save", params);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// friend_json is cast to String, so it must arrive as a JSON string or be absent. The
		// method returns it as text without parsing it further.
		String friends = (String) JSONUtil.readJsonMapObject(result).get(
				"friend_json");
		return friends;
	}

	/**
	 * 商品兑换
	 * 
	 * @param userID
	 *            用户id
	 * @param goodID
	 *            商品id
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> exchangeGoods(String userID, String goodID)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		params.add(new BasicNameValuePair("goods_id", goodID));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_user_exchange", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * 删除订单
	 * 
	 * @param orders
	 *            需要删除的订单信息
	 * @return boolean
	 * @throws Exception
	 */
	public boolean deleteOrders(List<UserOrder> orders) throws Exception {
		// A null list returns true without sending any request. An empty list still posts, with an
		// empty order_code.
		if (orders != null) {
			StringBuilder sb = new StringBuilder();
			// Codes are joined with commas and no trailing separator, so orders A1, B2, C3 give
			// "A1,B2,C3". A null code is appended as the text "null", and duplicates are kept.
			for (int i = 0; i < orders.size(); i++) {
				String code = orders.get(i).getOrderCode();
				if (i == orders.size() - 1) {
					sb.append(code);
				} else {
					sb.append(code + ",");
				}
			}
			String strOrderCode = sb.toString();
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("order_code", strOrderCode));
			params.add(new BasicNameValuePair("type", "00H"));
			String result = HttpClient.post(Configuration.getServerUrl()
					+ "icce/ic_delete_order_log_new", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			// The reply must carry res_code as a JSON string. Only the exact text "0" counts as
			// success, and a missing code returns false. A numeric value would fail this cast with
			// ClassCastException.
			String resCode = (String) res.get("res_code");
			if (resCode == null || !"0".equals(resCode)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 申请退款或取消订单
	 * 
	 * @param orders
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> refundOrders(UserOrder orders) throws Exception {
		// A null order returns null without sending a request, so callers must handle a null map.
		if (orders == null) {
			return null;
		} else {
			String orderCode = orders.getOrderCode();

			params = new ArrayList<BasicNameValuePair>();
			// The + "" concatenation turns a null order code into the text "null" instead of a
			// null value.
			params.add(new BasicNameValuePair("order_code", orderCode + ""));
			params.add(new BasicNameValuePair("type", "00E"));
			String result = HttpClient.post(Configuration.getServerUrl()
					+ "icce/ic_update_order_log", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			return res;
		}
	}

	/**
	 * 检查更新
	 * 
	 * @param version
	 *            当前app版本
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> getIsUpdate(String version) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("client_version", version));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_sys_update", params);
		// The reply is logged before parsing, so a reply that fails to parse still appears in the
		// log.
		Log.e("getIsUpdate", result);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * 获取图片编号
	 * 
	 * @param userID
	 *            用户ID
	 * @return String
	 * @throws Exception
	 */
	public String getHeadImage(String userID) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_user_head_img_info", params);
		String pKey = StringHelper.toString(objectMapper.readValue(result, Map.class).get("img_info"));
		return pKey;
	}

	/**
	 * 初始化我的消息和订单
	 * 
	 * @param userID
	 *            用户ID
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> initUserMsgAndOrders(String userID)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_my_info", params);
		Map<String, Object> map = JSONUtil.readJsonMapObject(result);
		return map;
	}

	//点击消息中心保存时间点
	public void saveClickMsgTime(String userID)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));

		// The reply is ignored here, so only an exception from the post reaches the caller.
		HttpClient.post(Configuration.getServerUrl()
				+ "icce/user_msg_center", params);
	}
	
	//点击我的订单保存时间点
	public void saveClickOrderTime(String userID)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));

		// The reply is ignored, as in saveClickMsgTime.
		HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_my_order", params);
	}
	
	/**
	 * 视频打点
	 * 
	 * @param video_type
	 * @param video_name
	 * @param opt_type
	 * @param log_id
	 * @return
	 * @throws Exception
	 */
	public boolean vedioLog(String video_type, String video_name,
			String opt_type, String log_id) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("video_type", video_type));
		params.add(new BasicNameValuePair("video_name", video_name));
		params.add(new BasicNameValuePair("opt_type", opt_type));
		params.add(new BasicNameValuePair("log_id", log_id));
		// The mobile number and device identifiers are read from Cache at call time, not passed in
		// as arguments.
		params.add(new BasicNameValuePair("mobile", Cache.MOBILE));
		params.add(new BasicNameValuePair("imsi", Cache.IMSI));
		params.add(new BasicNameValuePair("imei", Cache.IMEI));
		params.add(new BasicNameValuePair("client_type", "2"));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/video_log", params);
		// The boolean is whatever getResult makes of the reply text.
		return getResult(result);
	}

	/**
	 * 支付打点
	 * 
	 * @param userId
	 *            用户账号
	 * @param orderCode
	 *            订单code
	 * @param balanceMoney
	 *            余额
	 * @param payType
	 *            支付方式
	 * @param resultMsg
	 *            结果
	 * @return boolean 是否成功
	 * @throws Exception
	 */
	public boolean savePayLog(String userId, String orderCode,
			String balanceMoney, String payType, String resultMsg)
			throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("order_code", orderCode));
		params.add(new BasicNameValuePair("balance_money", balanceMoney));
		params.add(new BasicNameValuePair("pay_type", payType));
		params.add(new BasicNameValuePair("result", resultMsg));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_pay_log", params);

		return getResult(result);
	}

	/**
	 * 查询支付金额
	 * 
	 * @param userId
	 *            用户账号
	 * @param orderCode
	 *            订单code
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> getAccountBalance(String userId, String orderCode)
			throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("order_code", orderCode));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_user_order_money", params);
		return JSONUtil.readJsonMapObject(result);
	}

	/**
	 * 获取目录列表媒资
	 * 
	 * @param pKey
	 *            用户账号
	 * @param requestType
	 *            请求方式
	 * @return Map<String, Object>
	 * @throws Exception
	 */
	public Map<String, Object> getMediaListRecords(String pKey,
			String requestType) throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pKey", pKey));
		// The key text is what the server receives. Keep it exactly as written here and in
		// getMediaRecords.
		params.add(new BasicNameValuePair("requstType", requestType));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_get_media_list", params);

		return JSONUtil.readJsonMapObject(result);
	}

	/**
	 * 获取链接信息
	 * 
	 * @param url
	 *            url
	 * @param requestType
	 *            请求方式
	 * @return String
	 * @throws Exception
	 */
	public String getMediaRecords(String url, String requestType)
			throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("url", url));
		params.add(new BasicNameValuePair("requstType", requestType));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_get_media", params);

		String mediaContent = StringHelper.toString(objectMapper.readValue(result, Map.class).get(
				"MEDIA_CONTENT"));
		return mediaContent;
	}

	/**
	 * App调用日志保存
	 * 
	 * @param app_id
	 * @param appCode
	 * @param appName
	 * @param userAccount
	 * @param mobile
	 * @param user_id
	 * @param areaCode
	 * @return
	 * @throws Exception
	 */
	public boolean appUseLog(String app_id, String appCode, String appName,
			String userAccount, String mobile, String user_id, String areaCode)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("imsi", Cache.IMSI));
		params.add(new BasicNameValuePair("imei", Cache.IMEI));
		params.add(new BasicNameValuePair("app_code", appCode));
		params.add(new BasicNameValuePair("app_name", appName));
		params.add(new BasicNameValuePair("area_code", areaCode));
		params.add(new BasicNameValuePair("app_client_type", "2"));
		params.add(new BasicNameValuePair("app_id", app_id));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("user_id", user_id));
		// Coordinates are read from Cache at call time and converted to text with + "".
		params.add(new BasicNameValuePair("lat", Cache.LOCATION_LATITUDE + ""));
		params.add(new BasicNameValuePair("lng", Cache.LOCATION_LONGITUDE + ""));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_save_use_log", params);
		boolean res = getResult(result);
		return res;
	}

	/**
	 * 删除消息
	 * 
	 * @param msgList
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean deleteMessages(List<Map<String, Object>> msgList,
			String userId) throws Exception {
		if (msgList != null) {
			StringBuilder sb = new StringBuilder();
			// Each message's P_KEY is joined with commas in list order, the same way deleteOrders
			// joins order codes.
			for (int i = 0; i < msgList.size(); i++) {
				String code = StringHelper
						.toString(msgList.get(i).get("P_KEY"));
				if (i == msgList.size() - 1) {
					sb.append(code);
				} else {
					sb.append(code + ",");
				}
			}
			String strMsgCode = sb.toString();
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("MSG_KEY", strMsgCode));
			params.add(new BasicNameValuePair("USER_ID", userId));
			String result = HttpClient.post(Configuration.getServerUrl()
					+ "icce/ic_message_delete", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			String resCode = (String) res.get("res_code");
			if (resCode == null || !"0".equals(resCode)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 根据消息发送人的手机号，删除消息
	 * @param msgList
	 * @param userId
	 * @param mobile
	 * @return
	 * @throws Exception
	 */
	public boolean deleteMessagesByCondition(List<Map<String, Object>> msgList,
			String userId,String mobile) throws Exception {
		// A null list returns true without sending a request. Sender mobiles are joined with
		// commas in list order, so messages from m1, m2, m1 give "m1,m2,m1", with duplicates kept.
		if (msgList != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < msgList.size(); i++) {
				String mesMobile = StringHelper
						.toString(msgList.get(i).get("MOBILE"));
				if (i == msgList.size() - 1) {
					sb.append(mesMobile);
				} else {
					sb.append(mesMobile + ",");
				}
			}
			String strMesMobile = sb.toString();
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("MES_MOBILE", strMesMobile));
			params.add(new BasicNameValuePair("USER_ID", userId));
			params.add(new BasicNameValuePair("MOBILE", mobile));
			String result = HttpClient.post(Configuration.getServerUrl()
					+ "icce/ic_new_message_delete", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			String resCode = (String) res.get("res_code");
			if (resCode == null || !"0".equals(resCode)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 积分应用兑换
	 * 
	 * @param userId
	 * @param mobile
	 * @param appCode
	 * @param appName
	 * @param orange
	 * @return
	 * @throws Exception
	 */
	public boolean startUseApp(String userId, String mobile, String appCode,
			String appName, String orange) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		// The mobile argument is what the server receives as user_account.
		params.add(new BasicNameValuePair("user_account", mobile));
		params.add(new BasicNameValuePair("app_code", appCode));
		params.add(new BasicNameValuePair("app_name", appName));
		params.add(new BasicNameValuePair("orange_size", orange));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_exchange_app", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		String resCode = (String) res.get("res_code");
		if (resCode == null || !"0".equals(resCode)) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * 保存地址管理
	 * 
	 * @param userAddress
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean saveOrUpdateAddress(UserAddress userAddress, String userId)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		// An address that already has a key sends P_KEY. A new one leaves the parameter out
		// entirely rather than sending an empty value.
		if (userAddress.getpKey() != null && !"".equals(userAddress.getpKey())) {
			params.add(new BasicNameValuePair("P_KEY", userAddress.getpKey()));
		}
		params.add(new BasicNameValuePair("USER_ID", userId));
		params.add(new BasicNameValuePair("MOBILE", userAddress.getMobile()));
		params.add(new BasicNameValuePair("CITY", userAddress.getCity()));
		params.add(new BasicNameValuePair("ADDRESS", userAddress.getAddress()));
		params.add(new BasicNameValuePair("POSTCODE", userAddress.getPostCode()));
		params.add(new BasicNameValuePair("USERNAME", userAddress.getName()));
		// The flag is inverted relative to the boolean: a default address is sent as "0" and any
		// other as "1". getAddressList reads "0" back as default, so both places must change
		// together.
		if (userAddress.isDefault()) {
			params.add(new BasicNameValuePair("IS_DEFAULT", "0"));
		} else {
			params.add(new BasicNameValuePair("IS_DEFAULT", "1"));
		}
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_save_address_manager", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		String resCode = (String) res.get("res_code");
		if (resCode == null || !"0".equals(resCode)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取自行车点位信息
	 * 
	 * @param userId
	 * @param userAccount
	 * @param clientType
	 * @return
	 * @throws Exception
	 */
	public List<BikeLocation> getBikeLocation(String userId,
			String userAccount, String clientType) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("client_type", clientType));
		params.add(new BasicNameValuePair("client_ver", "360"));
		List<BikeLocation> locat = new ArrayList<BikeLocation>();

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_bicycle_point", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		List<Map<String, String>> res1 = (List<Map<String, String>>) res
				.get("point_list");
		// Each point becomes one BikeLocation. A missing or null point_list yields an empty list,
		// never null.
		if (res1 != null) {

			for (Map<String, String> map : res1) {
				BikeLocation bike = new BikeLocation();
				bike.setLatitude(map.get("LATITUDE"));
				bike.setLongitude(map.get("LONGITUDE"));
				bike.setAddress(map.get("POINT_NAME"));
				bike.setpKey(map.get("POINT_ID"));
				bike.setBikeNum(map.get("RENT_COUNT"));
				bike.setBikePointNum(map.get("RESTORE_COUNT"));
				bike.setAllBikeNum(map.get("BICYCLE_NUM"));
				locat.add(bike);
			}
		}
		return locat;
	}

	/**
	 * 删除地址
	 * 
	 * @param list
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean deleteAddress(List<UserAddress> list, String userId)
			throws Exception {
		// A null list returns true without sending a request. Keys are joined with commas as in
		// deleteOrders, and the reply is judged by the same res_code rule.
		if (list != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				String code = StringHelper.toString(list.get(i).getpKey());
				if (i == list.size() - 1) {
					sb.append(code);
				} else {
					sb.append(code + ",");
				}
			}
			String strAddressIds = sb.toString();
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("KEYS", strAddressIds));
			params.add(new BasicNameValuePair("USER_ID", userId));
			String result = HttpClient.post(Configuration.getServerUrl()
					+ "icce/ic_delete_address_manager", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			String resCode = (String) res.get("res_code");
			if (resCode == null || !"0".equals(resCode)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 删除黑名单
	 * 
	 * @param list
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public boolean deleteBlack(List<BlackList> list, String userId)
			throws Exception {
		// This follows the same rules as deleteAddress: a null list skips the request and returns
		// true, and keys are joined with commas.
		if (list != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				String code = StringHelper.toString(list.get(i).getpKey());
				if (i == list.size() - 1) {
					sb.append(code);
				} else {
					sb.append(code + ",");
				}
			}
			String strAddressIds = sb.toString();
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("KEYS", strAddressIds));
			params.add(new BasicNameValuePair("USER_ID", userId));
			String result = HttpClient.post(Configuration.getServerUrl()
					+ "icce/ic_delete_black", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			String resCode = (String) res.get("res_code");
			if (resCode == null || !"0".equals(resCode)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取地址列表
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<UserAddress> getAddressList(String userId) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("USER_ID", userId));
		List<UserAddress> addressList = new ArrayList<UserAddress>();
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_list_address_manager", params);
		Log.e("getAddressList", result);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		List<Map<String, String>> res1 = (List<Map<String, String>>) res
				.get("address_list");
		// A missing address_list yields an empty list, never null.
		if (res1 != null) {
			for (int i = 0; i < res1.size(); i++) {
				Map<String, String> map = res1.get(i);
				UserAddress a = new UserAddress();
				a.setAddress(map.get("ADDRESS"));
				a.setCity(map.get("CITY"));
				// Only the exact string "0" marks the default address. A missing IS_DEFAULT or any
				// other value gives false, mirroring the mapping in saveOrUpdateAddress.
				a.setDefault(map.get("IS_DEFAULT") != null
						&& "0".equals(map.get("IS_DEFAULT")) ? true : false);
				a.setMobile(map.get("MOBILE"));
				a.setName(map.get("USERNAME"));
				a.setpKey(map.get("P_KEY"));
				a.setPostCode(map.get("POSTCODE"));
				addressList.add(a);
			}
		}
		return addressList;
	}

	/**
	 * 获取黑名单列表
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<BlackList> getBlackList(String userId, String userAccount)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		List<BlackList> blackList = new ArrayList<BlackList>();
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_black_list", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		List<Map<String, String>> res1 = (List<Map<String, String>>) res
				.get("list");
		if (res1 != null) {
			for (int i = 0; i < res1.size(); i++) {
				Map<String, String> map = res1.get(i);
				BlackList a = new BlackList();
				// BLACK_ID is stored as pKey, which deleteBlack sends back joined in KEYS. A
				// missing "list" yields an empty result.
				a.setpKey(map.get("BLACK_ID"));
				a.setUserHead(map.get("HEAD_IMG"));
				a.setUserNikeName(map.get("USER_NICK"));
				a.setCreateTime(map.get("CREATE_TIME"));
				a.setSex(map.get("SEX"));
				blackList.add(a);
			}
		}
		return blackList;
	}

	/**
	 * 保存车辆信息
	 * 
	 * @param carInfo
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String saveOrUpdateCarInfo(CarInfo carInfo, String userId,
			String userAccount) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		// vehicle_id is sent only for a car that already has a key, the same rule as P_KEY in
		// saveOrUpdateAddress.
		if (carInfo.getpKey() != null && !"".equals(carInfo.getpKey())) {
			params.add(new BasicNameValuePair("vehicle_id", carInfo.getpKey()));
		}
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		// The plate number and the VIN are both upper-cased before sending. getCarNum() and
		// getCarSN() must not be null here, or this throws NullPointerException.
		params.add(new BasicNameValuePair("vehicle_number", carInfo.getCarNum()
				.toUpperCase()));
		params.add(new BasicNameValuePair("vehicle_vin", carInfo.getCarSN()
				.toUpperCase()));
		params.add(new BasicNameValuePair("vehicle_place", carInfo.getCarArea()));
		params.add(new BasicNameValuePair("vehicle_name", carInfo.getCarType()));
		params.add(new BasicNameValuePair("vehicle_code", carInfo
				.getCarTypeCode()));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_save_motor", params);
		// This returns the raw response body, and the caller does the parsing.
		return result;
	}

	/**
	 * 获取车辆信息
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public String getCarList(String userId) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_list_motor", params);
		// The raw response body is returned unparsed.
		return result;
	}

	/**
	 * 预约认证获取信息
	 * 
	 * @param time
	 * @param userAccount
	 * @param sign
	 * @param stateCode
	 * @param step
	 * @param responseHeaders
	 * @param requestHeaders
	 * @param hpzl
	 * @param fzjg
	 * @param ohphm
	 * @param clsbdh
	 * @return
	 * @throws Exception
	 */
	public String getPeccancyData(String time, String userAccount, String sign,
			String stateCode, String step, String responseHeaders,
			String requestHeaders, String hpzl, String fzjg, String ohphm,
			String clsbdh) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("sign", sign));
		params.add(new BasicNameValuePair("stateCode", stateCode));
		params.add(new BasicNameValuePair("step", step));
		params.add(new BasicNameValuePair("responseHeaders", responseHeaders));
		params.add(new BasicNameValuePair("requestHeaders", requestHeaders));
		params.add(new BasicNameValuePair("hpzl", hpzl));
		params.add(new BasicNameValuePair("fzjg", fzjg));
		params.add(new BasicNameValuePair("ohphm", ohphm));
		params.add(new BasicNameValuePair("clsbdh", clsbdh));

		// This request goes to a fixed address instead of Configuration.getServerUrl(), so
		// changing the configured server does not affect it. The reply is logged and returned
		// unparsed.
		String result = HttpClient.post(
				"http://10.18.17.52/icityht/illegal/getMessage", params);
		Log.e("getPeccancyData", result);
		return result;
	}

	/**
	 * 获取违章信息列表
	 * 
	 * @param userId
	 * @param carInfo
	 * @return
	 * @throws Exception
	 */
	public String getIllegalInfoList(String userId, CarInfo carInfo)
			throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("vehicle_number", carInfo.getCarNum()
				.toUpperCase()));
		params.add(new BasicNameValuePair("vehicle_place", carInfo.getCarArea()));
		params.add(new BasicNameValuePair("vehicle_name", carInfo.getCarType()));
		params.add(new BasicNameValuePair("vehicle_code", carInfo
				.getCarTypeCode()));
		// The same non-null requirement holds here as in saveOrUpdateCarInfo, because both values
		// are upper-cased.
		params.add(new BasicNameValuePair("vehicle_vin", carInfo.getCarSN()
				.toUpperCase()));
		// Unlike saveOrUpdateCarInfo, the key is added even when it is null or empty.
		params.add(new BasicNameValuePair("vehicle_id", carInfo.getpKey()));
		// This uses the same path as getCarList, but sends the vehicle fields alongside user_id,
		// where getCarList sends user_id alone.
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_list_motor", params);
		return result;
	}

}
