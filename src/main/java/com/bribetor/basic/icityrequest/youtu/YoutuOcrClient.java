/*
 * Exposes the two OCR endpoints through a lazily created singleton. getInstance builds one client
 * for Constants.SERVER_URL with the signing interceptor. Each public method turns the caller's map
 * into a Retrofit call and hands it, with the callback, to jsonMapCallAsync.
 */
package com.bribetor.basic.icityrequest.youtu;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.core.BaseClient;
import com.bribetor.basic.icityrequest.encryption.EncryptionBasicParamsInterceptor;
import com.bribetor.basic.icityrequest.utils.Constants;

import java.util.Map;

import okhttp3.Interceptor;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 身份证、银行卡照片识别（OCR）。请求体为 JSON（image 为照片的 Base64，card_type 0 为身份证正面），
 * 经服务端转给识别服务；回复以 errorcode 0 表示识别成功，不带 res_code，所以每个解析出的回复都交给 onSuccess。
 */
public class YoutuOcrClient extends BaseClient {

	/**
	 * volatile so that the double-checked locking in getInstance never hands out a partly built
	 * client.
	 */
	private static volatile YoutuOcrClient client;

	private OcrService api;

	interface OcrService {

		@POST("youtu/idcardocr")
		Call<Map> idCardOcr(@Body Map<String, Object> body);

		@POST("youtu/bankcardocr")
		Call<Map> bankCardOcr(@Body Map<String, Object> body);
	}

	private YoutuOcrClient(String baseUrl, Interceptor interceptor) {
		super(baseUrl, interceptor);
		// The OcrService proxy is created once here and reused by every call.
		api = retorfit.create(OcrService.class);
	}

	public static YoutuOcrClient getInstance() {
		if (client == null) {
			synchronized (YoutuOcrClient.class) {
				// The second check inside the lock stops two threads that both saw null from
				// building two clients.
				if (client == null) {
					client = new YoutuOcrClient(Constants.SERVER_URL, new EncryptionBasicParamsInterceptor.Builder().build());
				}
			}
		}
		return client;
	}

	/**
	 * 身份证识别，成功时回复中有 id（身份证号）和 name
	 */
	public void idCardOcr(Map<String, Object> body, MapResponseCallBack callBack) {
		jsonMapCallAsync(api.idCardOcr(body), callBack);
	}

	/**
	 * 银行卡识别，成功时回复的 items 中 item 为"卡号"的一项，其 itemstring 为卡号
	 */
	public void bankCardOcr(Map<String, Object> body, MapResponseCallBack callBack) {
		jsonMapCallAsync(api.bankCardOcr(body), callBack);
	}
}
