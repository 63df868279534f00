/*
 * Declares the smart-bus HTTP endpoints as a Retrofit interface. Each method maps to one
 * form-encoded POST whose @Field names become the body keys. Each returns an unstarted Call whose
 * reply is decoded into an untyped Map. SmartBusIcityClient has Retrofit build the implementation
 * once against SMART_BUS_URL, and it wraps every method one for one. The paths are relative, so
 * they resolve under that base URL's path: smartbus/getLineInfo is requested as
 * bus/smartbus/getLineInfo. Nothing is sent until a Call is executed or enqueued.
 */
package com.bribetor.basic.icityrequest.smartbus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Package-private, so only classes in this package, such as SmartBusIcityClient, can reach these
 * endpoints directly. Every reply is a raw Map, so its keys and value types are not checked at
 * compile time.
 */
interface SmartBusIcityApiService {

    /**
     * Takes only coordinates, with no user fields, and sends lat before lng. Both are strings, so
     * the caller picks the number format: lat "30.5" and lng "114.3" give the body
     * lat=30.5&lng=114.3. Retrofit leaves a null field out of the body rather than sending it
     * empty.
     */
    @FormUrlEncoded
    @POST("smartbus/getNearestStationsAndLines")
    Call<Map> getSmartBusMainList(@Field("lat") String lat, @Field("lng") String lng);

    /**
     * Same two fields as getSmartBusMainList on a different path, so the two differ only in which
     * server operation answers.
     */
    @FormUrlEncoded
    @POST("smartbus/getNearStationsOnMap")
    Call<Map> getSmartBusNearLineList(@Field("lat") String lat, @Field("lng") String lng);

    /**
     * stationId goes first, then lat and lng. The client wrapper passes its arguments straight
     * through in this order, so the two must stay aligned.
     */
    @FormUrlEncoded
    @POST("smartbus/getLinesAndTime")
    Call<Map> getSmartBusStationLineList(@Field("stationId") String stationId, @Field("lat") String lat,@Field("lng") String lng);

    @FormUrlEncoded
    @POST("smartbus/getBusInfoBeforeWaitPos")
    Call<Map> getBusInfoTaskList(@Field("user_id") String user_id,
                                 @Field("user_account") String user_account,
                                 @Field("lineNo") String lineNumber,
                                 @Field("isUpDown") String isUpDown,
                                 @Field("waitPosition") String waitPosition);
    /**
     * 获取智能公交线路详情
     *
     * @param user_id
     * @param user_account
     * @param client_type
     * @param lng
     * @param lat
     * @param imei
     * @param imsi
     *
     * @param lineNo
     * @param isUpDown
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getLineInfo")
    Call<Map> getBusLineInfo(@Field("user_id") String user_id, @Field("user_account") String user_account,
                             @Field("client_type") String client_type, @Field("lng") String lng,
                             @Field("lat") String lat, @Field("imei") String imei, @Field("imsi") String imsi,
                             @Field("lineNo") String lineNo, @Field("isUpDown") String isUpDown);

    /**
     * 获取智能公交路径信息
     * @param user_id
     * @param user_account
     * @param lineNo
     * @param isUpDown
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getLinesInfo")
    Call<Map> getBusLinesList(@Field("user_id") String user_id,
                                              @Field("user_account") String user_account,
                                              @Field("lineNo") String lineNo,
                                              @Field("isUpDown") String isUpDown);

    /**
     * Like getBusInfoTaskList without waitPosition, on the getBusInfo path; lineNumber again
     * travels as lineNo.
     */
    @FormUrlEncoded
    @POST("smartbus/getBusInfo")
    Call<Map> getBusList(@Field("user_id") String user_id,
                                         @Field("user_account") String user_account,
                                         @Field("lineNo") String lineNumber,
                                         @Field("isUpDown") String isUpDown);
    /**
     * 根据站名获取站点信息
     *
     * @param user_id
     * @param user_account
     * @param stationName
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getBusStationNameInfo")
    Call<Map> getStationsList(@Field("user_id") String user_id, @Field("user_account") String user_account,
                                              @Field("stationName") String stationName);

    /**
     * 根据站名获取该站点相关的线路信息
     *
     * @param user_id
     * @param user_account
     * @param client_type
     * @param lng
     * @param lat
     * @param imei
     * @param imsi
     * @param stationName
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getLinesListByStation")
    Call<Map> getLinesListByStation(@Field("user_id") String user_id, @Field("user_account") String user_account,
                                    @Field("client_type") String client_type, @Field("lng") String lng,
                                    @Field("lat") String lat, @Field("imei") String imei, @Field("imsi") String imsi,
                                    @Field("stationName") String stationName);
    /**
     * 获取智能公交车辆信息
     * @param user_id
     * @param user_account
     * @param lineNumber
     * @param isUpDown
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getBusInfoBeforeWaitPos")
    Call<Map> getBusListBeforeWait(@Field("user_id") String user_id,
                                  @Field("user_account") String user_account,
                                  @Field("lineNo") String lineNumber,
                                  @Field("isUpDown") String isUpDown,
                                  @Field("waitPosition") String waitPosition);

    /**
     * 根据站点获取实时线路公交列表
     * @param lineNo
     * @param is_up_down
     * @param stationName
     * @param first_station
     * @param last_station
     * @param labelNo
     * @param lat
     * @param lng
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getLatestBusInfoByStation")
    Call<Map> getLatestBusInfo(@Field("line_no") String lineNo, @Field("is_up_down") String is_up_down,
                               @Field("station_name") String stationName,
                               @Field("first_station") String first_station, @Field("last_station") String last_station,
                               @Field("label_no") String labelNo, @Field("lat") String lat,
                               @Field("lng") String lng);

    /**
     * 查询当前附近站点信息
     *
     * @param user_id
     * @param user_account
     * @param lat
     * @param lng
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getNearStationsAndLines")
    Call<Map> getNearStationsAndLines(@Field("user_id") String user_id, @Field("user_account") String user_account,
                                      @Field("lat") String lat, @Field("lng") String lng);

    /**
     * 根据站名搜索附近站点信息
     *
     * @param user_id
     * @param user_account
     * @param stationName
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getStationByName")
    Call<Map> getStationByName(@Field("user_id") String user_id, @Field("user_account") String user_account,
                               @Field("stationName") String stationName);

    /**
     * 根据线路名称搜索
     * @param user_id
     * @param user_account
     * @param lineName
     * @return
     */
    @FormUrlEncoded
    @POST("smartbus/getLinesInfoByName")
    Call<Map> getLinesByName(@Field("user_id") String user_id, @Field("user_account") String user_account,
                             @Field("lineName") String lineName);

}
