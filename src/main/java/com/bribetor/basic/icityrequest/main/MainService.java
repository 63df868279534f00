/*
 * Declares the form-encoded POST endpoints that MainClient calls, each returning a Call whose JSON
 * body becomes a Map. Each @Field name is the exact key sent to the server, so the mix of styles
 * (area_code, clientId, USER_ID) must be kept as written. Retrofit leaves out any field whose
 * argument is null.
 */
package com.bribetor.basic.icityrequest.main;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MainService {
    //----------------------------------  天气 ---------------------------------------//
    @FormUrlEncoded @POST("common/weather/weatherList")
    Call<Map> getWeatherData(
            @Field("area_code") String area_code
    );


    //用户天气预警信息接口
    @FormUrlEncoded @POST("icce/ic_get_weather")
    Call<Map> getWeatherDetail(
            @Field("area_code") String area_code,
            @Field("client_type") String client_type,
            @Field("user_account") String user_account,
            @Field("clientId") String clientId,
            @Field("clientSecret") String clientSecret ,
            @Field("province") String province,
            @Field("city") String city,
            @Field("county") String county
    );


    /**
     * Paths under icce5 resolve against whichever base URL the MainClient was built with, so the
     * same call reaches a different host through getInstance than through getInstances.
     */
    @FormUrlEncoded
    @POST("icce5/icity_identify_search")
    Call<Map> confrimName(
            @Field("name") String name,
            @Field("id_number") String id_number
    );
    //是否自定义名称
    @FormUrlEncoded @POST("icce5/icity_idcard_name_search")
    Call<Map> getUserIsDefineName(
            @Field("USER_ID") String userId
    );
    //保存用户资料信息
    @FormUrlEncoded @POST("icce5/icity_idcard_img_save")
    Call<Map> saveUserCertificationData(
            @Field("USER_ID") String userId,
            @Field("USER_CARD_UP") String USER_CARD_UP,
            @Field("USER_CARD_DOWN") String USER_CARD_DOWN,
            @Field("USER_ID_CARD") String USER_ID_CARD,
            @Field("USER_NAME") String USER_NAME
    );
    //----------------------------------  套餐优化 ---------------------------------------//
    @FormUrlEncoded @POST("mall/optimization/optimizationList")
    Call<Map> getOptimizationList(
            @Field("userId") String userId
    );
}
