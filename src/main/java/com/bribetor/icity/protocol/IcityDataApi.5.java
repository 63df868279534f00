package com.bribetor.icity.protocol;

import android.os.Environment;

import com.bribetor.icity.http.DefaultHttpClient;
import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.http.MyHttpClient;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;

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
import org.codehaus.jackson.map.ObjectMapper;

// Server call methods that post form data or files to the icity service and parse the JSON replies.
public class IcityDataApi {
	/**
	 * This mapper is shared by every instance. Each reply is read into an untyped Map, so a reply
	 * that is not a JSON object makes readValue throw to the caller.
	 */
	public static ObjectMapper objectMapper = new ObjectMapper();
	/**
	 * Every request method replaces this list before posting, so one instance must not run two
	 * requests at the same time.
	 */
	private List<BasicNameValuePair> params;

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
		HttpPost httppost = new HttpPost(photoUrl.toString());
		File tempFile = null;
		String errTip = "上传 照片失败！";
		try {
			tempFile = new File(photoPath);
			if (!tempFile.exists()) {
				tempFile.mkdirs();

			}
			FileEntity fileEty = new FileEntity(tempFile,
					"binary/octet-stream");
			Log.i("info -- photoPath: ", photoPath);
			httppost.setEntity(fileEty);
			httppost.addHeader("filename", tempFile.getName());
			httppost.addHeader("user_account", user_account);
			HttpResponse response = new MyHttpClient().getHttpClient(
					7000,
					30000).execute(httppost);
			if (response != null) {
				Header[] resultcode = response.getHeaders("resultcode");
				Header[] tempUrl = response.getHeaders("header_img");

				// A response without a resultcode or header_img header throws here. The catch
				// below takes it, and the method returns the empty string.
				if (resultcode[0].getValue().equals("0")) {
					errTip = "上传照片成功！";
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
			httpClient.getConnectionManager().shutdown();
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
		HttpPost httppost = new HttpPost(photoUrl.toString());
		File tempFile = null;
		HttpResponse response = null;
		boolean result = false;
		try {
			tempFile = new File(filePath);
			if (tempFile != null) {
				FileEntity fileEty = new FileEntity(tempFile,
						"binary/octet-stream");
				Log.i("info -- photoPath: ", filePath);
				httppost.setEntity(fileEty);
				httppost.addHeader("filename", tempFile.getName());
				httppost.addHeader("user_account", user_account);
				response = new MyHttpClient().getHttpClient(
						7000,
						30000).execute(httppost);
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
	
	
}
