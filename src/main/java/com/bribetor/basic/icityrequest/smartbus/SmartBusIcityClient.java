/*
 * Exposes the smart-bus endpoints through one lazily created shared client. On first use,
 * getInstance builds an encryption parameter interceptor and a client bound to SMART_BUS_URL. The
 * constructor relies on BaseClient to set up retorfit, then asks Retrofit for a
 * SmartBusIcityApiService implementation. Each public method builds the matching Call and hands
 * it, with the caller's MapResponseCallBack, to the inherited mapCallAsync. The methods return
 * nothing, so any reply reaches callers only through that callback.
 */
package com.bribetor.basic.icityrequest.smartbus;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.core.BaseClient;
import com.bribetor.basic.icityrequest.encryption.EncryptionBasicParamsInterceptor;
import com.bribetor.basic.icityrequest.utils.Constants;

import okhttp3.Interceptor;

public class SmartBusIcityClient extends BaseClient {
    /**
     * Volatile so that a thread seeing a non-null value outside the lock also sees a fully
     * constructed object. It is written only inside getInstance's synchronized block.
     */
    private  static volatile SmartBusIcityClient client;
    private  SmartBusIcityApiService api;
    /**
     * Assigned just before the client is built and passed into its constructor; WalletClient keeps
     * its own separate field of this name.
     */
    private  static EncryptionBasicParamsInterceptor basicParamsInterceptor;

    private SmartBusIcityClient(String url, Interceptor interceptor) {
        super(url,interceptor);
        // BaseClient's constructor is expected to set retorfit from url and interceptor. If it is
        // still null, the exception propagates out of getInstance and client stays null, so the
        // next getInstance call tries again with a fresh interceptor.
        if(retorfit != null){
            api = retorfit.create(SmartBusIcityApiService.class);
        }else{
            throw new NullPointerException("retorfit is NUll!!! Please invoke super!!!");
        }
    }

    private static void initBasicParamsInterceptor(){
        basicParamsInterceptor = new EncryptionBasicParamsInterceptor.Builder().build();
    }

    /**
     * Double-checked locking: the first check skips the lock once the client exists. The second
     * check, under the class lock, stops two threads that both saw null from each building a
     * client.
     */
    public static SmartBusIcityClient getInstance(){
        if(client == null){
            synchronized (SmartBusIcityClient.class) {
                if(client == null){
                    // Must run before the constructor, because the interceptor is passed straight
                    // into it.
                    initBasicParamsInterceptor();
                    client = new SmartBusIcityClient(Constants.SMART_BUS_URL,basicParamsInterceptor);
                    return client;
                }
            }
        }
        return client;
    }

    /**
     * Every wrapper below has this shape: build the Call with the arguments unchanged and in
     * order, then hand it and callBack to mapCallAsync.
     */
    public void getSmartBusMainList(String lat,String lng,final MapResponseCallBack callBack){
        mapCallAsync(api.getSmartBusMainList(lat,lng),callBack);
    }

    public void getSmartBusNearLineList(String lat,String lng,final MapResponseCallBack callBack){
        mapCallAsync(api.getSmartBusNearLineList(lat,lng),callBack);
    }

    public void getSmartBusStationLineList(String stationId,String lat,String lng,final MapResponseCallBack callBack){
        mapCallAsync(api.getSmartBusStationLineList(stationId,lat,lng),callBack);
    }

    public void getBusInfoTaskList(String user_id,
                                   String user_account,
                                   String lineNumber,
                                   String isUpDown,
                                   String waitPosition, final MapResponseCallBack callBack){
        mapCallAsync(api.getBusInfoTaskList(user_id,user_account,lineNumber,isUpDown,waitPosition),callBack);
    }

    public void getBusLineInfo(String user_id,
                               String user_account,
                               String client_type,
                               String lng,
                               String lat,
                               String imei,
                               String imsi,
                               String lineNo,
                               String isUpDown, final MapResponseCallBack callBack) {
        // lng is passed before lat here, matching the interface's field order. Swapping them at a
        // call site would not be caught, since both are strings.
        mapCallAsync(api.getBusLineInfo(user_id, user_account,client_type,lng,lat,imei,imsi,lineNo,isUpDown), callBack);
    }

    public void getBusLinesList(String user_id,
                                String user_account,
                                String lineNo,
                                String isUpDown, final MapResponseCallBack callBack) {
        mapCallAsync(api.getBusLinesList(user_id, user_account, lineNo, isUpDown), callBack);
    }

    public void getBusList(String user_id,
                           String user_account,
                           String lineNumber,
                           String isUpDown, final MapResponseCallBack callBack){
        mapCallAsync(api.getBusList(user_id,user_account,lineNumber,isUpDown), callBack);
    }

    public void getStationsList(String user_id,
                                    String user_account,
                                    String stationName, final MapResponseCallBack callBack){
        mapCallAsync(api.getStationsList(user_id,user_account,stationName), callBack);
    }

    public void getLinesListByStation(String user_id, String user_account,
                                      String client_type, String lng, String lat, String imei,
                                      String imsi, String stationName, final MapResponseCallBack callBack){
        // Same lng-then-lat order as getBusLineInfo.
        mapCallAsync(api.getLinesListByStation(user_id, user_account,client_type,lng,lat,
                imei,imsi,stationName), callBack);
    }

    public void getBusListBeforeWait(String user_id,
                                     String user_account,
                                     String lineNumber,
                                     String isUpDown,
                                     String waitPosition, final MapResponseCallBack callBack){
        // Produces the same request as getBusInfoTaskList.
        mapCallAsync(api.getBusListBeforeWait(user_id,user_account,lineNumber,isUpDown,
                waitPosition), callBack);
    }

    public void getLatestBusInfo(String lineNo, String is_up_down, String stationName,
                                 String first_station, String last_station, String labelNo,
                                 String stationLat, String stationLng, final MapResponseCallBack callBack){
            // stationLat and stationLng fill the lat and lng fields. This endpoint uses snake_case
            // keys such as line_no, unlike the lineNo key of the other line queries.
            mapCallAsync(api.getLatestBusInfo(lineNo, is_up_down, stationName,
                    first_station,last_station, labelNo,stationLat,stationLng), callBack);
    }

    public void getNearStationsAndLines(String user_id, String user_account, String lat, String lng
            , final MapResponseCallBack callBack) {
        mapCallAsync(api.getNearStationsAndLines(user_id, user_account, lat, lng), callBack);
    }

    public void getStationByName(String user_id, String user_account, String stationName
            , final MapResponseCallBack callBack) {
        mapCallAsync(api.getStationByName(user_id, user_account, stationName), callBack);
    }

    public void getLinesByName(String user_id, String user_account, String lineName
            , final MapResponseCallBack callBack) {
        mapCallAsync(api.getLinesByName(user_id, user_account, lineName), callBack);
    }

}
