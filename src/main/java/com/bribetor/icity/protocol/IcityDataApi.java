package com.bribetor.icity.protocol;

import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.model.BannerInfo;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Constants;
import com.bribetor.icity.util.JSONUtil;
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
	private String resCode;
	private String resMsg;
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

		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_user_register", params);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		Log.e("userReg", result);
		return res;
	}
	//获取主页轮播图
	public List<BannerInfo> getIndexBanner(String areaCode,String type,String userAccount) throws Exception {
		List<BannerInfo> banners = new ArrayList<BannerInfo>();
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("area_code", areaCode));//城市编码
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("userAccount", userAccount));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/icBanner_info", params);
		if(result!=null){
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
		return banners;
	}
	
	private boolean getResult(String result) throws Exception {
		try {
			Map<String, Map<String, Object>> res = (Map<String, Map<String, Object>>) objectMapper.readValue(result, Map.class);

			resCode = String.valueOf(res.get("res_code"));// 获取返回结果码
			resMsg = String.valueOf(res.get("res_msg"));// 获取返回消息

			if (!resCode.equals("0")) {
				throw new Exception(resMsg);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("解析服务端响应数据出错!", e);
		}
		return true;
	}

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
		params.add(new BasicNameValuePair("client_ver", marketCode+clientVer));
		params.add(new BasicNameValuePair("area_code", areaCode));
		params.add(new BasicNameValuePair("client_type", "2"));
		params.add(new BasicNameValuePair("app_list_var", linkVar));


		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_welcome_info", params);
		Log.e("clientInit", "result:" + result);
		Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
		return res;
	}

	public Map<String, Object> login(String mobile_model, String system_version,
			String user_account, String user_nick, String account_type,
			String client_version, String user_pwd, String ver_code,
			String user_mobile,String imei,String imsi,String login_type,String head_img) throws Exception {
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

	public Map<String, String> getAuthCode(String userAccount,String verType) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("mobile", userAccount));
		params.add(new BasicNameValuePair("ver_type", verType));
		String url = Configuration.getServerUrl() + "icce/get_verif_code";
		String result = HttpClient.post(url, params);
		Log.e("getAuthCode", "--" + result);
		return (Map<String, String>) objectMapper.readValue(result, Map.class);
	}

	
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
		String url = Configuration.getServerUrl() + "icce/ic_area_code";
		String result = HttpClient.post(url, new ArrayList<BasicNameValuePair>());
		List<Map<String, String>> jsonList = (List<Map<String, String>>) JSONUtil.readJsonMapObject(result).get("content");
		Log.e("getCityCodes", result);
		return jsonList;
	}

	
	/**下单SaveSms*/
	public Map<String, Object> InsertOrderAndSaveSms(String mobile,
			String friendmobile, String gooodid, String msgContent) throws Exception {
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

	public boolean uploadHeadImage(String photoStr,String imgTitle,String userId) {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",userId));
		params.add(new BasicNameValuePair("head_img",photoStr));
		params.add(new BasicNameValuePair("img_title",imgTitle));
		String resCode = "";
		try{
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_save_head_img", params);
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
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_jpush", params);
			Map<String, Object> res = (Map<String, Object>) objectMapper.readValue(result, Map.class);
			return res;
	}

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

	@SuppressWarnings("unchecked")
	public Map<String, Object> getOrderList(String userID) throws Exception {
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", userID));
		String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_my_order_new", params);
		Map<String, Object> map = JSONUtil.readJsonMapObject(result);
		return map;
	}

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
}
