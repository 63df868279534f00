/*
 * Sends form-encoded POST requests that carry a signature, and optionally decrypts their replies;
 * it also opens plain URL streams. post adds two client pairs to the caller's parameters and draws
 * a seven-digit salt and a timestamp. dealEncryption folds these into an AES sign header, and the
 * request goes out on a fresh SingleClient. On status 200, the first five characters of the body
 * decide whether the rest is decrypted with the same salt. Other status codes become exceptions
 * worded by getErrorCause.
 */
package com.bribetor.icity.http;

import com.bribetor.basic.icityrequest.utils.encrypt.AES;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.TimeHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClient implements Serializable {

	private static final long serialVersionUID = -176092625883595547L;
	
	/**
	 * AES 加密密钥前缀
	 */
	private final static String AESKey = "AES_KEY_PREFIX";
	
	/**
	 * Compared with the first five characters of a 200 response body; on a match, the remainder is
	 * treated as Base64 ciphertext.
	 */
	private final static String ENCRYPT = "000A0";
	
	/**
	 * Status codes that select a message in getErrorCause; post itself tests only OK.
	 */
	private final static int OK = 200;
	private final static int NOT_MODIFIED = 304;
	private final static int BAD_REQUEST = 400;
	private final static int NOT_AUTHORIZED = 401;
	private final static int FORBIDDEN = 403;
	private final static int NOT_FOUND = 404;
	private final static int NOT_ACCEPTABLE = 406;
	private final static int INTERNAL_SERVER_ERROR = 500;
	private final static int BAD_GATEWAY = 502;
	private final static int SERVICE_UNAVAILABLE = 503;

	/**
	 * Returns the decrypted body when it starts with ENCRYPT, otherwise the raw body, and throws
	 * for any status other than 200.
	 */
	public static String post(String url, List<BasicNameValuePair> params) throws Exception {
		
		// These pairs go into the caller's own list before signing, so both the signature and the
		// form body include them, and the caller's list keeps them afterwards.
		params.add(new BasicNameValuePair("client_typeS","2"));
		params.add(new BasicNameValuePair("client_versionS","5.1.0"));
		
		/**
		 * 请求参数验证
		 */
		//客户端版本号
		String version = "5.1.0";
		//客户端类型
		String client = "2";
		//时间戳
		String timestamp = TimeHelper.getCurrentCompactTime();
		//盐值为7位数字
		String salt = saltValue();
		//加密
		String signtemp = dealEncryption(params, version, client, timestamp, salt);

		/* 1.创建HttpClient客户端 */
		HttpClientPool httpClientPool = new SingleClient();
		org.apache.http.client.HttpClient httpClient = httpClientPool.getHttpClient();
		/* 2.创建HttpPost请求 */
		HttpPost post = new HttpPost(url);
		// The server can verify sign only against these exact header values, because version,
		// client, timestamp and salt are all folded into it.
		post.addHeader("clientVersion",version);
		post.addHeader("clientType",client);
		post.addHeader("timestamp",timestamp);
		post.addHeader("salt",salt);
		post.addHeader("sign",signtemp);

		try {
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}
		String endString = null;
		try {
			HttpResponse httpResponse = httpClient.execute(post);
			if (httpResponse.getStatusLine().getStatusCode() == OK) {
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				
				/**
				 * 返回的内容进行截取解密
				 */
				String startString = cutOutStartString(strResult);
				// The split happens before the marker check, but endString is replaced in both
				// branches.
				endString = cutOutEndString(strResult);
				
				if(ENCRYPT.equals(startString)){
					// The key is AESKey plus the salt sent in this request's salt header, so a
					// reply is only readable with the salt of its own request.
					endString = AES.decryptFromBase64(endString ,AESKey + salt);
				}else{
					endString = strResult;
				}
			}else{
				// This exception is not an IOException, so it passes the catch clauses below
				// unchanged; a 304 yields a null cause, and an unlisted code yields an empty one.
				throw new Exception("服务响应错误: "+getErrorCause(httpResponse.getStatusLine().getStatusCode()));
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new Exception("网络连接错误,请检查您的网络！",e);
		} catch(SocketTimeoutException e){
			// SocketTimeoutException is a subclass of IOException, so its clause must come before
			// the IOException clause to give its own message.
			throw new Exception("连接超时，请重试！",e);
		}catch (IOException e) {
			e.printStackTrace();
			throw new Exception("网络连接错误，请检查您的网络！",e);
		} finally {
			// Each call builds a new SingleClient, so this shutdown closes only this request's
			// connection manager, after both success and failure.
			post.abort();
			httpClient.getConnectionManager().shutdown();
		}
		return endString;
	}

	/**
	 * Opens an unsigned connection with connect and read timeouts from Configuration; the caller
	 * owns the returned stream and must close it.
	 */
	public static InputStream loadResource(String url) throws Exception {
		try {
			URL resource = new URL(url);
			URLConnection connection = resource.openConnection();
			connection.setConnectTimeout(Configuration.getTimeout());
			connection.setReadTimeout(Configuration.getSockeout());
			return connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception("网络连接错误，请检查您的网络！",e);
		}
	}
	
	/**
	 * Returns null for 304, a fixed message for each listed error code, and an empty string for
	 * any other code.
	 */
	private static String getErrorCause(int statusCode){
		String cause = null;
		switch(statusCode){
			case NOT_MODIFIED:
				break;
			case BAD_REQUEST:
				cause = "（错误请求）服务器不理解请求的语法.";
				break;
			case NOT_AUTHORIZED:
				cause = "（未授权） 请求要求进行身份验证.";
				break;
			case FORBIDDEN:
				cause = "（已禁止） 服务器拒绝请求.";
				break;
			case NOT_FOUND:
				cause = "（未找到） 服务器找不到请求的网页.";
				break;
			case NOT_ACCEPTABLE:
				cause = "（不接受） 无法使用请求的内容特性来响应.";
				break;
			case INTERNAL_SERVER_ERROR:
				cause = "（服务器内部错误）服务器遇到错误，无法完成请求.";
				break;
			case BAD_GATEWAY:
				cause = "（错误网关） 服务器作为网关或**，从上游服务器收到了无效的响应.";
				break;
			case SERVICE_UNAVAILABLE:
				cause = "（服务不可用） 目前无法使用服务器（由于超载或进行停机维护）.";
				break;
			default:
				cause = "";
				break;
		}
		return cause;
	}
	

	 public static void main (String[] args){
		 
		 HttpPost httpRequest = new HttpPost("http://10.18.12.247:8081/icce/app_invoke");
			// 将要传递的信息存如到一个链表中
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("req", 
					"{\"app_code\":\"LZ_YAZT\",\"fucn_code\":null,\"page_num\":\"1\",\"page_size\":\"15\",\"param_list\":null}"));
			

			 
			// Sends a request through a default client without the headers, extra pairs or
			// decryption that post adds, and only prints the outcome.
			try {
				// 设置httppost的请求参数
				httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// 创建DefaultHttpClient执行发送定义好参数的http请求
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// 收到回应后进行处理
				if (httpResponse.getStatusLine().getStatusCode() == OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					System.out.println("strResult=======================" + strResult);		
				} else {
					System.out.println("Error Response: "
							+ httpResponse.getStatusLine().toString());
				}
			} 
			catch (ClientProtocolException e) {
				System.out.println(e.getMessage().toString());
				e.printStackTrace();
			} 
			catch (IOException e) {
				System.out.println(e.getMessage().toString());
				e.printStackTrace();
			} 
			catch (Exception e) {
				System.out.println(e.getMessage().toString());
				e.printStackTrace();
			}
		 
	 }
	 
	 /**
	  * Builds client+version, then every "name:value" pair sorted case-insensitively, then
	  * timestamp and salt, and AES-encrypts the result to Base64 with AESKey+salt. For example,
	  * pairs a=1 and B=2 plus the two client pairs give
	  * "25.1.0a:1B:2client_typeS:2client_versionS:5.1.0", followed by the timestamp and salt.
	  */
	 private static String dealEncryption(List<BasicNameValuePair> params,String version, 
			                                String client, 
			                                String timestamp, 
			                                String salt){
		 	String data = client + version;
			List<String> list = new ArrayList<String>();
			for (Iterator<BasicNameValuePair> iterator = params.iterator(); iterator.hasNext();) {
				BasicNameValuePair entry = iterator.next();
				list.add(entry.getName()+":"+ entry.getValue());
			}

			//将集合转换成数组
			String [] arrayToSort=list.toArray(new String[list.size()]);
			//排序
			Arrays.sort(arrayToSort,String.CASE_INSENSITIVE_ORDER);

			StringBuilder sb = new StringBuilder();
			// list.size() equals the array length, so every sorted entry is appended exactly once.
			for (int i = 0; i < list.size(); i++) {
				sb.append(arrayToSort[i]);
			}
			data = data + sb.toString();

			data = data + timestamp + salt;

			String tempSign = AES.encryptToBase64(data, AESKey + salt);	
			return tempSign;
	 }
	 /**
	  * nextInt(9999999) yields 0 to 9999998, so the result has at most seven digits before
	  * padding.
	  */
	 public static String saltValue(){
			Random r = new Random();
			StringBuilder sb = new StringBuilder(7);
			sb.append(r.nextInt(9999999));
			int len = sb.length();
			// Shorter values are padded with zeros on the right, for example 12345 becomes
			// "1234500", so the salt is always seven characters.
			if (len < 7) {
				for (int i = 0; i < 7 - len; i++)
					sb.append("0");
			}
			return sb.toString();
		}
	 
	 /**
	  * 截取返回响应体起始字符串
	  * @param oldResponseBodyStr
	  * @return
	  */
	 private static String cutOutStartString(String oldResponseBodyStr){
		 // A body shorter than five characters is returned whole, and it then cannot equal
		 // ENCRYPT.
		 String startString = oldResponseBodyStr.substring(0,Math.min(5,oldResponseBodyStr.length()));
		 return startString;
	 }
	 
	 /**
	  * 截取返回响应体的实际消息体
	  * @param oldResponseBodyStr
	  * @return
	  */
	 private static String cutOutEndString(String oldResponseBodyStr){
		// Returns an empty string when the body has five or fewer characters.
		String endString = oldResponseBodyStr.substring(Math.min(5,oldResponseBodyStr.length()),oldResponseBodyStr.length());
		return endString;
	 }
}
