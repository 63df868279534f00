/*
 * Wraps the app's server calls as blocking methods that return parsed results. A typical method
 * fills the shared params field with name-value pairs and posts them with HttpClient.post to a
 * base URL from Configuration plus an endpoint path. It then turns the reply text into a Map
 * through the static objectMapper or JSONUtil, into model lists, or into a res_code boolean, or it
 * returns the text as is. Some calls read device identifiers and coordinates from Cache, and
 * signed calls hash a caller-supplied time into a sign field. Two upload methods skip
 * HttpClient.post and send a file body through MyHttpClient.
 */
package com.bribetor.icity.protocol;

import android.os.Environment;
import org.apache.http.impl.client.DefaultHttpClient;
import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.http.MyHttpClient;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.model.BikeLocation;
import com.bribetor.icity.model.BlackList;
import com.bribetor.icity.model.CarInfo;
import com.bribetor.icity.model.IcityReqParam;
import com.bribetor.icity.model.UserAddress;
import com.bribetor.icity.model.UserOrder;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Constants;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

// Server call methods that post form data or files to the icity service and parse the JSON replies.
/**
 * Client for the app's server endpoints. Each method builds form parameters and posts them under
 * Configuration.getServerUrl(). It then parses the JSON reply into a Map, maps it to model
 * objects, or returns the raw text. Network and parse failures are thrown to the caller.
 *
 * Client for the icce server endpoints. Every method first replaces params with a new list, so no
 * field from an earlier call is sent again. It then form-posts to the server base plus an endpoint
 * path. The reply is returned as a map, or as raw JSON text for the high-speed rail calls.
 *
 * Request methods for search, author, work, question and commodity data. Each method
 * builds a signed parameter list, posts it to a server endpoint and parses the JSON reply
 * into a map.
 */
public class IcityDataApi {	
	/**
	 * Every request method replaces this list before filling it. One instance must not run two
	 * requests at the same time, or the second call overwrites the first call's parameters before
	 * they are posted.
	 * Every request method replaces this list before posting, so one instance must not run two
	 * requests at the same time.
	 */
	private List<BasicNameValuePair> params; 
	/**
	 * One mapper is shared by all instances. Jackson's ObjectMapper can be reused across threads
	 * once it is configured.
	 * This mapper is shared by every instance. Each reply is read into an untyped Map, so a reply
	 * that is not a JSON object makes readValue throw to the caller.
	 * One mapper serves every call. Reading into Map.class turns JSON objects into maps, arrays
	 * into lists, and numbers into Integer, Long or Double, so callers must cast each value they
	 * pull out.
	 */
	public static ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Written only by getResult, from the last reply it parsed. The value comes from
	 * String.valueOf, so a numeric 0 is stored as "0" and a missing key as "null". Several methods
	 * declare a local resCode with the same name, and that local hides this field inside them.
	 */
	private String resCode;
	/**
	 * Holds the last res_msg that getResult read. When res_code is not "0", this text becomes the
	 * message of the inner exception, which getResult then wraps.
	 */
	private String resMsg;
	/**
	 * Sends the registration fields exactly as given, user_pwd included, with no hashing in this
	 * method. client_type is fixed at "2" and is not taken from the caller. The reply is logged
	 * only after it parses, so a reply that is not JSON throws from readValue and never reaches
	 * the log.
	 */
	public Map<String, Object> userReg(String mobile_model, String system_version,
			String user_account, String user_nick, String account_type,
			String client_version, String user_pwd, String ver_code,
			String user_mobile,String imei,String imsi) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile_model", mobile_model));
		params.add(new BasicNameValuePair("system_version", system_version));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_nick", user_nick));
		params.add(new BasicNameValuePair("account_type", account_type));
		params.add(new BasicNameValuePair("client_version", client_version));
		params.add(new BasicNameValuePair("user_pwd", user_pwd));
		params.add(new BasicNameValuePair("ver_code", ver_code));
		params.add(new BasicNameValuePair("user_mobile", user_mobile));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("client_type", "2"));

		// The path is appended directly to Configuration.getServerUrl(). The reply text comes back
		// from HttpClient.post, and any network failure is thrown from there to the caller.
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_user_register", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		Log.e("userReg", result);
		return res;
	}
	//获取主页轮播图
	public List<BannerInfo> getIndexBanner(String areaCode,String type,String userAccount) throws Exception {
		// The result list is created before the request, so a null reply still returns an empty,
		// non-null list rather than null.
		List<BannerInfo> banners = new ArrayList<BannerInfo>();
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("area_code", areaCode));//城市编码
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/icBanner_info", params);
		// Only a null reply is skipped. Otherwise JSONUtil parses the reply and the banner array
		// is read from app_list. Each element's upper-case keys are copied into one BannerInfo,
		// and the banners keep the server's order.
		if(result!=null){
			// app_list must be present in any non-null reply, because the loop below iterates it
			// directly. The cast is unchecked, so each element must be an object whose values are
			// strings, or the setters below fail with ClassCastException.
			List<Map<String, String>> listMap=(List<Map<String, String>>) JSONUtil.readJsonMapObject(result).get("app_list");
			for (Map<String, String> bannerMap : listMap) {
				BannerInfo banner = new BannerInfo();
				banner.setBussID(bannerMap.get("BUSS_ID"));//商品id
				banner.setBannerName(bannerMap.get("BANNER_NAME"));//轮播图名称
				banner.setBannerType(bannerMap.get("BANNER_TYPE"));
				banner.setBannerContent(bannerMap.get("BANNER_CONTENT"));//内容
				banner.setBannerImage(bannerMap.get("BANNER_IMG"));//轮播图路径
				banner.setBannerURL(bannerMap.get("BANNER_URL"));//对应链接
				banner.setShareTitle(bannerMap.get("SHARE_TITLE"));//分享标题
				banner.setShareContent(bannerMap.get("SHARE_CONTENT"));//分享内容
				banners.add(banner);
			}
		}
		// The list may be empty, but the method returns null only if an exception is thrown first.
		return banners;
	}
	
	/**
	 * Turns a reply into true or an exception, and it returns false on no path. res_code and
	 * res_msg are read with String.valueOf, so both the string "0" and the number 0 pass. Any
	 * other code throws Exception(resMsg) inside the try, where the catch below wraps it. Callers
	 * therefore see the fixed parse-error message, with the server's message as the cause.
	 */
	private boolean getResult(String result) throws Exception {
		try {
			// The reply must be a JSON object. An array or malformed JSON makes readValue throw,
			// and that lands in the same catch and the same wrapping.
			Map<String, Map<String, Object>> res = (Map<String, Map<String, Object>>) objectMapper.readValue(result, Map.class);

			resCode = String.valueOf(res.get("res_code"));// 获取返回结果码
			resMsg = String.valueOf(res.get("res_msg"));// 获取返回消息

			// The comparison is on text, so "00" or " 0" counts as a failure even if it looks
			// numerically zero.
			if (!resCode.equals("0")) {
				throw new Exception(resMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("解析服务端响应数据出错!", e);
		}
		return true;
	}

	/**
	 * Pages through the goods list. page_num and page_size are sent as the caller's text, so
	 * numbering and size limits are whatever the server applies. The parsed reply map is returned
	 * unchanged.
	 */
	public Map<String, Object> getgoodsList(String areacode,String pagenum,String pagesize,String clientVer) throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("area_code", areacode));
		params.add(new BasicNameValuePair("page_num", pagenum));
		params.add(new BasicNameValuePair("page_size", pagesize));
		params.add(new BasicNameValuePair("client_version", clientVer));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/buss_good_list_new", params);

		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}
	
	/**
	 * Posts the good id, the caller's latitude and longitude as text, and client_version.
	 * getgoodDetailIntro below sends the same four keys to the path without the _new suffix, so
	 * the two methods differ only in endpoint.
	 */
	public Map<String, Object> getgoodDetail(String good_id,String user_lat,String user_lng,String client_version) throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("good_id", good_id));
		params.add(new BasicNameValuePair("user_lat", user_lat));
		params.add(new BasicNameValuePair("user_lng", user_lng));
		params.add(new BasicNameValuePair("client_version", client_version));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_BussGoodDetail_new", params);

		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Same four fields as getgoodDetail, posted to ic_BussGoodDetail instead of the _new path. The
	 * reply is parsed with the shared mapper and returned whole.
	 */
	public Map<String, Object> getgoodDetailIntro(String good_id, String user_lat, String user_lng, String client_version) throws Exception {

		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("good_id", good_id));
		params.add(new BasicNameValuePair("user_lat", user_lat));
		params.add(new BasicNameValuePair("user_lng", user_lng));
		params.add(new BasicNameValuePair("client_version", client_version));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_BussGoodDetail", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Posts the start-up profile of the device and the user in one request. linkVar goes out as
	 * app_list_var, and client_type is fixed at "2". The reply is logged before parsing, so a
	 * reply that fails to parse still appears in the log.
	 */
	public Map<String, Object> clientInit(String userId,String userAccount,String userType, String mobile,String imsi,String imei,String osVer,String phoneModel,String clientVer,String areaCode,String linkVar,String marketCode) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("user_type", userType));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("os_ver", osVer));
		params.add(new BasicNameValuePair("phone_model", phoneModel));
		// marketCode is prefixed to clientVer with no separator. So marketCode "m1" and clientVer
		// "360" send "m1360", and a null marketCode sends "null360", because Java string
		// concatenation writes null as the text "null".
		params.add(new BasicNameValuePair("client_ver", marketCode+clientVer));
		params.add(new BasicNameValuePair("area_code", areaCode));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("app_list_var", linkVar));


		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_welcome_info", params);
		Log.e("clientInit", "result:" + result);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Builds the login request from the device profile, the credentials and the optional nickname
	 * and head image. client_type is fixed at "2". The reply is logged before it is parsed, so a
	 * non-JSON reply shows in the log before readValue throws.
	 */
	public Map<String, Object> login(String mobile_model, String system_version,
			String user_account, String user_nick, String account_type,
			String client_version, String user_pwd, String ver_code,
			String user_mobile,String imei,String imsi,String login_type,String head_img) throws Exception {
		// s starts as the password exactly as given. The equals call below is made on the literal,
		// so a null login_type is safe and simply keeps the password unchanged.
		String s = user_pwd;
		// 登录类型为 00B 时密码以 MD5 提交
		if ("00B".equals(login_type)) {
			s = MD5Util.toMD5(user_pwd);
		}
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile_model", mobile_model));
		params.add(new BasicNameValuePair("system_version", system_version));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("user_nick", user_nick));
		params.add(new BasicNameValuePair("account_type", account_type));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("client_version", client_version));
		params.add(new BasicNameValuePair("user_pwd", s));
		params.add(new BasicNameValuePair("ver_code", ver_code));
		params.add(new BasicNameValuePair("user_mobile", user_mobile));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("login_type", login_type));
		params.add(new BasicNameValuePair("head_img", head_img));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_user_login", params);
		Log.e("login", result);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}
	
	/**
	 * Asks whether an account exists and sends the device identifiers with it. The return type
	 * promises String values, but the cast is unchecked. Jackson keeps numbers and booleans as
	 * their own types, so a caller reading such a value as a String gets ClassCastException at
	 * that point.
	 */
	public Map<String, String> checkUserIsRegister(String user_account,String imsi,String imei) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("client_type", "2"));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_user_existence", params);
		Log.e("checkUserIsRegister", result);
		return (Map<String, String>) objectMapper.readValue(result,
				Map.class);
	}

	/**
	 * Sends the new password unhashed as user_pwd, with account_type fixed at "1" and client_type
	 * at "2". The reply text is logged and returned unparsed, so the caller decides what counts as
	 * success.
	 */
	public String userFindPwd(String mobile,String password,String imsi,String imei) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", mobile));
		params.add(new BasicNameValuePair("user_pwd", password));
		params.add(new BasicNameValuePair("account_type", "1"));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("client_type", "2"));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/find_psd", params);
		Log.e("aaa", result);
		return result;
	}

	/**
	 * Records a vote for app_code in the given area, with the device's IMSI attached. The reply is
	 * logged before parsing, so a failed parse still leaves the raw text in the log.
	 */
	public Map<String, Object> userSaveAppVote(String userId,String areaCode,String app_code,String imsi) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("area_code", areaCode));
		params.add(new BasicNameValuePair("app_code", app_code));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("imsi", imsi));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/icity_save_app_vote", params);

		Log.e("userSaveAppVote", result);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Posts an invitation code request with opCode and content passed through as given. The reply
	 * is logged under the tag "aaa" before it is parsed into a map.
	 */
	public Map<String, Object> userSaveInvitationCode(String userId,String mobile,String opCode,String content) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("opCode", opCode));
		params.add(new BasicNameValuePair("content", content));

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_invitation_code", params);
		Log.e("aaa", result);
		@SuppressWarnings("unchecked")
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);

		return res;
	}

	/**
	 * Requests a verification code for the number in userAccount, which goes out under the key
	 * mobile, and passes verType through. The reply is logged first. The Map<String, String>
	 * return type comes from an unchecked cast, so a numeric value fails only when the caller
	 * reads it as a String.
	 */
	public Map<String, String> getAuthCode(String userAccount,String verType) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", userAccount));
		params.add(new BasicNameValuePair("ver_type", verType));
		String url = Configuration.getServerUrl() + "icce/get_verif_code";
		String result = HttpClient.post(url, params);
		Log.e("getAuthCode", "--" + result);
		return (Map<String, String>) objectMapper.readValue(result, Map.class);
	}

	
	/**
	 * Checks a verification code. Besides the code and its type, it sends the same device profile
	 * that userReg and login send, with client_type fixed at "2". The reply is logged before
	 * parsing.
	 */
	public Map<String, Object> getAuthCodeCheck(String userAccount,String verType,String vercode,String mobile_model,String system_version,String client_version,String imei,String imsi) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("ver_type", verType));
		params.add(new BasicNameValuePair("ver_code", vercode));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("mobile_model", mobile_model));
		params.add(new BasicNameValuePair("system_version", system_version));
		params.add(new BasicNameValuePair("client_version", client_version));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		String url = Configuration.getServerUrl() + "icce/ic_ver_code_check";
		String result = HttpClient.post(url, params);
		Log.e("getAuthCodeCheck", "--" + result);
		return (Map<String, Object>) objectMapper.readValue(result, Map.class); 
	}
	
	//获取城市列表
	public List<Map<String, String>> getCityCodes() throws Exception {
		// Posts a new empty list instead of filling the params field, so this call sends no form
		// fields at all. The city list is the value under content, and a reply without that key
		// returns null. The reply is logged only after JSONUtil has parsed it.
		String url = Configuration.getServerUrl() + "icce/ic_area_code";
		String result = HttpClient.post(url, new ArrayList<BasicNameValuePair>());
		List<Map<String, String>> jsonList = (List<Map<String, String>>) JSONUtil.readJsonMapObject(result).get("content");
		Log.e("getCityCodes", result);
		return jsonList;
	}

	
	/**下单SaveSms*/
	public Map<String, Object> InsertOrderAndSaveSms(String mobile,
			String friendmobile, String gooodid, String msgContent) throws Exception {
		// Saves an order and its invitation text in one request. friendmobile goes out as
		// invite_mobile, gooodid as good_id and msgContent as sms_content.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile",mobile));
		params.add(new BasicNameValuePair("invite_mobile",friendmobile));
		params.add(new BasicNameValuePair("good_id",gooodid));
		params.add(new BasicNameValuePair("sms_content",msgContent));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_order_save", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}
	
	/**获取商品评论列表*/
	public Map<String, Object> getCommentList(int pageNum, int pagesize,
			String goodId) throws Exception {
		// The two int page values are turned into decimal text, so pageNum 2 and pagesize 20 send
		// page_num "2" and page_size "20". Negative numbers pass through as "-1" and the like,
		// because nothing here checks the range.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size",Integer.toString(pagesize)));
		params.add(new BasicNameValuePair("page_num",Integer.toString(pageNum)));
		params.add(new BasicNameValuePair("good_id",goodId));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_good_comment_list", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}
	
	/**查询订单*/
	public Map<String,Object> QueryOrderStatus(String orderid) throws Exception {
		// Sends only the order code, as order_code, to the ic_update_order path, and returns the
		// parsed reply whole.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("order_code",orderid));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_update_order", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}	
	
	/** 用户评论 */
	public Map<String, Object> saveCommentInfo(String userId, String userAccout,
			 String goodId,String goodName, String commentContent,
			String commentType, String order_code,String picStr,String audioStr,String length) throws Exception {
		// The fields up to length are sent for every comment type. What follows depends on
		// commentType: "1" adds the text, "2" adds the text and comment_pic, and "3" adds the text
		// and comment_audio. Any other value, null included, sends no comment_content at all.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("user_account",userAccout));
		params.add(new BasicNameValuePair("good_id",goodId));
		params.add(new BasicNameValuePair("good_name",goodName));
		params.add(new BasicNameValuePair("comment_type",commentType));
		params.add(new BasicNameValuePair("order_code",order_code));
		params.add(new BasicNameValuePair("length",length));
		if("1".equals(commentType)){
			params.add(new BasicNameValuePair("comment_content",commentContent));
		}else if("2".equals(commentType)){
			params.add(new BasicNameValuePair("comment_content",commentContent));
			params.add(new BasicNameValuePair("comment_pic",picStr));
		}else if("3".equals(commentType)){
			params.add(new BasicNameValuePair("comment_content",commentContent));
			params.add(new BasicNameValuePair("comment_audio",audioStr));
		}
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_save_good_comment", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Reports success as a boolean instead of throwing. Every exception from the post or the parse
	 * is printed and swallowed, leaving resCode as the empty string, which gives false. Only a
	 * res_code that is exactly the text "0" gives true.
	 */
	public boolean uploadHeadImage(String photoStr,String imgTitle,String userId) {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("head_img",photoStr));
		params.add(new BasicNameValuePair("img_title",imgTitle));
		String resCode = "";
		try{
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_save_head_img", params);
			// The cast needs res_code to be a JSON string. A numeric code throws
			// ClassCastException here, and the catch turns it into false. A missing key gives
			// null, which the check below also turns into false.
			resCode = (String) objectMapper.readValue(result, Map.class).get("res_code");
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(resCode != null && "0".equals(resCode)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Builds one of three push requests, chosen by pushtype through equals, so a null pushtype
	 * throws NullPointerException at once. "2" targets an area through areaCode, "3" targets one
	 * account, and "4" sends neither target field. Only these three values build a new parameter
	 * list.
	 */
	public Map<String, Object> SendJpush(String areacode,String toAccount,String title,
				String content,String exparam,String pushtype) throws Exception {
			if (pushtype.equals("2")) {
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("areaCode", areacode));
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("exparam",exparam));
				params.add(new BasicNameValuePair("pushType","2"));
			}else if(pushtype.equals("3")) {
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("account",toAccount));
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("exparam",exparam));
				params.add(new BasicNameValuePair("pushType", "3"));
			}else if(pushtype.equals("4")){
				params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("title", title));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("exparam",exparam));
				params.add(new BasicNameValuePair("pushType", "4"));
			}
			// The same ic_jpush path serves all three push types. Only the fields built above and
			// the pushType literal tell the server which kind was sent.
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_jpush", params);
			Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
			return res;
	}

	/**
	 * Pages the message center for a user. saveClickMsgTime also posts to user_msg_center, but
	 * with only user_id, so the two calls are told apart by their fields.
	 */
	public Map<String, Object> getmessageList(String user_id,String mobile,String pagenum,String pagesize) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("page_num", pagenum));
		params.add(new BasicNameValuePair("page_size", pagesize));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/user_msg_center", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Lists the messages exchanged with one sender, given as resMobile. client_vision is fixed at
	 * "320", the same literal that getFirstMessageList sends.
	 */
	public Map<String, Object> getSecondMessageList(String resMobile,String mobile,String pagenum,String pagesize) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("res_mobile",resMobile));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("page_num", pagenum));
		params.add(new BasicNameValuePair("page_size", pagesize));
		params.add(new BasicNameValuePair("client_vision", "320"));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_user_message_list", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Uses the same paging keys and fixed client_vision as getSecondMessageList, but names the
	 * user by user_id instead of res_mobile, and posts to ic_user_message.
	 */
	public Map<String, Object> getFirstMessageList(String user_id,String mobile,String pagenum,String pagesize) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("page_num", pagenum));
		params.add(new BasicNameValuePair("page_size", pagesize));
		params.add(new BasicNameValuePair("client_vision", "320"));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_user_message", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * Pages the user's feedback. The reply is logged only after it parses, so a parse failure
	 * leaves no log line.
	 */
	public Map<String, Object> getFeedBackList(String userId, String pagenum, String pagesize) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("page_num", pagenum));
		params.add(new BasicNameValuePair("page_size", pagesize));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/icity_feedback_list", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		Log.e("getFeedBackList", result);
		return res;
	}

	/**
	 * The caller's clientVersion goes out under the key client_vision. The reply is logged after
	 * it is parsed.
	 */
	public Map<String, Object> getTaskList(String UserId,String userAccount,String clientVersion) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", UserId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("client_vision", clientVersion));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_task_list", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		Log.e("getTaskList", result);
		return res;
	}
	
	/**
	 * The keys pagesize and pagenum have no underscore here, unlike page_size and page_num in most
	 * calls. Note the argument order: size first, then number.
	 */
	public Map<String, Object> getActivesList(String pagesize, String pagenum) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("pagesize", pagesize));
		params.add(new BasicNameValuePair("pagenum", pagenum));
		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/icity_activity_list", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper
				.readValue(result, Map.class);
		Log.e("getActivesList", result);
		return res;
	}

	/**
	 * Posts only the user id to ic_my_order_new and parses the reply with JSONUtil rather than the
	 * shared mapper.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getOrderList(String userID) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_my_order_new", params);
		Map<String, Object> map = JSONUtil.readJsonMapObject(result);
		return map;
	}

	/**
	 * Starts the vehicle group of calls. Each takes a sign from the caller and forwards it
	 * unchanged with userAcc, userId and time, and nothing in this class computes or checks that
	 * sign. The endpoint path comes from Constants, and the reply is logged under the tag
	 * indexInit.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getCarbrand(String userAccount, String time,
			String userId, String sign) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc", userAccount));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("sign", sign));
		String url = Configuration.getServerUrl() + "icce/"+Constants.GET_CAR_BRAND;
		String result = HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return (Map<String, Object>) objectMapper.readValue(result, Map.class);
	}

	/**
	 *  爱车管家相关
	 */
	public Map<String,Object> getCarseries(String userAccount,String time,String userId,String sign,String brandId) throws Exception {
		// Same four identity fields as getCarbrand plus brandId, posted to the path named by
		// Constants.GET_CAR_SERIES. The raw Map from readValue is returned without an explicit
		// cast.
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("brandId",brandId));

		String url=Configuration.getServerUrl() + "icce/"+Constants.GET_CAR_SERIES;
		String result = HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * Reads the record for vehicle ve_id from the GET_CAR_YEAR path. setCarYearRe below writes to
	 * the SET_CAR_YEAR path with the extra vsir fields.
	 */
	public Map<String,Object> getCarYearRe(String userAccount,String time,String userId,String sign,String ve_id) throws Exception {
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));


		String url=Configuration.getServerUrl() + "icce/"+Constants.GET_CAR_YEAR;
		String result = HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);

	}
	/**
	 * The identity block is followed by the vehicle and its vsir values. VSIR_ID is sent under
	 * vsirId, and the other three vsir arguments keep their own names.
	 */
	public Map<String,Object> setCarYearRe(String userAccount,String time,String userId,String sign,String ve_id,String VSIR_ID,String vsirTime,String vsirAccident,String vsirRemindTime) throws Exception {
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));
		params.add(new BasicNameValuePair("vsirId",VSIR_ID));
		params.add(new BasicNameValuePair("vsirTime",vsirTime));
		params.add(new BasicNameValuePair("vsirAccident",vsirAccident));
		params.add(new BasicNameValuePair("vsirRemindTime",vsirRemindTime));
		String url=Configuration.getServerUrl() + "icce/" + Constants.SET_CAR_YEAR;
		String result = HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * Same five fields as getCarYearRe, posted to the GET_CAR_INSURANCE path, and the parsed reply
	 * is returned whole.
	 */
	public Map<String,Object> getCarInsurance(String userAccount,String time,String userId,String sign,String ve_id) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));

		String url=Configuration.getServerUrl() + "icce/" + Constants.GET_CAR_INSURANCE;
		String result =HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * After the identity block come two groups of fields: the jqx group (handle time, remind time
	 * and number) and the sycx group, which also carries the company and the premium. vssrid goes
	 * out as vssrId.
	 */
	public Map<String,Object> setCarInsurance(String userAccount,String time,String userId,String sign,String ve_id,String vssrid,String jqxHandleTime,String jqxRemindTime,String jqxNumber,String sycxHandleTime,String sycxRemindTime,String sycxCop,String sycxPremium,String sycxNumber) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));
		params.add(new BasicNameValuePair("vssrId",vssrid));
		params.add(new BasicNameValuePair("jqxHandleTime",jqxHandleTime));
		params.add(new BasicNameValuePair("jqxRemindTime",jqxRemindTime));
		params.add(new BasicNameValuePair("jqxNumber",jqxNumber));
		params.add(new BasicNameValuePair("sycxHandleTime",sycxHandleTime));
		params.add(new BasicNameValuePair("sycxRemindTime",sycxRemindTime));
		params.add(new BasicNameValuePair("sycxCop",sycxCop));
		params.add(new BasicNameValuePair("sycxPremium",sycxPremium));
		params.add(new BasicNameValuePair("sycxNumber",sycxNumber));

		String url=Configuration.getServerUrl() + "icce/" + Constants.SET_CAR_INSURANCE;
		String result =HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * Reads vehicle data from the GET_CAR_MAIN path with the same five fields as getCarYearRe.
	 */
	public Map<String,Object> getCarMain(String userAccount,String time,String userId,String sign,String ve_id) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));

		String url=Configuration.getServerUrl() + "icce/" + Constants.GET_CAR_MAIN;
		String result =HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * Reads vehicle data from the GET_CAR_LOAN path with the same five identity fields. setCarLoan
	 * below writes to the matching SET_CAR_LOAN path.
	 */
	public Map<String,Object> getCarLoan(String userAccount,String time,String userId,String sign,String ve_id) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));

		String url=Configuration.getServerUrl() + "icce/" + Constants.GET_CAR_LOAN;
		String result =HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 * Writes the selr group of fields to SET_CAR_LOAN after the identity block. Each value is
	 * forwarded as given and keeps its camelCase name.
	 */
	public Map<String,Object> setCarLoan(String userAccount,String time,String userId,String sign,String ve_id,String selrId,String selrType,String selrTime,String selrRemindTime,String selrAmount,String selrSum,String selrMonth,String selrNote) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));
		params.add(new BasicNameValuePair("selrId",selrId));
		params.add(new BasicNameValuePair("selrType",selrType));
		params.add(new BasicNameValuePair("selrTime",selrTime));
		params.add(new BasicNameValuePair("selrRemindTime",selrRemindTime));
		params.add(new BasicNameValuePair("selrAmount",selrAmount));
		params.add(new BasicNameValuePair("selrSum",selrSum));
		params.add(new BasicNameValuePair("selrMonth",selrMonth));
		params.add(new BasicNameValuePair("selrNote",selrNote));

		String url=Configuration.getServerUrl() + "icce/" + Constants.SET_CAR_LOAN;
		String result =HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * Writes the whole vehicle profile: the identity block, the ve_ fields, the brand data and
	 * four reminder flags. Keys are sent exactly as spelled, including the capitalised reminder
	 * keys such as LoanRemind and InsuRemind.
	 */
	public Map<String,Object> setCarBase(String userAccount,String time,String userId,String sign,String ve_id,String ve_code,String ve_name,String ve_place,String ve_number,String ve_vin,String msg_remind,String brandId,String brandName,String brandPic,String LoanRemind,String MaintainRemind,String InspectRemind,String InsuRemind) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));
		params.add(new BasicNameValuePair("ve_code",ve_code));
		params.add(new BasicNameValuePair("ve_name",ve_name));
		params.add(new BasicNameValuePair("ve_place",ve_place));
		params.add(new BasicNameValuePair("ve_number",ve_number));
		params.add(new BasicNameValuePair("ve_vin",ve_vin));
		params.add(new BasicNameValuePair("msg_remind",msg_remind));
		params.add(new BasicNameValuePair("brandId",brandId));
		params.add(new BasicNameValuePair("brandName",brandName));
		params.add(new BasicNameValuePair("brandPic",brandPic));
		params.add(new BasicNameValuePair("LoanRemind",LoanRemind));
		params.add(new BasicNameValuePair("MaintainRemind",MaintainRemind));
		params.add(new BasicNameValuePair("InspectRemind",InspectRemind));
		params.add(new BasicNameValuePair("InsuRemind",InsuRemind));

		String url=Configuration.getServerUrl() + "icce/" + Constants.SET_CAR_BASE;
		String result =HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}


	/**
	 * Reads the record named by vsmr_id for vehicle ve_id from GET_ADD_CAR_MAIN, with type passed
	 * through unchanged.
	 */
	public Map<String,Object> getAddCarMain(String userAccount,String time,String userId,String sign,String ve_id,String vsmr_id,String type) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));
		params.add(new BasicNameValuePair("vsmr_id",vsmr_id));
		params.add(new BasicNameValuePair("type",type));

		String url=Configuration.getServerUrl() + "icce/" + Constants.GET_ADD_CAR_MAIN;
		String result = HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * Writes the vsmr record. The id travels as vsmrId here, while getAddCarMain sends vsmr_id, so
	 * each method has to keep its own key spelling.
	 */
	public Map<String,Object> setAddCarMain(String userAccount,String time,String userId,String sign,String ve_id,String vsmrId,String vsmrCycle,String vsmrLast,String vsmrMileage,String vsmrCost,String vsmr4s,String vsmr4sContact, String vsmrProject, String vsmrRemark) throws Exception {
		params =new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userAcc",userAccount));
		params.add(new BasicNameValuePair("userId",userId));
		params.add(new BasicNameValuePair("time",time));
		params.add(new BasicNameValuePair("sign",sign));
		params.add(new BasicNameValuePair("ve_id",ve_id));
		params.add(new BasicNameValuePair("vsmrId",vsmrId));
		params.add(new BasicNameValuePair("vsmrCycle",vsmrCycle));
		params.add(new BasicNameValuePair("vsmrLast",vsmrLast));
		params.add(new BasicNameValuePair("vsmrMileage",vsmrMileage));
		params.add(new BasicNameValuePair("vsmrCost",vsmrCost));
		params.add(new BasicNameValuePair("vsmr4s",vsmr4s));
		params.add(new BasicNameValuePair("vsmr4sContact",vsmr4sContact));
		params.add(new BasicNameValuePair("vsmrProject",vsmrProject));
		params.add(new BasicNameValuePair("vsmrRemark",vsmrRemark));

		String url=Configuration.getServerUrl() + "icce/" + Constants.SET_ADD_CAR_MAIN;
		String result = HttpClient.post(url, params);
		android.util.Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}

	/**
	 *  橙币商城相关
	 *
	 */
	/**
	 * 爱生活商品列表
	 */
	public Map<String,Object> getIntegralGoodList(String userID)throws Exception{
		// Sends only user_id to ic_orange_list and parses the reply with JSONUtil.
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",userID));
		String result=HttpClient.post(Configuration.getServerUrl() + "icce/ic_orange_list", params);
		Map<String,Object> resp = JSONUtil.readJsonMapObject(result);
		return resp;
	}

	/**
	 *  车有关系接口
	 */
	public Map<String, Object> dataInvoke(IcityReqParam param,String userId,String imei) throws Exception {
		// Serialises the IcityReqParam object to JSON with the shared mapper and posts it as the
		// single req field. The user id and IMEI are added under the plural keys user_ids and
		// imeis. The request JSON is logged at debug level before it is sent.
		String req = objectMapper.writeValueAsString(param);
		Log.d("ICITY",  "req="+req);
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("req", req));
		params.add(new BasicNameValuePair("user_ids", userId));
		params.add(new BasicNameValuePair("imeis", imei));
		String url=Configuration.getServerUrl() + "icce/ic_app_invoke";
		String result;
		result = HttpClient.post(url, params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;

	}
	/**
	 * 不带登录用户账号相关接口(如：城市列表，邮寄送货上门等)
	 */
	public Map<String, Object> dataChildInvoke(IcityReqParam param) throws Exception {
		// Same path and req encoding as dataInvoke, but with no user or device fields, so the
		// request carries only the serialised parameter object.
		String req = objectMapper.writeValueAsString(param);
		Log.d("ICITY",  "req="+req);
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("req", req));
		String url=Configuration.getServerUrl() + "icce/ic_app_invoke";
		String result;
		result = HttpClient.post(url, params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * 获取城市列表
	 */
	public Map<String, Object> getCityList() throws Exception {
		// Like getCityCodes, posts an empty list and leaves the params field alone. Here the whole
		// reply map from JSONUtil is returned, not a single key of it.
		String url = Configuration.getServerUrl() + "icce/ic_address";
		String result = HttpClient.post(url, new ArrayList<BasicNameValuePair>());
		Map<String, Object> res = JSONUtil.readJsonMapObject(result);
		return res;
	}

	/**
	 * The caller's order code is sent under the key order_id, not order_code.
	 */
	public Map<String, Object> getOrderDetail(String ordercode) throws Exception{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("order_id",ordercode));
		String url=Configuration.getServerUrl() + "icce/ic_order_detail_new";
		String result=HttpClient.post(url, params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}

	//获取任务详情
	public Map<String, Object> getTaskDetail(String task_id,String user_id)throws Exception{
		// Sends the task id and the user id and returns the parsed reply whole.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("task_id",task_id));
		params.add(new BasicNameValuePair("user_id",user_id));
		String result=HttpClient.post(Configuration.getServerUrl() + "icce/ic_task_desc", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;

	}

	/**
	 * Names the app by app_id and app_type within an area, with client_type fixed at "2". The
	 * reply is logged before parsing.
	 */
	public Map<String, Object> getAppDetail(String userId, String userAccount, String appId, String appType, String areaCode) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("user_account",userAccount));
		params.add(new BasicNameValuePair("app_id",appId));
		params.add(new BasicNameValuePair("app_type",appType));
		params.add(new BasicNameValuePair("area_code",areaCode));
		params.add(new BasicNameValuePair("client_type","2"));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/icity_app_detail", params);
		Log.e("getAppDetail",result);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}
	//提交密码修改（密码以MD5发送）
		public Map<String, Object> updateUserPwd(String userId, String userAccount, String ver_code, String user_pwd, String method, String user_id_card,String clientVersion,
												 String imei, String imsi, String mobileModel, String systemVersion) throws Exception {
			// Shares its path with updateUserAlipayPwd. This call adds ver_code, client_version
			// and the device profile, and it sends the hashed password as user_pwd rather than
			// pay_pwd.
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("user_account",userAccount));
			params.add(new BasicNameValuePair("user_id", userId));
			params.add(new BasicNameValuePair("ver_code", ver_code));
			params.add(new BasicNameValuePair("user_pwd", MD5Util.toMD5(user_pwd)));
			params.add(new BasicNameValuePair("method", method));
			params.add(new BasicNameValuePair("user_id_card", user_id_card));
			params.add(new BasicNameValuePair("client_type","2"));
			params.add(new BasicNameValuePair("client_version",clientVersion));
			params.add(new BasicNameValuePair("imei", imei));
			params.add(new BasicNameValuePair("imsi", imsi));
			params.add(new BasicNameValuePair("mobile_model", mobileModel));
			params.add(new BasicNameValuePair("system_version", systemVersion));
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/icity_set_pay_pwd", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			return  res;
		}
		//修改支付密码
		public Map<String, Object> updateUserAlipayPwd(String userId, String userAccount, String pay_pwd, String user_name, String method, String user_id_card) throws Exception {
			// The payment password is hashed with MD5Util before sending, so callers must pass
			// plain text and not a hash, or it would be hashed twice. method and user_id_card are
			// passed through unchanged.
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("user_account",userAccount));
			params.add(new BasicNameValuePair("user_id", userId));
			params.add(new BasicNameValuePair("pay_pwd", MD5Util.toMD5(pay_pwd)));
			params.add(new BasicNameValuePair("user_name", user_name));
			params.add(new BasicNameValuePair("method", method));
			params.add(new BasicNameValuePair("user_id_card", user_id_card));
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/icity_set_pay_pwd", params);
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			return  res;
		}
	//完成任务
	public Map<String, Object> complateTask(String userId, String userAccount, String opCode) {
		// A blank userId returns null at once, and nothing is posted. Any failure in the post or
		// the parse is printed and also gives null, so a null result means either no user or a
		// failed call.
		if(StringHelper.isBlank(userId))
			return null;
		try {
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("user_id",userId));
			params.add(new BasicNameValuePair("user_account",userAccount));
			params.add(new BasicNameValuePair("op_code",opCode));
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_task_complate", params);
			// The reply is parsed before it is logged, so a reply that fails to parse reaches only
			// the printed stack trace in the catch blocks.
			Map<String, Object> res = objectMapper.readValue(result, Map.class);
			Log.e("complateTask",result);
			return res;
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 *  完善个人中心
	 */

	//获取邀请人信息列表

	//user_id            用户ID
	//user_account       用户手机号

	public Map<String, Object> getInviteInfo(String user_id,String user_account) throws Exception {

		// Lists the friends this user has invited. The reply is logged after it parses.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",user_id)); //用户Id
		params.add(new BasicNameValuePair("user_account",user_account)); //手机号
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/icity_user_invite_friends_List",params);
		Map<String,Object> res = objectMapper.readValue(result,Map.class);
		Log.e("getInviteInfo",result);
		return res;
	}

	//短信自定义邀请
    //user_id         用户Id
	//user_account    用户手机号
	//invite_content  邀请短信内容
	//invite_mobile   邀请人手机号
	public Map<String,Object> saveInvitSMS(String user_id,String user_account, String invite_content, String invite_mobile)throws Exception{
		// Saves a custom invitation SMS through ic_invite_message. SpSendsaveInvitSMS below sends
		// the same four fields to ic_sp_send_sms.
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",user_id));
		params.add(new BasicNameValuePair("user_account",user_account));
		params.add(new BasicNameValuePair("invite_content",invite_content));
		params.add(new BasicNameValuePair("invite_mobile",invite_mobile));
		String result=HttpClient.post(Configuration.getServerUrl()+ "icce/ic_invite_message", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}
    //短信自定义邀请传到服务器,服务器再传送给邀请人
	public Map<String,Object> SpSendsaveInvitSMS(String user_id,String user_account, String invite_content, String invite_mobile)throws Exception{
		// Same four fields as saveInvitSMS, posted to ic_sp_send_sms, and the parsed reply is
		// returned whole.
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",user_id));
		params.add(new BasicNameValuePair("user_account",user_account));
		params.add(new BasicNameValuePair("invite_content",invite_content));
		params.add(new BasicNameValuePair("invite_mobile",invite_mobile));
		String result=HttpClient.post(Configuration.getServerUrl()+ "icce/ic_sp_send_sms", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}

	/**
	 * 发送信息留言
	 * @param   contentType     内容模式（1：文本模式，2：图文模式，3：语音模式）
	 * @param   picStr          图片base64编码
	 * @param   audioStr        录音base64编码
	 */
	public Map<String,Object> saveSendMsg(String user_id,String user_account, String mes_content, String mes_mobile,String mes_nick,String contentType,String picStr,String audioStr,String length)throws Exception{
		// user_id, user_account, mes_mobile, mes_nick, content_type and length go out for every
		// content type. mes_content and the picture or audio field are added only for types "1",
		// "2" and "3", so any other type sends no message text.
		params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",user_id));
		params.add(new BasicNameValuePair("user_account",user_account));
		params.add(new BasicNameValuePair("mes_mobile",mes_mobile));
		params.add(new BasicNameValuePair("mes_nick",mes_nick));
		params.add(new BasicNameValuePair("content_type",contentType));
		params.add(new BasicNameValuePair("length",length));
		if("1".equals(contentType)){

			params.add(new BasicNameValuePair("mes_content",mes_content));

		}else if("2".equals(contentType)){

			params.add(new BasicNameValuePair("mes_content",mes_content));
			params.add(new BasicNameValuePair("mes_pic",picStr));

		}else if("3".equals(contentType)){

			params.add(new BasicNameValuePair("mes_content",mes_content));
			params.add(new BasicNameValuePair("mes_audio",audioStr));

		}

		String result=HttpClient.post(Configuration.getServerUrl()+ "icce/ic_send_message", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;
	}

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
		// All seven profile fields are added on each call, whatever their values. Unlike the key
		// rule in saveOrUpdateAddress, nothing here is left out when a value is empty.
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
		// Sends only the good id to ic_market_good_detail and parses the reply with JSONUtil.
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
		// goodID goes out as goods_id, with a plural s, while getIntegralGoodDetail sends good_id.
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
		// client_type is fixed at "2", and client_version carries the caller's version text
		// unchanged.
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
		// Returns only img_info from the reply, converted to text by StringHelper.toString. Every
		// other key is discarded.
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
		// Parses the reply with JSONUtil and returns it whole, with no checks on its content.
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
		// Posts only user_id to user_msg_center, the path that getmessageList pages with more
		// fields.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));

		// The reply is ignored here, so only an exception from the post reaches the caller.
		HttpClient.post(Configuration.getServerUrl()
				+ "icce/user_msg_center", params);
	}
	
	//点击我的订单保存时间点
	public void saveClickOrderTime(String userID)
			throws Exception {
		// Posts only user_id to ic_my_order. getOrderList uses the separate ic_my_order_new path.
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
		// The four video fields come from the caller, and the rest come from fixed values or
		// Cache. Success is decided by getResult, so a non-zero res_code reaches the caller as an
		// exception rather than as false.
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

		// resultMsg is sent under the key result and balanceMoney as balance_money. Like vedioLog,
		// it returns true or throws through getResult.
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

		// Sends the user and the order code, then parses the reply with JSONUtil and returns it
		// whole.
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

		// pKey goes out under its own name, and the reply is parsed with JSONUtil and returned
		// whole.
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

		// Returns only MEDIA_CONTENT, converted to text by StringHelper.toString. The url argument
		// is sent as a form field, not fetched here.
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
		// Device identifiers and position come from Cache, and the caller passes the app and user
		// fields. The app_client_type key, not client_type, carries "2" here. The result is true,
		// or an exception from getResult.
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
		// A null list returns true without any request, the same rule as deleteOrders. True after
		// posting needs res_code to be exactly the JSON string "0".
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
			// The joined keys go out as MSG_KEY, and the user as upper-case USER_ID.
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
			// The joined sender numbers go out as MES_MOBILE, and the user's own number as MOBILE.
			// Both keys are upper case, as the list reading above is.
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
		// orange is sent as orange_size. True needs res_code to be the JSON string "0": a missing
		// code gives false, and a numeric one throws ClassCastException at the cast below.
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
		// This endpoint takes upper-case keys, the same style that getAddressList reads back and
		// deleteAddress sends. A null userAddress throws NullPointerException at the key check
		// below.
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
		// Success needs res_code to be the JSON string "0". Anything else, a missing code
		// included, returns false.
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
		// client_ver is fixed at "360", while client_type comes from the caller here.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("client_type", clientType));
		params.add(new BasicNameValuePair("client_ver", "360"));
		List<BikeLocation> locat = new ArrayList<BikeLocation>();

		String result = HttpClient.post(Configuration.getServerUrl()
				+ "icce/ic_bicycle_point", params);
		// point_list is read from the parsed map. Each element must be an object whose values are
		// strings or absent, because the setters receive them through an unchecked String cast.
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		List<Map<String, String>> res1 = (List<Map<String, String>>) res
				.get("point_list");
		// Each point becomes one BikeLocation. A missing or null point_list yields an empty list,
		// never null.
		if (res1 != null) {

			for (Map<String, String> map : res1) {
				BikeLocation bike = new BikeLocation();
				// LATITUDE and LONGITUDE stay text. RENT_COUNT, RESTORE_COUNT and BICYCLE_NUM fill
				// bikeNum, bikePointNum and allBikeNum, in that order.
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
			// The joined keys go out as KEYS, the same key that deleteBlack uses on its own path.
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
			// KEYS holds the comma-joined BLACK_ID values that getBlackList stored as pKey.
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
		// Builds UserAddress objects from the reply. The reply is logged before parsing, so a
		// reply that fails to parse is still visible in the log.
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
				// Each address copies ADDRESS, CITY, MOBILE, USERNAME, P_KEY and POSTCODE. P_KEY
				// is the value that saveOrUpdateAddress and deleteAddress send back.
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
		// Uses lower-case user_id and user_account, unlike the upper-case USER_ID that deleteBlack
		// sends.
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
		// user_account is sent alongside user_id. getCarList and getIllegalInfoList send user_id
		// without it.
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
		// Sends only user_id. getIllegalInfoList posts to the same path with the vehicle fields
		// added.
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
		// All eleven values are forwarded unchanged, including a sign computed by the caller and
		// the two header strings passed in as text.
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

		// The violation server's address is its own setting (server.traffic.peccancy.url). The
		// reply is logged and returned unparsed.
		String result = HttpClient.post(
				Configuration.getTrafficPeccancyUrl() + "getMessage", params);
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

	/**
	 * @函数功能: 删除用户车辆信息
	 * @throws Exception
	 */
	public boolean deleteCar(String vehicleId, String userId) throws Exception {
		// True only when res_code equals "0". The map is typed Map<String, String> through an
		// unchecked cast, so a numeric res_code fails with ClassCastException at the assignment
		// below rather than returning false.
		boolean retValue = false;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("vehicle_id", vehicleId));
		params.add(new BasicNameValuePair("user_id", userId));
		String tempurl = Configuration.getServerUrl() + "icce/ic_delete_motor";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, String> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// Posts the caller's carList text as motor_list to the ic_save_motor path that
		// saveOrUpdateCarInfo also uses. The result rule is the same as in deleteCar. The variable
		// deleteRet here holds the save reply.
		boolean retValue = false;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("motor_list", carList));

		String tempurl = Configuration.getServerUrl() + "icce/ic_save_motor";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, String> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// The sign is the MD5 of "icity-findIllegal", the time, a colon and the user id, with no
		// other separators. With time 1500 and user 7, the hashed text is
		// "icity-findIllegal1500:7". timeStr must be the same value sent as time, or the sign will
		// not match it.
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
		// Same sign rule as getCarpeccancyIndexData, but the time inside it is createTime, which
		// is sent under create_time rather than time. The raw reply is returned after logging.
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
		// Returns only the data value. Because of the unchecked Map<String, String> type, data
		// must be a JSON string, and a missing key returns null.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("type", type));
		String tempurl = Configuration.getServerUrl() + "icce/user_msg_detail";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, String> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// The longitude key is spelled longitued, and both coordinates come from Cache. The reply
		// is only logged, so nothing but a request exception reaches the caller.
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
		// mobile goes out as user_account, and the Cache longitude and latitude go under lon and
		// lat. The reply is logged at debug level and otherwise ignored.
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
		// The Cache coordinates go under lng and lat here, where viewClick uses lon. The reply is
		// only logged.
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
		// type is fixed at "2". The reply is logged before parsing, so bad JSON still leaves a log
		// line.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("type", "2"));
		String tempurl = Configuration.getServerUrl()
				+ "icce/calls_flow_search";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("callsFlowSearch", deleteRet);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// mobile is sent as user_account and client_type is fixed at "2". The reply is logged
		// before it is parsed.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", mobile));
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("client_type", "2"));

		String tempurl = Configuration.getServerUrl() + "icce/ic_refresh_data";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("myRefreshData", deleteRet);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// This path takes camelCase goodId and userId, and the parsed reply is returned whole.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("goodId", goodId));
		params.add(new BasicNameValuePair("userId", userId));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_judge_can_order";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// The order code is sent as order_id. A null reply skips parsing and returns false.
		// res_code passes through StringHelper.toString rather than a String cast, so a numeric
		// code does not hit a cast.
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
		// Returns the codes list from the reply, or null when it is missing. The cast is
		// unchecked, so a codes value that is not an array fails only when the caller uses it.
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
		// Fields are passed through unchanged to ic_order_save_new. The address travels as plain
		// text under receipt_address.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("good_id", good_id));
		params.add(new BasicNameValuePair("good_num", good_num));
		params.add(new BasicNameValuePair("logistics_type", logistics_type));
		params.add(new BasicNameValuePair("receipt_address", receipt_address));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_order_save_new";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// Sends a third-party order with its own url field, and orderCode keeps its camelCase key.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("orderCode", orderCode));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("amount", amount));
		params.add(new BasicNameValuePair("url", url));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_order_save_third";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// Pages the balance log with page_num and page_size exactly as given.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("page_size", page_size));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_user_balance_log";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// Same result rule as confirmGoods: a null reply, or any res_code other than "0", returns
		// false.
		boolean retValue = false;
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("user_account", user_account));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_withdraw_balance_log";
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
		// When StringHelper.isNotBlank rejects psw, it is sent unchanged without hashing, so
		// MD5Util sees only non-blank input.
		if (StringHelper.isNotBlank(psw)) {
			rPsw = MD5Util.toMD5(psw);
		} else {
			rPsw = psw;
		}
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
		// bankCard goes out as bank_id, and the reply is logged before parsing.
		String res = HttpClient.post(tempurl, params);
		Log.e("walletApplyInfo", res);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(res, Map.class);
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
		// codesList is serialised by JSONUtil into one JSON string sent as codes, the same way
		// getUserFriends sends its contacts.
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
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(res, Map.class);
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
		// Only the post is guarded. If it throws, a fixed JSON object replaces the reply, so the
		// caller gets a map instead of an exception. A reply that arrives but fails to parse still
		// throws.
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
			// load_mode is the JSON string "false", not a boolean, so callers must compare text.
			// The parser skips the leading space.
			deleteRet = " {\"load_mode\":\"false\"}";
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// Same fallback as getTogeMsgList. end_time is sent as the empty string on every call.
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
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// Same fallback as getTogeMsgList, posted to ic_join_list.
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
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// There is no fallback here, so a failed post or parse reaches the caller directly.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("page_size", page_size));
		params.add(new BasicNameValuePair("page_num", page_num));
		params.add(new BasicNameValuePair("message_key", message_key));
		params.add(new BasicNameValuePair("user_account", user_account));
		params.add(new BasicNameValuePair("end_time", end_time));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_get_message_detail";
		String deleteRet = HttpClient.post(tempurl, params);
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// The user id goes out twice, under user_id and under user_ids, and lng is sent under the
		// key longitued. The reply is logged before parsing.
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
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// Same keys as getNewsCommentDetail, but the item is named by ad_key and the path differs.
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
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// The souce_ arguments go out under the keys source_account and source_id.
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
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// The four shared fields are added first, and type then picks the path. A null type throws
		// NullPointerException at equals.
		Map<String, Object> retMapJSON;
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
			// Only the attention and fans path receives type. The visitor path gets just the four
			// shared fields.
			params.add(new BasicNameValuePair("type", type));
			String tempurl = Configuration.getServerUrl()
					+ "icce/ic_attention_fans_list";
			deleteRet = HttpClient.post(tempurl, params);
		}
		retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// longitude and latitude come from the caller here, not from Cache. The reply is logged
		// before parsing.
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
		@SuppressWarnings("unchecked")
		Map<String, Object> retMapJSON = objectMapper.readValue(deleteRet, Map.class);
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
		// The keys Comment_id and Comment_type start with a capital C and are sent exactly as
		// spelled.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		params.add(new BasicNameValuePair("Comment_id", comment_id));
		params.add(new BasicNameValuePair("Comment_type", comment_type));
		String tempurl = Configuration.getServerUrl()
				+ "icce/ic_praise_news_comment";
		String deleteRet = HttpClient.post(tempurl, params);
		Log.e("praiseMessage", deleteRet);
		@SuppressWarnings("unchecked")
		Map<String, Object> replayMap = objectMapper.readValue(deleteRet, Map.class);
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
		// Deletes by comment_id through icity_delete_comment. The three-argument deleteComment
		// below uses a different path and camelCase keys.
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
		// Same two fields as deleteComment, sent to icity_shield_comment, and the reply is logged
		// before parsing.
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

	/**
	 * Posts both the acting user's and the target's id and account to ic_attention and returns the
	 * parsed reply.
	 */
	public Map<String, Object> setAttention(String attenUserId, String attentAccount,String userId, String userAccount,String isAttention) throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("attent_account", attentAccount));
		params.add(new BasicNameValuePair("attent_id", attenUserId));
		// isAttention is passed through unchanged as attention_type.
		params.add(new BasicNameValuePair("attention_type", isAttention));
		String result = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_attention", params);		
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * blackUserId goes out as black_account_id and blackAccount as black_account. Swapping the two
	 * arguments is not detected here.
	 */
	public Map<String, Object> setBlack(String blackUserId, String blackAccount,String userId, String userAccount) throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("black_account", blackAccount));
		params.add(new BasicNameValuePair("black_account_id", blackUserId));
		String result = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_add_black", params);		
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * 发表评论
	 */
	public Map<String, Object> publishComment(String userId, String userAccount, String content, String messageKey, String userNick,String userHead,String replayAccount,String topicId) 
			throws Exception {
		// Saves a comment on the published message messageKey, and topicId goes out as topic_id.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("message_key", messageKey));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("user_nick", userNick));
		params.add(new BasicNameValuePair("user_head", userHead));
		// This key is replayAccount in camelCase, unlike the snake_case keys around it, and the
		// server matches names exactly.
		params.add(new BasicNameValuePair("replayAccount", replayAccount));
		params.add(new BasicNameValuePair("topic_id", topicId));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_publish_comment_save", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 发表资讯评论
	 */
	public Map<String, Object> newsComment(String userId, String content, String newsKey,String userNick,String commentId, String reUserId,String commLevel,String reUserNick,String longitude,String latitude,String reCommentKey) 
			throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		// newsKey is sent as news_id, commLevel as comm_tp and reCommentKey as reComment_id.
		params.add(new BasicNameValuePair("news_id", newsKey));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("user_nick", userNick));
		params.add(new BasicNameValuePair("re_user_id", reUserId));
		params.add(new BasicNameValuePair("re_user_nick", reUserNick));
		params.add(new BasicNameValuePair("reComment_id", reCommentKey));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("comm_tp", commLevel));
		params.add(new BasicNameValuePair("comment_id", commentId));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_save_news_comment", params);
		// The whole server reply is written to the error log on every call.
		Log.e("newsComment", result);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 发表资讯评论
	 */
	public Map<String, Object> adComment(String userId, String content, String newsKey,String userNick,String commentId, String reUserId,String commLevel,String reUserNick,String longitude,String latitude,String reCommentKey,String news_type) 
			throws Exception 
	{
		// This posts to the same ic_save_news_comment endpoint as newsComment. The only difference
		// is the extra news_type field.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("news_id", newsKey));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("user_nick", userNick));
		params.add(new BasicNameValuePair("re_user_id", reUserId));
		params.add(new BasicNameValuePair("re_user_nick", reUserNick));
		params.add(new BasicNameValuePair("reComment_id", reCommentKey));
		params.add(new BasicNameValuePair("longitude", longitude));
		params.add(new BasicNameValuePair("latitude", latitude));
		params.add(new BasicNameValuePair("comm_tp", commLevel));
		params.add(new BasicNameValuePair("comment_id", commentId));
		params.add(new BasicNameValuePair("news_type", news_type));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_save_news_comment", params);
		Log.e("newsComment", result);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 删除发布信息
	 */
	public Map<String, Object> deleteMsg(String userId, String messageKey) throws Exception {
		// Deletes the published message messageKey for the user and returns the parsed reply.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("message_key", messageKey));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_publish_delete", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 审核发布信息
	 */
	public Map<String, Object> verfiyMsg(String userId, String messageKey,String status) throws Exception {
		// status is passed through unchanged to ic_publish_verify.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("message_key", messageKey));
		params.add(new BasicNameValuePair("status", status));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_publish_verify", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 获得天气详细
	 */
	public Map<String, Object> getWeatherDetail(String area_code,String userAccount) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("area_code", area_code));
		// client_type is always "2" here, whatever the caller passes elsewhere.
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("user_account", userAccount));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_get_weather", params);
		Log.e("getWeatherDetail", result);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 上传文件到资讯平台
	 */
	public String uploadFile2Svr(String photopath,String user_account) {
		// The caller passes only a file name. The upload always reads it from icity/temp under
		// external storage.
		String photoPath = Environment.getExternalStorageDirectory().getPath()
				  +"/icity/temp/"+photopath;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		StringBuffer photoUrl = new StringBuffer().append(
				Configuration.getPhotoUrl());
		// This stays empty unless the server answers with a resultcode of "0", so callers should
		// treat an empty return as failure.
		String resultStr = "";
		Log.i("info -- photoUrl: ", Configuration.getPhotoUrl());
		// The upload goes to getPhotoUrl, a base separate from getServerUrl, with no path
		// appended.
		HttpPost httppost = new HttpPost(photoUrl.toString());
		File tempFile = null;
		String errTip = "上传 照片失败！";
		org.apache.http.client.HttpClient uploadClient = null;
		try {
			tempFile = new File(photoPath);
			// A missing file throws IOException here. The catch below adds it to errTip, the
			// method returns the empty string, and the finally block still runs.
			if (!tempFile.exists()) {
				throw new IOException("file not found: " + photoPath);

			}
			// The whole file is the request body, typed binary/octet-stream. Its name and the
			// account travel as the headers filename and user_account, not as form fields.
			FileEntity fileEty = new FileEntity(tempFile,
					"binary/octet-stream");
			Log.i("info -- photoPath: ", photoPath);
			httppost.setEntity(fileEty);
			httppost.addHeader("filename", tempFile.getName());
			httppost.addHeader("user_account", user_account);
			// The client that sends the request is built by MyHttpClient from the two fixed
			// numbers 7000 and 30000.
			uploadClient = new MyHttpClient().getHttpClient(
					7000,
					30000);
			HttpResponse response = uploadClient.execute(httppost);
			if (response != null) {
				Header[] resultcode = response.getHeaders("resultcode");
				Header[] tempUrl = response.getHeaders("header_img");

				// A response without a resultcode or header_img header throws here. The catch
				// below takes it, and the method returns the empty string.
				if (resultcode[0].getValue().equals("0")) {
					errTip = "上传照片成功！";
					// On success, the first header_img value becomes the return value.
					resultStr = tempUrl[0].getValue();
				}

			}
		} catch (UnsupportedEncodingException e1) {
			errTip += e1.toString();
			Log.e("exception", e1.toString());
		} catch (ClientProtocolException e) {
			errTip += e.toString();
			Log.e("exception", e.toString());
		} catch (IOException e) {
			errTip += e.toString();
			Log.e("exception", e.toString());
		}  catch (Exception e) {
			errTip += e.toString();
			Log.e("exception", e.toString());
		} finally {
			try {
				if (tempFile != null) {
					// The temporary photo is deleted whether or not the upload succeeded, so a
					// caller that may retry must keep its own copy.
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both clients are shut down in finally, whichever path was taken through the try.
			httpClient.getConnectionManager().shutdown();
			if (uploadClient != null) {
				uploadClient.getConnectionManager().shutdown();
			}
		}
		// errTip is only logged, never returned. The caller can tell success from failure only by
		// whether resultStr is empty.
		Log.e("uploadFile2Svr", errTip);
		return resultStr;
	}
	
	
	/**
	 * 发布
	 */
	public Map<String, Object> savePubMsg(String userId, String userAccount,String userNick,String userHead,String location,String images,
			String text,String imgHeight,String imgWidth,String talkId,String msgId) throws Exception {
		// Posts the message content, with images, imgHeight and imgWidth as text exactly as given,
		// and msgId as msg_id.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("user_nick", userNick));
		params.add(new BasicNameValuePair("user_head", userHead));
		params.add(new BasicNameValuePair("location", location));
		params.add(new BasicNameValuePair("images", images));
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("imgHeight", imgHeight));
		params.add(new BasicNameValuePair("imgWidth", imgWidth));
		// talkId is sent under the key topic_id.
		params.add(new BasicNameValuePair("topic_id", talkId));
		params.add(new BasicNameValuePair("msg_id", msgId));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_publish_message_save", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 保存分享
	 */
	public Map<String, Object> saveShareCount(String userAccount,String messageKey) 
			throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		// This endpoint and the two delete methods below use camelCase keys (userAccount,
		// messageKey, commentKey, userId) rather than snake_case.
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("messageKey", messageKey));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_user_share_save", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * Deletes a comment through ic_delete_comment_publish. deleteNewsComment below sends the same
	 * three fields to a different endpoint.
	 */
	public Map<String, Object> deleteComment(String commentKey,String userAccount,String userId) 
			throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("commentKey", commentKey));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_delete_comment_publish", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	public Map<String, Object> deleteNewsComment(String commentKey,String userAccount,String userId) 
			throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("commentKey", commentKey));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		params.add(new BasicNameValuePair("userId", userId));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_news_comment_delete", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 上报消息
	 */
	public Map<String, Object> reportMessage(String messageKsy,String userAccount,String userId) 
			throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		// messageKsy goes out as message_key.
		params.add(new BasicNameValuePair("message_key", messageKsy));
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_report_message", params);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 上报评论
	 */
	public Map<String, Object> reportComment(String messageKsy,String userAccount,
			String userId,String commentkey,String reportType) 
			throws Exception 
	{
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("message_key", messageKsy));
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("comment_key", commentkey));
		// reportType is passed through unchanged as report_type.
		params.add(new BasicNameValuePair("report_type", reportType));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_report_comment", params);
		return objectMapper.readValue(result, Map.class);
	}
	/**
	 * 获得首页基础数据
	 */
	public Map<String, Object> indexInit(String userId, String userAccount,String areaCode,String clientVersion,String clientType,String appListVar,String bannerType
			,String endTime,String pageSize) 
			throws Exception 
	{
		// Most fields come from the caller here, client_type included, unlike the many methods
		// that fix it at "2". The reply is logged before parsing.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userId));
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("area_code", areaCode));
		params.add(new BasicNameValuePair("client_ver", clientVersion));
		params.add(new BasicNameValuePair("client_type", clientType));
		params.add(new BasicNameValuePair("app_list_var", appListVar));
		params.add(new BasicNameValuePair("banner_type", bannerType));
		params.add(new BasicNameValuePair("end_time", endTime));
		params.add(new BasicNameValuePair("page_size", pageSize));
		// client_vision is fixed at "350", while getAppAD sends "330". Each method carries its own
		// literal, so changing one leaves the other as it is.
		params.add(new BasicNameValuePair("client_vision", "350"));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_index_info", params);
		Log.e("indexInit", result);
		return objectMapper.readValue(result, Map.class);
	}
	
	/**
	 * 上传日志到资讯平台
	 */
	public void uploadFileLog(String filePath,String user_account) {
		// Failures are only printed, never returned. The caller can learn the outcome only from
		// whether the file still exists afterwards.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		StringBuffer photoUrl = new StringBuffer().append(
				Configuration.getFileLogUrl());
		// The log file goes to getFileLogUrl with the same body and header layout as
		// uploadFile2Svr. Only the resultcode header is read from the reply.
		HttpPost httppost = new HttpPost(photoUrl.toString());
		File tempFile = null;
		HttpResponse response = null;
		boolean result = false;
		org.apache.http.client.HttpClient logClient = null;
		try {
			tempFile = new File(filePath);
			if (tempFile != null) {
				FileEntity fileEty = new FileEntity(tempFile,
						"binary/octet-stream");
				Log.i("info -- photoPath: ", filePath);
				httppost.setEntity(fileEty);
				httppost.addHeader("filename", tempFile.getName());
				httppost.addHeader("user_account", user_account);
				logClient = new MyHttpClient().getHttpClient(
						7000,
						30000);
				response = logClient.execute(httppost);
			}
			if (response != null) {
				response.getAllHeaders();
				Header[] resultcode = response.getHeaders("resultcode");

				// The log counts as accepted only when the first resultcode header equals "0". A
				// missing header throws and is caught, which leaves the file on disk.
				if (resultcode[0].getValue().equals("0")) {
					result = true;
				}
			}
		}  catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		 catch (Exception e) {
				e.printStackTrace();
			} finally {
			try {
				// the log file is only removed once the server has accepted it
				if (tempFile != null && result){
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
			if (logClient != null) {
				logClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * 获取启动页广告
	 */
	public Map<String, Object> getAppAD(String userAccount,String userId) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_account", userAccount));
		params.add(new BasicNameValuePair("user_id", userId));
		// client_vision and client_type are fixed here and do not come from the caller.
		params.add(new BasicNameValuePair("client_vision", "330"));
		params.add(new BasicNameValuePair("client_type", "2"));
		String result = HttpClient.post(Configuration.getServerUrl()+"icce/ic_get_adver_info", params);
		return objectMapper.readValue(result, Map.class);
	}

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
		// comment goes out as content, type as comment_type and nick as user_nick, posted to
		// ic_add_comment.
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
		// nike is sent as user_nick, headimgurl as head_img and os_version as system_version, the
		// same keys that login uses.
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
		// The catch only prints the failure and rethrows it, so the caller still sees the original
		// exception.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", id));
		params.add(new BasicNameValuePair("user_account", accountID));
		params.add(new BasicNameValuePair("client_type", "2"));	
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_used_phone" ,params);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		Map<String,Object> resultMap = objectMapper.readValue(json, Map.class);
		return resultMap;
	}
	
	/**
	 * 获取交通动态列表
	 */
	public Map<String, Object> getTrafficData(String type) throws Exception{
		// Same print-and-rethrow handling as getPhoneList, with type as the only field.
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		String json = "";
		try {
			json = HttpClient.post(Configuration.getServerUrl()+ "icce/ic_get_traffic_list" ,params);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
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
		// Same print-and-rethrow handling as getPhoneList. On success the reply is also printed to
		// standard output.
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
			throw e;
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
		// Asks whether buss_id is in the user's collection, and the reply is logged before
		// parsing.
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
		// pagenum has no underscore, and the type goes out as collection_type.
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
		// Deletes the collected item collect_id, and the reply is logged before parsing.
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
		// Posts ad_key and logs the reply before it is parsed.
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

		// client_type is fixed at "2", and client_version comes from the caller.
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
		// The reply is parsed with JSONUtil before it is logged, so a parse failure leaves no log
		// line.
		Map<String, Object> resultMap = JSONUtil.readJsonMapObject(json);
		Log.e("saveUserOrderInfo", json);
		return resultMap;
	}
	
	/*
	 * 账户交易记录接口*/
	public Map<String, Object> getAccountTradeList(String userID, String account, String time,
			String pageSize)  throws Exception {

		// The last argument goes out under the key pagenum, and the reply is parsed with JSONUtil.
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
		// Sends only user_id, and the reply is parsed with JSONUtil before it is logged.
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
		// bank_name is sent under bank_id and cardNum under card_number.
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
		// type is fixed at "00A" for every saved card, and the other eight fields pass through
		// unchanged.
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
		// Same fields and the same swallow-and-return-empty handling as getHSRData, posted to
		// ic_hsr_tunnels.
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
		// Same fields and empty-string fallback as getHSRData, posted to ic_hsr_service.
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
		// Same fields and empty-string fallback as getHSRData, posted to ic_hsr_station.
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
		// Sends only the two user fields, with no road_code, and returns the empty string when the
		// post fails.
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
		// The road argument goes out as road_code, as lineCode does in getHSRData, with the same
		// empty-string fallback.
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

    /********************************************************************
     * 高铁线路简报信息
     ********************************************************************/
    public String getHSRSummary(String userID, String userAccount, String time,String entryPostcode,String exitPostcode)
            throws Exception {
        // The sign here is the MD5 of "icity-hsr" plus the time, a colon and the account, with no
        // key string. Time 1500 and account a1 give "icity-hsr1500:a1". entryPostcode and
        // exitPostcode are not in the signed text, and failures are not caught.
        String signValue = "icity-hsr" + time + ":" + userAccount;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userID));
        params.add(new BasicNameValuePair("userAccount", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
        params.add(new BasicNameValuePair("exitPostcode", exitPostcode));
        params.add(new BasicNameValuePair("entryPostcode", entryPostcode));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_get_hsr_summary", params);
        Log.e("getHSRSummary",retStr);
        return retStr;
    }
    /********************************************************************
     * 高铁线路详细信息的小结信息
     ********************************************************************/
    public String getHSRDetailSummary(String userID, String userAccount, String time,String start_id,String end_id)
            throws Exception {
        // Same sign rule as getHSRSummary. start_id and end_id are sent outside the signed text.
        String signValue = "icity-hsr" + time + ":" + userAccount;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userID));
        params.add(new BasicNameValuePair("userAccount", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
        params.add(new BasicNameValuePair("start_id", start_id));
        params.add(new BasicNameValuePair("end_id", end_id));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_hsr_detail_summary", params);
        Log.e("getHSRDetailSummary",retStr);
        return retStr;
    }
    /*********************************
     * 高铁语音播报接口
     * @param userID
     * @param userAccount
     * @param time
     * @return
     * @throws Exception
     */
    public String getHSRVoice(String userID, String userAccount, String time,String entryPostcode,String exitPostcode)
            throws Exception {
        // Same sign and fields as getHSRSummary, posted to ic_get_hsr_voice.
        String signValue = "icity-hsr" + time + ":" + userAccount;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userID));
        params.add(new BasicNameValuePair("userAccount", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
        params.add(new BasicNameValuePair("exitPostcode", exitPostcode));
        params.add(new BasicNameValuePair("entryPostcode", entryPostcode));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_get_hsr_voice", params);
        Log.e("getHSRVoice",retStr);
        return retStr;
    }
    /**
     * 公交查询线路
     *
     * @param userId
     * @param userAcc
     * @param lineNo
     * @param isUpDown 上下行
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusLineInfo(String userId, String userAcc,String lineNo,String isUpDown)
            throws Exception {
        // The bus calls post to getNewBusServerUrl with a bare method name and no icce/ prefix.
        // This one adds client_type, the Cache coordinates and the device identifiers to the line
        // query, and isUpDown passes through as text.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("client_type", "2"));
        params.add(new BasicNameValuePair("lng", Cache.LOCATION_LONGITUDE
                + ""));
        params.add(new BasicNameValuePair("lat", Cache.LOCATION_LATITUDE + ""));
        params.add(new BasicNameValuePair("imei", Cache.IMEI));
        params.add(new BasicNameValuePair("imsi", Cache.IMSI));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLineInfo", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 公交模糊查询线路
     *
     * @param lineNo
     * @param isUpDown
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusLinesList(String userId, String userAccount,  String lineNo, String isUpDown)
            throws Exception {
        // Sends only the user fields and the line query, without the Cache data that
        // getBusLineInfo adds.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));

        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLinesInfo", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 获取公交车广告信息
     *
     * @param positionId
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusAdInfo(String userId, String userAccount,String positionId)
            throws Exception {
        // Goes to getBusTestServerUrl with an icce/ prefix, unlike the line and station calls. The
        // reply is logged before parsing.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("positionId", positionId));

        String retStr = HttpClient.post(
                Configuration.getBusTestServerUrl() + "icce/icity_get_bus_ad", params);
        Log.e("getBusAdInfo1",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 公交模糊查询线路上的所有公交车（以及实时状态）
     *
     * @param lineNo
     * @param isUpDown
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusList(String userId, String userAccount,String lineNo, String isUpDown) throws Exception {
        // Same four fields as getBusLinesList, posted to getBusInfo. The reply is logged before
        // parsing.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));
        String retStr = HttpClient.post(Configuration.getNewBusServerUrl()
                + "getBusInfo", params);
        Log.e("getBusList",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 按站点名称模糊查询站点
     *
     * @param stationName
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getStationsList(String userId, String userAccount, String stationName) throws Exception {
        // Looks stations up by name through getBusStationNameInfo, with the two user fields.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("stationName", stationName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getBusStationNameInfo", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 公交获取指定站点的线路
     *
     * @param stationName
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLinesListByStation(String userId, String userAccount, String stationName) throws Exception {
        // Adds the same Cache coordinates and device fields as getBusLineInfo, then the station
        // name.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("client_type", "2"));
        params.add(new BasicNameValuePair("lng", Cache.LOCATION_LONGITUDE
                + ""));
        params.add(new BasicNameValuePair("lat", Cache.LOCATION_LATITUDE + ""));
        params.add(new BasicNameValuePair("imei", Cache.IMEI));
        params.add(new BasicNameValuePair("imsi", Cache.IMSI));
        params.add(new BasicNameValuePair("stationName", stationName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLinesListByStation", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 查询当前站点之前的所有公交车信息（包括实时信息）
     *
     * @param lineNo
     * @param isUpDown
     * @param waitPos
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusListBeforeWait(String userId, String userAccount,
                                                    String lineNo, String isUpDown, String waitPos) throws Exception {
        // waitPos goes out as waitPosition, after the same line fields as getBusList.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));
        params.add(new BasicNameValuePair("waitPosition", waitPos));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getBusInfoBeforeWaitPos", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     * 查询指定站点最近的公交车信息
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLatestBusInfo(String line_no,
                                                String is_up_down,
                                                String station_name,
                                                String first_station,
                                                String last_station,
                                                String label_no,
                                                String stationLat,
                                                String stationLng) throws Exception {
        // No user fields are sent here. The station coordinates come from the caller under lat and
        // lng, and the reply is logged before parsing.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("line_no", line_no));
        params.add(new BasicNameValuePair("is_up_down", is_up_down));
        params.add(new BasicNameValuePair("station_name", station_name));
        params.add(new BasicNameValuePair("first_station", first_station));
        params.add(new BasicNameValuePair("last_station", last_station));
        params.add(new BasicNameValuePair("label_no", label_no));
        params.add(new BasicNameValuePair("lat", stationLat));
        params.add(new BasicNameValuePair("lng", stationLng));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLatestBusInfoByStation", params);
        Log.e("getLatestBusInfo",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 模糊查询带包含字符串的线路
     *
     * @param lineName
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLinesByName(String userId, String userAccount, String lineName) throws Exception {
        // lineName goes to getLinesInfoByName with the two user fields.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineName", lineName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLinesInfoByName", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 查询附近的站点信息
     *
     * @param lng
     * @param lat
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getNearStations(String userId,
                                               String userAccount, String lat, String lng) throws Exception {
        // Uses getBusTestServerUrl and the icce/ prefix, like getBusAdInfo.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("lng", lng));
        String retStr = HttpClient.post(
                Configuration.getBusTestServerUrl()
                        + "icce/ic_get_near_stations", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 查询附近的站点信息（附带线路）
     *
     * @param lng
     * @param lat
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getNearStationsAndLines(String userId, String userAccount, String lat, String lng) throws Exception {
        // Same fields as getNearStations, but on getNewBusServerUrl with no prefix.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("lng", lng));
        String retStr = HttpClient.post(Configuration.getNewBusServerUrl()
                + "getNearStationsAndLines", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 按名称查询站点信息
     *
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getStationByName(String userId, String userAccount, String stationName) throws Exception {
        // stationName goes to getStationByName with the two user fields.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("stationName", stationName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getStationByName", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /********************************************************************
     * 用户llb信息接口
     ********************************************************************/
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLlb(String userAcc, String userId)
            throws Exception {

        // client_type is fixed at "2", and the reply is logged before parsing.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("client_type", "2"));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_user_llb", params);
        Log.e("getLlb",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     *流量信息查询
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getPacketFlows(String userId,String userAcc) throws Exception {
        // Sends the two user fields to ic_user_cllb_info and returns the parsed reply.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_user_cllb_info", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     *保存停车场信息
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> saveTrafficParking(String userId,String userAcc,String allParkings) throws Exception {
        // allParkings is sent as one text field, parkings, exactly as the caller built it.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("parkings", allParkings));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_save_parkings_service", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     * 停车场列表查询
     *
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getParkingInfoList(String userId, String userAcc,
                                                  String lat, String lng) throws Exception {
        // The reply is printed to standard output before parsing.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("lng", lng));
        params.add(new BasicNameValuePair("lat", lat));
        String returnString = HttpClient
                .post(Configuration.getServerUrl()
                        + "icce/ic_parking_info_list", params);
        System.out.println(returnString);
        return objectMapper.readValue(returnString, Map.class);
    }

    /**
     * 点赞列表查询
     * @param userId
     * @param userAcc
     * @param parkingType 免费或者收费
     * @param parkingId
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getParkPraiseList(String userId, String userAcc,String parkingId,String parkingType,String page_size,String end_time) throws Exception {
        // The reply and the two parking values are printed to standard output before parsing.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("parkingId", parkingId));
        params.add(new BasicNameValuePair("parkingType", parkingType));
        params.add(new BasicNameValuePair("page_size", page_size));
        params.add(new BasicNameValuePair("end_time", end_time));
        String returnString = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_parking_praise_list", params);
        System.out.println(returnString);
        System.out.println(parkingId+"------"+parkingType);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 点赞信息保存接口
     * @param userId
     * @param userAcc
     * @param parkingId 停车场id
     * @param praiseId
     * @param praiseType 点赞级别
     * @param praiseInfo 点赞信息
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> publishParkingPraise(String userId,
                                                    String userAcc, String parkingId, String praiseId,
                                                    String praiseType, String praiseInfo) throws Exception {
        // This path takes camelCase userId and userAccount, unlike the snake_case keys of the
        // parking list call above.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAccount", userAcc));
        params.add(new BasicNameValuePair("parkingId", parkingId));
        params.add(new BasicNameValuePair("praiseId", praiseId));
        params.add(new BasicNameValuePair("praiseType", praiseType));
        params.add(new BasicNameValuePair("praiseInfo", praiseInfo));
        String returnString = HttpClient
                .post(Configuration.getServerUrl()
                        + "icce/ic_parking_praise_save", params);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 报错接口
     * @param userId
     * @param userAcc
     * @param parkingId 停车场ID
     * @param errorType  报错类型
     * @param errorInfo 错误描述
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> reportParkingError(String userId, String userAcc,
                                                  String parkingId,String errorType,String errorInfo) throws Exception {
        // Same camelCase identity keys as publishParkingPraise, with the parking id and the error
        // fields.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAccount", userAcc));
        params.add(new BasicNameValuePair("parkingId", parkingId));
        params.add(new BasicNameValuePair("errorType", errorType));
        params.add(new BasicNameValuePair("errorInfo", errorInfo));

        String returnString = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/ic_parking_error", params);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 提交数据
     * @param userId
     * @param userAcc
     * @param lng 经度
     * @param lat 纬度
     * @param parkingAdress 地址
     * @param parkingLot 停车位数量
     * @param isFree 免费或者收费
     * @param praiseType 点赞或者差评等级
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> reportParking(String userId, String userAcc,
                                             String lng, String lat, String parkingAdress, String parkingLot,
                                             String isFree, String praiseType) throws Exception {
        // parkingAdress is sent with its spelling unchanged, along with the caller's coordinates
        // and flags.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAccount", userAcc));
        params.add(new BasicNameValuePair("lng", lng));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("parkingAdress", parkingAdress));
        params.add(new BasicNameValuePair("parkingLot", parkingLot));
        params.add(new BasicNameValuePair("isFree", isFree));
        params.add(new BasicNameValuePair("praiseType", praiseType));
        String returnString = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/ic_parking_report", params);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 获取我的评论详情
     * @param comment_id
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMyCommentDetail(String comment_id)
            throws Exception {
        // Only comment_id is sent, and the parsed reply is returned.
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("comment_id", comment_id));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_my_comment_detail", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     * 车辆服务首页信息
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param client_version
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public String getCarServiceInfo(String cityCode, String userId,
                                    String userAccount, String time, String client_version) throws Exception {
        // The sign is the upper-cased MD5 of "icity-verchileService", the time, a colon, the
        // account, another colon and the user id. With time 1500, account a1 and user 7, the
        // hashed text is "icity-verchileService1500:a1:7". The raw reply is returned after
        // logging.
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        String client_type = "2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("areaCode", cityCode));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        params.add(new BasicNameValuePair("client_type", client_type));
        params.add(new BasicNameValuePair("client_version", client_version));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_index", params);
        Log.e("icity_vehicle_brand_info",retStr);
        return retStr;
    }

    /**
     * 删除车辆
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param cityCode
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Boolean getCarServiceDelete(String cityCode, String userId,
                                       String userAccount, String time, String ve_id) throws Exception {
        // Same sign as getCarServiceInfo. True only when res_code is the JSON string "0"; a
        // numeric code fails the cast.
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("areaCode", cityCode));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        params.add(new BasicNameValuePair("ve_id", ve_id));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_delete", params);
        String res_code = (String) objectMapper.readValue(retStr, Map.class)
                .get("res_code");
        return (null != res_code && "0".equals(res_code)) ? true : false;
    }

    /**
     * 详细提醒
     *
     * @param userId
     * @param userAccount
     * @param time
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public String getRemindNotice(String userId,
                                  String userAccount, String time, String ve_id, String remindType) throws Exception {
        // Same sign rule. remindType and ve_id are sent outside the signed text, and the raw reply
        // is returned.
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("remindType", remindType));
        params.add(new BasicNameValuePair("ve_id", ve_id));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_remind_detail", params);
        Log.e("getRemindNotice",retStr);
        return retStr;
    }

    /**
     * 服务应用详情
     *
     * @param userId
     * @param userAccount
     * @param time
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public String getServiceApp(String userId,
                                String userAccount, String time, String appCode) throws Exception {
        // Same sign rule with appCode added. The reply is logged under the getRemindNotice tag.
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("appCode", appCode));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_app_detail", params);
        Log.e("getRemindNotice",retStr);
        return retStr;
    }


    /**
     * 商户详情
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param merchantID
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMerchantDetail(String userId,
                                                 String userAccount, String merchantID, String time)
            throws Exception {
        // The merchant sign joins "icity-merchant:", the time, the account and the user id with
        // colons. Time 1500, account a1 and user 7 give "icity-merchant:1500:a1:7". The MD5 is
        // upper-cased, and merchantID goes out as merchant_key.
        String signValue = "icity-merchant:" + time + ":" + userAccount + ":"
                + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("merchant_key", merchantID));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_get_merchant_details", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 商户详情（新）
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param merchantID
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMerchantDetailNew(String userId,
                                                    String userAccount, String merchantID, String time)
            throws Exception {
        // Same sign and fields as getMerchantDetail, posted to the _new path.
        String signValue = "icity-merchant:" + time + ":" + userAccount + ":"
                + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("merchant_key", merchantID));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_get_merchant_details_new", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 商户评论列表
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param merchantID
     * @param endTime
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMerchantCommnet(String userId,
                                                  String userAccount, String merchantID, String time, String endTime)
            throws Exception {
        // Same merchant sign. client_type is fixed at "2", and end_time is passed through.
        String signValue = "icity-merchant:" + time + ":" + userAccount + ":"
                + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("client_type", "2"));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("merchant_key", merchantID));
        params.add(new BasicNameValuePair("end_time", endTime));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_get_merchant_comments", params);
        return objectMapper.readValue(retStr, Map.class);
    }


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
		// Same merchant sign rule. state and user_nick pass through as given.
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

	/**
	 * Two comment ids travel here: commentId as comment_id and comment_id as re_comment_id, so the
	 * arguments must not be swapped. tp goes out as comment_type, lon as lng and logcode as
	 * consume_log_key.
	 */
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

	/**
	 * Same merchant sign rule, with only the comment id added.
	 */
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

	/**
	 * Same merchant sign rule with coupons_key. The reply is logged before parsing.
	 */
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

	/**
	 * Same merchant sign rule with discount_key.
	 */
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

	/**
	 * Same merchant sign rule with card_key.
	 */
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

	/**
	 * Same merchant sign rule with coupons_code_key.
	 */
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

	/**
	 * Same merchant sign rule with log_key. The reply is logged before parsing.
	 */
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
		// Unlike the merchant calls above, the sign comes from the caller and is forwarded
		// unchanged. client_type also comes from the caller.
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
		// Forwards the caller-computed sign with category_key.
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
	
	/**
	 * The filter and sort fields and the position are all forwarded as text. The reply is logged
	 * before parsing.
	 */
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
	
	/**
	 * Same as getMerchantList, but filtered by card_key and without category_key or area_code.
	 */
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
	
	
	/**
	 * cardKey goes out as card_key. The reply is logged before parsing.
	 */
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
	
	/**
	 * Forwards the caller-computed sign and lists the user's cards.
	 */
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
	
	/**
	 * Same fields as getCardsList, posted to the coupons list path.
	 */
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
		// Same fields as getCardsList plus cards_user_key.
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
	
	
	/**
	 * Same fields as deleteUserCard, posted to the use-log path.
	 */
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
	/**
	 * auto_refresh is passed through as given, along with both card keys.
	 */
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
	/**
	 * Computes the merchant sign itself, like getMerchantCouponInfo, and posts coupons_key to the
	 * verify path.
	 */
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
	/**
	 * The merchant sign is computed here, and end_time is passed through.
	 */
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

		// Same fields as getUnCommentConsumeLogList, posted to the commented-log path.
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
		// These calls use getServerNewUrl and the icce5/ prefix. The sign hashes "icity-api:", the
		// time and ":5.1.0:2", with no user in it, so time 1500 hashes "icity-api:1500:5.1.0:2".
		// The same literals go out as client_versionS and client_typeS.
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
		// Same sign and S-suffixed fields. channelId, end_time and page_size are passed through.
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
		// Same sign and S-suffixed fields with area_code. The reply is logged before parsing.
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

    /**
     * 搜索结果
     */
    public Map<String, Object> getIndexSearchResult(String userid,String user_account,String time,String wordsKey,String page_size,String end_time,String area_code) throws Exception {
        // The one-piece literal gives the same signed text as the split form above. The reply is
        // logged under the getHotSearchKeyList tag.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("wordsKey", wordsKey));
        params.add(new BasicNameValuePair("page_size", page_size));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_keywords_news_list";
        String result = HttpClient.post(url,params);
        Log.e("getHotSearchKeyList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 作者列表
     */
    public Map<String, Object> requestAuthorList(String userid,String user_account,String time,String area_code) throws Exception {
        // Same sign, but the user goes out as user_id and user_account, not the camelCase keys of
        // the news calls.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_author_list";
        String result = HttpClient.post(url,params);
        Log.e("requestAuthorList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 服务查询
     */
    public Map<String, Object> getCitiyServiceInfo(String userid,String user_account,String time,String area_code) throws Exception{
        // Same sign and camelCase user keys. The reply is not logged.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_app_list";
        String result = HttpClient.post(url,params);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 作者详情
     */
    public Map<String, Object> requestAuthorDetail(String userid,String user_account,String time,String area_code,String authorId,String end_time) throws Exception {
        // page_size is not an argument here: it is Configuration.getPageSize() converted to text.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        params.add(new BasicNameValuePair("authorId", authorId));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",""+Configuration.getPageSize()));
        String url = Configuration.getServerNewUrl()+"icce5/icity_author_info";
        String result = HttpClient.post(url,params);
        Log.e("requestAuthorDetail",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 获取政务服务首页信息
     */
    public Map<String, Object> getWorkServiceInfo(String userid,String user_account,String time,String area_code,String end_time,String page_size) throws Exception{
        // Same sign. end_time and page_size are passed through.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_index";
        String result = HttpClient.post(url,params);
        Log.e("getWorkServiceInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 获取政务事项列表
     */
    public Map<String, Object> getWorkListInfo(String userid,String user_account,String time,String area_code,String type,String key,String pageNum,String pageSize) throws Exception{
        // type, key, pageNum and pageSize are passed through, and the paging keys are camelCase.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("pageNum", pageNum));
        params.add(new BasicNameValuePair("pageSize", pageSize));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkListInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务搜索结果
     */
    public Map<String, Object> getWorkSearchResult(String userid,String user_account,String time,String wordsKey,String page_size,String pageNum,String area_code) throws Exception {
        // wordsKey goes out as key_words, and paging uses pageSize and pageNum.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("key_words", wordsKey));
        params.add(new BasicNameValuePair("pageSize", page_size));
        params.add(new BasicNameValuePair("pageNum", pageNum));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_search";
        String result = HttpClient.post(url,params);
        Log.e("getWorkSearchResult",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务事项简介接口
     */
    public Map<String, Object> getWorkBussinessIntro(String userid,String user_account,String time,String business_key) throws Exception{
        // Same sign with business_key.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("business_key", business_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_business_intro";
        String result = HttpClient.post(url,params);
        Log.e("getWorkBussinessIntro",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 获取政务服务部门列表
     */
    public Map<String, Object> getWorkDept(String userid,String user_account,String time,String area_code) throws Exception{
        // Same sign with area_code.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_dept";
        String result = HttpClient.post(url,params);
        Log.e("getWorkDept",result);
        return objectMapper.readValue(result, Map.class);
    }


    /**
     * 政务服务_查询事项对应的问答列表
     */
    public Map<String, Object> getWorkQuestionList(String userid,String user_account,String time,String end_time,String page_size,String buss_key) throws Exception{
        // buss_key names the item, and end_time and page_size are passed through.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        params.add(new BasicNameValuePair("buss_key", buss_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_question_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkQuestionList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_查询问答详情接口
     */
    public Map<String, Object> getWorkQuestionInfo(String userid,String user_account,String time,String end_time,String page_size,String question_key) throws Exception{
        // question_key names the question, and the paging fields pass through.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        params.add(new BasicNameValuePair("question_key", question_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_question_info";
        String result = HttpClient.post(url,params);
        Log.e("getWorkQuestionInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_添加答案接口
     */
    public Map<String, Object> putWorkAddAnswer(String userid,String user_account,String time,String business_key,String content,String question_key) throws Exception{
        // Uses snake_case user keys and sends three content fields.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("business_key", business_key));
        params.add(new BasicNameValuePair("question_key", question_key));
        params.add(new BasicNameValuePair("content", content));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_add_answer";
        String result = HttpClient.post(url,params);
        Log.e("putWorkAddAnswer",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_添加问题接口
     */
    public Map<String, Object> addWorkQuestion(String userid,String user_account,String time,String business_key,String content) throws Exception{
        // Same as putWorkAddAnswer without question_key. The reply is logged under the
        // putWorkAddAnswer tag.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("business_key", business_key));
        params.add(new BasicNameValuePair("content", content));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_add_question";
        String result = HttpClient.post(url,params);
        Log.e("putWorkAddAnswer",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_查询我的问答列表接口
     */
    public Map<String, Object> getWorkMyQuestionList(String userid,String user_account,String time,String end_time,String page_size) throws Exception{
        // Uses snake_case user keys with end_time and page_size.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_my_question_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkMyQuestionList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_搜索问题列表接口
     */
    public Map<String, Object> getWorkQuestionSearchResult(String userid,String user_account,String time,String wordsKey,String end_time,String page_size) throws Exception {
        // wordsKey goes out as words_key, where getWorkSearchResult uses key_words.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("words_key", wordsKey));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size", page_size));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_search_question_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkSearchResult",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 商品详情接口
     */
    public Map<String, Object> getGoodsInfo(String userid,String user_account,String time,String commodity_key) throws Exception{
        // Same sign, and commodity_key names the item.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("commodity_key", commodity_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_commodity_info";
        String result = HttpClient.post(url,params);
        Log.e("getGoodsInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 二级商品列表接口
     */
    public Map<String, Object> getGoodsSubList(String userid,String user_account,String time,String commodity_key) throws Exception{
        // Same sign. Lists the entries under commodity_key.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("commodity_key", commodity_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_commodity_sub_list";
        String result = HttpClient.post(url,params);
        Log.e("getGoodsSubList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 二级商品详情接口
     */
    public Map<String, Object> getGoodsSub(String userid,String user_account,String time,String commodity_sub_key) throws Exception{
        // commodity_sub_key names one entry, and the log tag is getGoodsSubList.
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("commodity_sub_key", commodity_sub_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_commodity_sub_info";
        String result = HttpClient.post(url,params);
        Log.e("getGoodsSubList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * Rethrows any throwable without declaring it as checked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to the type variable T is erased at compile time, so no check runs and the
        // original throwable is thrown unchanged. Because it declares throws T, callers can let T
        // be inferred as an unchecked type and need no throws clause of their own.
        throw (T) thrown;
    }
}
