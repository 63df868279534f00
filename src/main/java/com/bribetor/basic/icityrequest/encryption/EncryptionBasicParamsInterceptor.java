/*
 * Signs outgoing requests and decrypts marked replies. intercept gathers the form fields or the
 * query parameters as "name:value" strings, adds the two client parameters both to the request and
 * to that list, and passes the list to sign with a fresh timestamp and a salt from saltValue. That
 * same salt goes out in a header and also keys the decryption of the reply.
 */
package com.bribetor.basic.icityrequest.encryption;

import com.bribetor.basic.icityrequest.utils.Constants;
import com.bribetor.basic.icityrequest.utils.TimeHelper;
import com.bribetor.basic.icityrequest.utils.encrypt.AES;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 为每个请求加上公共参数 client_typeS、client_versionS 和签名请求头
 * （clientVersion、clientType、timestamp、salt、sign）：签名是 客户端类型+版本+按名称排序的
 * "名称:值"+时间戳+盐值 的 AES 密文，密钥为 AES 密钥前缀加盐值。
 * 以加密标记开头的响应体用同一密钥解密后再交给调用方。
 * 表单请求的参数加在表单中，其他请求的加在查询参数中。
 */
public class EncryptionBasicParamsInterceptor implements Interceptor {

	/** AES 加密密钥前缀 */
	private static final String AES_KEY = "AES_KEY_PREFIX";
	/** 加密响应体的起始标记 */
	private static final String ENCRYPT = "000A0";
	/**
	 * Sent as the client_versionS parameter and as the clientVersion header, and placed in the
	 * signature right after the client type, so all three carry the same value.
	 */
	private static final String CLIENT_VERSION = "5.1.0";

	private EncryptionBasicParamsInterceptor() {
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		String client = Constants.CLIENT_TYPE;
		String timestamp = TimeHelper.getNoFormatterCurrentTime();
		// Made once per call because it keys both this call's signature and the decryption of its
		// reply, so it must not be regenerated in between.
		String salt = saltValue();

		List<String> params = new ArrayList<String>();
		Request.Builder builder = request.newBuilder();
		if (request.body() instanceof FormBody) {
			FormBody oldBody = (FormBody) request.body();
			FormBody.Builder bodyBuilder = new FormBody.Builder();
			for (int i = 0; i < oldBody.size(); i++) {
				// The encoded pairs are copied so the rebuilt form sends the same bytes, while the
				// signature uses the decoded name and value.
				bodyBuilder.addEncoded(oldBody.encodedName(i), oldBody.encodedValue(i));
				params.add(oldBody.name(i) + ":" + oldBody.value(i));
			}
			bodyBuilder.add("client_typeS", client);
			bodyBuilder.add("client_versionS", CLIENT_VERSION);
			builder.method(request.method(), bodyBuilder.build());
		} else {
			HttpUrl url = request.url();
			for (int i = 0; i < url.querySize(); i++) {
				// A query name with no value is signed as "name:null", because of string
				// concatenation.
				params.add(url.queryParameterName(i) + ":" + url.queryParameterValue(i));
			}
			builder.url(url.newBuilder().addQueryParameter("client_typeS", client)
					.addQueryParameter("client_versionS", CLIENT_VERSION).build());
		}
		// The added parameters are signed too, in either branch.
		params.add("client_typeS:" + client);
		params.add("client_versionS:" + CLIENT_VERSION);

		builder.header("clientVersion", CLIENT_VERSION);
		builder.header("clientType", client);
		builder.header("timestamp", timestamp);
		builder.header("salt", salt);
		builder.header("sign", sign(params, client, timestamp, salt));

		Response response = chain.proceed(builder.build());
		ResponseBody body = response.body();
		// Error replies and replies without a body pass through with no attempt to decrypt them.
		if (!response.isSuccessful() || body == null) {
			return response;
		}
		MediaType contentType = body.contentType();
		// string() consumes the body, so the response is always rebuilt below, even when nothing
		// was decrypted.
		String content = body.string();
		if (content.length() >= ENCRYPT.length() && ENCRYPT.equals(content.substring(0, ENCRYPT.length()))) {
			String decrypted;
			try {
				// AES wraps any failure in a RuntimeException; the raw body, marker included, is
				// then passed on.
				decrypted = AES.decryptFromBase64(content.substring(ENCRYPT.length()), AES_KEY + salt);
			} catch (RuntimeException e) {
				decrypted = null;
			}
			if (decrypted != null) {
				content = decrypted;
			}
		}
		return response.newBuilder().body(ResponseBody.create(contentType, content)).build();
	}

	/**
	 * 客户端类型 + 版本 + 排序后的参数 + 时间戳 + 盐值，AES 加密后 Base64
	 */
	private static String sign(List<String> params, String client, String timestamp, String salt) {
		String[] arrayToSort = params.toArray(new String[params.size()]);
		// Example: with client type X, the entries A:1, b:2, client_typeS:X and
		// client_versionS:5.1.0 sort in that order when case is ignored. They are joined with no
		// separator after X5.1.0, and the timestamp and salt follow.
		Arrays.sort(arrayToSort, String.CASE_INSENSITIVE_ORDER);
		StringBuilder sb = new StringBuilder(client + CLIENT_VERSION);
		for (String param : arrayToSort) {
			sb.append(param);
		}
		sb.append(timestamp).append(salt);
		return AES.encryptToBase64(sb.toString(), AES_KEY + salt);
	}

	/**
	 * 7 位数字盐值
	 */
	private static String saltValue() {
		StringBuilder sb = new StringBuilder(7);
		// Gives 0 to 9999998; shorter numbers are padded with zeros on the right, so 42 becomes
		// 4200000.
		sb.append(new Random().nextInt(9999999));
		while (sb.length() < 7) {
			sb.append("0");
		}
		return sb.toString();
	}

	public static class Builder {

		public EncryptionBasicParamsInterceptor build() {
			return new EncryptionBasicParamsInterceptor();
		}
	}
}
