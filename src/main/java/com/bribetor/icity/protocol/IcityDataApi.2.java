package com.bribetor.icity.protocol;

import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.model.IcityReqParam;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Constants;
import com.bribetor.icity.util.JSONUtil;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import com.bribetor.icity.util.StringHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class IcityDataApi {
	public static ObjectMapper objectMapper = new ObjectMapper();
	private List<BasicNameValuePair> params;

	/**
	 *  爱车管家相关
	 */
	public Map<String,Object> getCarseries(String userAccount,String time,String userId,String sign,String brandId) throws Exception {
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
		String url = Configuration.getServerUrl() + "icce/ic_address";
		String result = HttpClient.post(url, new ArrayList<BasicNameValuePair>());
		Map<String, Object> res = JSONUtil.readJsonMapObject(result);
		return res;
	}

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
		params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("task_id",task_id));
		params.add(new BasicNameValuePair("user_id",user_id));
		String result=HttpClient.post(Configuration.getServerUrl() + "icce/ic_task_desc", params);
		Map<String, Object> res = objectMapper.readValue(result, Map.class);
		return res;

	}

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
		if(StringHelper.isBlank(userId))
			return null;
		try {
			params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("user_id",userId));
			params.add(new BasicNameValuePair("user_account",userAccount));
			params.add(new BasicNameValuePair("op_code",opCode));
			String result = HttpClient.post(Configuration.getServerUrl() + "icce/ic_task_complate", params);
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

}
