/*
 * Wraps MainService for two base URLs: getInstance keeps one shared client for
 * Constants.SERVER_WARNING_WEATHER_URL, while getInstances builds a new, uncached client for
 * Constants.SERVER_URL on every call. Both paths rebuild the static basicParamsInterceptor and
 * pass it into the OkHttp chain. Every request method turns its arguments into a form-encoded Call
 * and hands it to mapCallAsync, so success means res_code "0".
 */
package com.bribetor.basic.icityrequest.main;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.core.BaseClient;
import com.bribetor.basic.icityrequest.encryption.EncryptionBasicParamsInterceptor;
import com.bribetor.basic.icityrequest.utils.Constants;

import java.util.Map;

import okhttp3.Interceptor;
import retrofit2.Call;

public class MainClient extends BaseClient {
    private static volatile MainClient client;

    /**
     * Shared by both factories; each call to initBasicParamsInterceptor replaces it, but a client
     * that is already built keeps the interceptor it was constructed with.
     */
    private static EncryptionBasicParamsInterceptor basicParamsInterceptor;

    private MainService api;

    private MainClient(String baseUrl, Interceptor interceptor){
        super(baseUrl,interceptor);
        if(retorfit==null){
            throw new NullPointerException("retorfit is NUll!!! Please invoke super!!!");
        }
        api = retorfit.create(MainService.class);
    }
    private static void initBasicParamsInterceptor(){
        basicParamsInterceptor = new EncryptionBasicParamsInterceptor.Builder()
                .build();

    }
    public static MainClient getInstance() {
        if (client == null) {
            //控制资源的互斥访问
            synchronized (MainClient.class) {
                // Checked again under the lock so that concurrent first callers build only one
                // client.
                if (client == null) {
                    initBasicParamsInterceptor();
                    client = new MainClient(Constants.SERVER_WARNING_WEATHER_URL,basicParamsInterceptor);
                    return client;
                }
            }
        }
        return client;
    }

    /**
     * Not cached: each call creates a fresh OkHttpClient and Retrofit, so callers who want reuse
     * must keep the returned object.
     */
    public static MainClient getInstances() {
            initBasicParamsInterceptor();
            MainClient  clients = new MainClient(Constants.SERVER_URL,basicParamsInterceptor);
            return clients;

    }

    //以下都用于直接配置当前Server的接口方法
    public void getWeatherData(String areaCode, MapResponseCallBack callBack){
        Call<Map> mapCall = api.getWeatherData(areaCode);
        mapCallAsync(mapCall,callBack);
    }

    public void getWeatherDetail(String areaCode, String client_type, String user_account, String clientId, String clientSecret, String province, String city, String county,MapResponseCallBack callBack){
        // Passes all eight values as form fields in the order MainService declares them; a null
        // argument leaves that field out of the request.
        Call<Map> mapCall = api.getWeatherDetail(areaCode, client_type, user_account,clientId, clientSecret, province, city, county);
        mapCallAsync(mapCall,callBack);
    }

    public void confrimName(String name, String id_number, MapResponseCallBack callBack){
        Call<Map> mapCall = api.confrimName(name, id_number);
        mapCallAsync(mapCall,callBack);
    }
    public void getUserIsDefineName(String userId, MapResponseCallBack callBack){
        Call<Map> mapCall = api.getUserIsDefineName(userId);
        mapCallAsync(mapCall,callBack);
    }
    public void saveUserCertificationData(String userId,String cardUp,String cardDown,String idCard,String userName, MapResponseCallBack callBack){
        Call<Map> mapCall = api.saveUserCertificationData(userId, cardUp, cardDown, idCard, userName);
        mapCallAsync(mapCall,callBack);
    }
}
