/*
 * Holds one lazily created client for Constants.SERVER_URL whose OkHttp chain includes an
 * EncryptionBasicParamsInterceptor, and exposes the weather-detail call from EncryptionService.
 * getInstance builds the interceptor and then the client inside the class lock, so both are
 * created once. Each request method builds a Retrofit call and hands it to mapCallAsync, where
 * res_code decides between success and failure.
 */
package com.bribetor.basic.icityrequest.encryption;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.core.BaseClient;
import com.bribetor.basic.icityrequest.utils.Constants;
import com.bribetor.basic.icityrequest.utils.TimeHelper;

import java.util.Map;

import okhttp3.Interceptor;
import retrofit2.Call;

public class EncryptionClient extends BaseClient {
    /**
     * Declared volatile so a thread that sees a non-null value outside the lock also sees the
     * fully constructed object.
     */
    private static volatile EncryptionClient client;

    private static EncryptionBasicParamsInterceptor basicParamsInterceptor;

    private EncryptionService api;

    private EncryptionClient(String baseUrl, Interceptor interceptor){
        super(baseUrl,interceptor);
        if(retorfit==null){
            throw new NullPointerException("retorfit is NUll!!! Please invoke super!!!");
        }
        api = retorfit.create(EncryptionService.class);
    }
    private static void initBasicParamsInterceptor(){
        TimeHelper.getNoFormatterCurrentTime();
        basicParamsInterceptor = new EncryptionBasicParamsInterceptor.Builder()
                .build();

    }
    public static EncryptionClient getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer one from each building a client.
        if (client == null) {
            //控制资源的互斥访问
            synchronized (EncryptionClient.class) {
                if (client == null) {
                    initBasicParamsInterceptor();
                    client = new EncryptionClient(Constants.SERVER_URL,basicParamsInterceptor);
                    return client;
                }
            }
        }
        return client;
    }

    //以下都用于直接配置当前Server的接口方法
    public void getWeatherDetail(String areaCode,String client_type, String user_account, MapResponseCallBack callBack){
        // The three arguments are sent as form fields, so the reply is judged by res_code "0" in
        // mapCallAsync.
        Call<Map> mapCall = api.getWeatherDetail(areaCode,client_type,user_account);
        mapCallAsync(mapCall,callBack);
    }
}
