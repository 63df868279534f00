/*
 * Retrofit interface that posts its three arguments as form fields area_code, client_type and
 * user_account to icce/ic_get_weather, relative to the client's base URL.
 */
package com.bribetor.basic.icityrequest.encryption;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EncryptionService {

    @FormUrlEncoded
    @POST("icce/ic_get_weather")
    Call<Map> getWeatherDetail(
            @Field("area_code") String areaCode,
            @Field("client_type") String client_type,
            @Field("user_account") String user_account
    );
}
