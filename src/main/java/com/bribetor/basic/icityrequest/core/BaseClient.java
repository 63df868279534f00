/*
 * Builds one OkHttp client and one Retrofit instance per object, then lets subclasses enqueue
 * calls whose JSON body arrives as a Map and is routed to a MapResponseCallBack. Constructors
 * store the base URL and optional interceptor first, because initOkHttpClient reads the
 * interceptor and initRetorfit reads both the URL and the finished OkHttp client. Each dispatch
 * helper calls onStart before enqueueing. It then reports through onResponse, onSuccess, onFail or
 * onError, depending on whether a body arrived and how its result code is checked. Subclasses use
 * the shared retorfit field to create their service proxies.
 */
package com.bribetor.basic.icityrequest.core;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.utils.Constants;
import com.bribetor.basic.icityrequest.utils.StringHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class BaseClient {
    /**
     * Set by initRetorfit in every constructor that returns normally; subclasses call create on it
     * after super returns.
     */
    protected Retrofit retorfit = null;
    protected OkHttpClient mOkHttpClient = null;
    private String baseUrl="";
    /**
     * Optional; when set it is added ahead of the logging interceptor, so it runs first on each
     * outgoing request.
     */
    private Interceptor commonRequestParamsInteceptor = null;
    protected BaseClient(){
        initOkHttpClient();
        initRetorfit();
    }
    protected BaseClient(String baseUrl){
        this.baseUrl=baseUrl;
        initOkHttpClient();
        initRetorfit();
    }
    /**
     * Both fields must be assigned before the init calls, because the interceptor is only picked
     * up while the OkHttp client is being built.
     */
    protected BaseClient(String baseUrl, Interceptor commonRequestParamsInteceptor){
        this.baseUrl=baseUrl;
        this.commonRequestParamsInteceptor=commonRequestParamsInteceptor;
        initOkHttpClient();
        initRetorfit();
    }
    /**
     * Rejects a null or blank URL with NullPointerException before Retrofit sees it. Relative
     * paths in the service interfaces, such as icce/ic_get_weather, resolve against this URL, and
     * Retrofit's builder rejects a base URL whose path does not end in '/'. The Jackson converter
     * is what turns each response body into the Map behind Call<Map>.
     */
    private void initRetorfit() {
        if(baseUrl==null||StringHelper.isBlank(baseUrl)){
            throw new NullPointerException("baseUrl is NUll!!! Please initialize baseUrl befor of invoke construction method!!!");
        }
        retorfit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();
    }

    private void initOkHttpClient() {
        if (mOkHttpClient == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // Level NONE keeps the interceptor in the chain while logging nothing.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // https uses the platform's default certificate and hostname verification
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (commonRequestParamsInteceptor != null) {
                builder.addInterceptor(commonRequestParamsInteceptor);
            }
            // Timeouts come from Constants in seconds; with retryOnConnectionFailure off, a failed
            // connection is not retried silently and instead reaches onFailure, which becomes
            // onError.
            mOkHttpClient = builder
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(Constants.CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Constants.READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(Constants.WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build();
        }
    }

    /**
     * Decides by the body's res_code: a body with res_code "0" gives onResponse then onSuccess,
     * while res_code "1" with res_msg "busy" gives onResponse then onFail("busy"). A null callBack
     * is allowed; the request is still sent and the results are dropped.
     */
    protected void mapCallAsync(Call<Map> mapCall,final MapResponseCallBack callBack){
        if(callBack!=null){
            callBack.onStart();
        }
        mapCall.enqueue(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, final Response<Map> response) {
                // Retrofit gives a null body for a non-2xx status, which lands in the "map is
                // null" branch rather than in onError.
                Map map = response.body();
                if(map!=null){
                    if(callBack!=null){
                        // onResponse fires for every non-null body before the code check, so
                        // listeners see the raw map even when the call then fails.
                        callBack.onResponse(map);
                    }
                    String resCode = StringHelper.convertToString(map.get("res_code"));
                    String resMsg = StringHelper.convertToString(map.get("res_msg"));
                    // With the constant on the left, a null result from convertToString goes down
                    // the failure path without a NullPointerException.
                    if("0".equals(resCode)){
                        if(callBack!=null){
                            callBack.onSuccess(map);
                        }
                    }else{
                        if(callBack!=null){
                            callBack.onFail(resMsg);
                        }
                    }
                }else{
                    if(callBack!=null){
                        callBack.onFail("map is null");
                    }
                }
            }
            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                if(callBack!=null){
                    callBack.onError(t);
                }
            }
        });
    }
    /**
     * Skips any result-code check: every non-null body is reported as onResponse then onSuccess,
     * so callers must inspect the map themselves.
     */
    protected void mapCallAsyncToken(Call<Map> mapCall,final MapResponseCallBack callBack){
        if(callBack!=null){
            callBack.onStart();
        }
        mapCall.enqueue(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, final Response<Map> response) {
                Map map = response.body();
                if(map!=null){
                    if(callBack!=null){
                        callBack.onResponse(map);
                    }
                    if(callBack!=null){
                        callBack.onSuccess(map);
                    }
                }else{
                    if(callBack!=null){
                        callBack.onFail("map is null");
                    }
                }
            }
            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                if(callBack!=null){
                    callBack.onError(t);
                }
            }
        });
    }
    /**
     * 接口新增code和msg代替res_code和res_msg
     * @param mapCall
     * @param callBack
     */
    protected void mapCallAsyncTemp(Call<Map> mapCall,final MapResponseCallBack callBack){
        // Same flow as mapCallAsync but keyed differently: code "0" succeeds, while code "2" with
        // msg "denied" gives onFail("denied").
        if(callBack!=null){
            callBack.onStart();
        }
        mapCall.enqueue(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, final Response<Map> response) {
                Map map = response.body();
                if(map!=null){
                    if(callBack!=null){
                        callBack.onResponse(map);
                    }
                    String resCode = StringHelper.convertToString(map.get("code"));
                    String resMsg = StringHelper.convertToString(map.get("msg"));
                    if("0".equals(resCode)){
                        if(callBack!=null){
                            callBack.onSuccess(map);
                        }
                    }else{
                        if(callBack!=null){
                            callBack.onFail(resMsg);
                        }
                    }
                }else{
                    if(callBack!=null){
                        callBack.onFail("map is null");
                    }
                }
            }
            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                if(callBack!=null){
                    callBack.onError(t);
                }
            }
        });
    }

    /**
     * Ends the same way as mapCallAsyncToken: non-null bodies go to onResponse and onSuccess with
     * no code check, here both under one null check.
     */
    protected void jsonMapCallAsync(Call<Map> mapCall,final MapResponseCallBack callBack){
        if(callBack!=null){
            callBack.onStart();
        }
        mapCall.enqueue(new Callback<Map>() {
            @Override
            public void onResponse(Call<Map> call, final Response<Map> response) {
                Map map = response.body();
                if(map!=null){
                    if(callBack!=null){
                        callBack.onResponse(map);
                        callBack.onSuccess(map);
                    }
                }else{
                    if(callBack!=null){
                        callBack.onFail("map is null");
                    }
                }
            }
            @Override
            public void onFailure(Call<Map> call, Throwable t) {
                if(callBack!=null){
                    callBack.onError(t);
                }
            }
        });
    }

}
