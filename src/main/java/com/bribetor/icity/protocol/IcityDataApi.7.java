package com.bribetor.icity.protocol;
import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.util.Cache;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

public class IcityDataApi {
    public static ObjectMapper objectMapper = new ObjectMapper();
    private List<BasicNameValuePair> params;

    /********************************************************************
     * 高铁线路简报信息
     ********************************************************************/
    public String getHSRSummary(String userID, String userAccount, String time,String entryPostcode,String exitPostcode)
            throws Exception {
        String signValue = "icity-hsr" + time + ":" + userAccount;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userID));
        params.add(new BasicNameValuePair("userAccount", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
        params.add(new BasicNameValuePair("exitPostcode", exitPostcode));
        params.add(new BasicNameValuePair("entryPostcode", entryPostcode));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_get_hsr_summary", params);
        Log.e("getHSRSummary",retStr);
        return retStr;
    }
    /********************************************************************
     * 高铁线路详细信息的小结信息
     ********************************************************************/
    public String getHSRDetailSummary(String userID, String userAccount, String time,String start_id,String end_id)
            throws Exception {
        String signValue = "icity-hsr" + time + ":" + userAccount;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userID));
        params.add(new BasicNameValuePair("userAccount", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
        params.add(new BasicNameValuePair("start_id", start_id));
        params.add(new BasicNameValuePair("end_id", end_id));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_hsr_detail_summary", params);
        Log.e("getHSRDetailSummary",retStr);
        return retStr;
    }
    /*********************************
     * 高铁语音播报接口
     * @param userID
     * @param userAccount
     * @param time
     * @return
     * @throws Exception
     */
    public String getHSRVoice(String userID, String userAccount, String time,String entryPostcode,String exitPostcode)
            throws Exception {
        String signValue = "icity-hsr" + time + ":" + userAccount;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userID));
        params.add(new BasicNameValuePair("userAccount", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)));
        params.add(new BasicNameValuePair("exitPostcode", exitPostcode));
        params.add(new BasicNameValuePair("entryPostcode", entryPostcode));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_get_hsr_voice", params);
        Log.e("getHSRVoice",retStr);
        return retStr;
    }
    /**
     * 公交查询线路
     *
     * @param userId
     * @param userAcc
     * @param lineNo
     * @param isUpDown 上下行
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusLineInfo(String userId, String userAcc,String lineNo,String isUpDown)
            throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("client_type", "2"));
        params.add(new BasicNameValuePair("lng", Cache.LOCATION_LONGITUDE
                + ""));
        params.add(new BasicNameValuePair("lat", Cache.LOCATION_LATITUDE + ""));
        params.add(new BasicNameValuePair("imei", Cache.IMEI));
        params.add(new BasicNameValuePair("imsi", Cache.IMSI));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLineInfo", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 公交模糊查询线路
     *
     * @param lineNo
     * @param isUpDown
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusLinesList(String userId, String userAccount,  String lineNo, String isUpDown)
            throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));

        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLinesInfo", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 获取公交车广告信息
     *
     * @param positionId
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusAdInfo(String userId, String userAccount,String positionId)
            throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("positionId", positionId));

        String retStr = HttpClient.post(
                Configuration.getBusTestServerUrl() + "icce/icity_get_bus_ad", params);
        Log.e("getBusAdInfo1",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 公交模糊查询线路上的所有公交车（以及实时状态）
     *
     * @param lineNo
     * @param isUpDown
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusList(String userId, String userAccount,String lineNo, String isUpDown) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));
        String retStr = HttpClient.post(Configuration.getNewBusServerUrl()
                + "getBusInfo", params);
        Log.e("getBusList",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 按站点名称模糊查询站点
     *
     * @param stationName
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getStationsList(String userId, String userAccount, String stationName) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("stationName", stationName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getBusStationNameInfo", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 公交获取指定站点的线路
     *
     * @param stationName
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLinesListByStation(String userId, String userAccount, String stationName) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("client_type", "2"));
        params.add(new BasicNameValuePair("lng", Cache.LOCATION_LONGITUDE
                + ""));
        params.add(new BasicNameValuePair("lat", Cache.LOCATION_LATITUDE + ""));
        params.add(new BasicNameValuePair("imei", Cache.IMEI));
        params.add(new BasicNameValuePair("imsi", Cache.IMSI));
        params.add(new BasicNameValuePair("stationName", stationName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLinesListByStation", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 查询当前站点之前的所有公交车信息（包括实时信息）
     *
     * @param lineNo
     * @param isUpDown
     * @param waitPos
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getBusListBeforeWait(String userId, String userAccount,
                                                    String lineNo, String isUpDown, String waitPos) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineNo", lineNo));
        params.add(new BasicNameValuePair("isUpDown", isUpDown));
        params.add(new BasicNameValuePair("waitPosition", waitPos));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getBusInfoBeforeWaitPos", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     * 查询指定站点最近的公交车信息
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLatestBusInfo(String line_no,
                                                String is_up_down,
                                                String station_name,
                                                String first_station,
                                                String last_station,
                                                String label_no,
                                                String stationLat,
                                                String stationLng) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("line_no", line_no));
        params.add(new BasicNameValuePair("is_up_down", is_up_down));
        params.add(new BasicNameValuePair("station_name", station_name));
        params.add(new BasicNameValuePair("first_station", first_station));
        params.add(new BasicNameValuePair("last_station", last_station));
        params.add(new BasicNameValuePair("label_no", label_no));
        params.add(new BasicNameValuePair("lat", stationLat));
        params.add(new BasicNameValuePair("lng", stationLng));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLatestBusInfoByStation", params);
        Log.e("getLatestBusInfo",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 模糊查询带包含字符串的线路
     *
     * @param lineName
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLinesByName(String userId, String userAccount, String lineName) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lineName", lineName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getLinesInfoByName", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 查询附近的站点信息
     *
     * @param lng
     * @param lat
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getNearStations(String userId,
                                               String userAccount, String lat, String lng) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("lng", lng));
        String retStr = HttpClient.post(
                Configuration.getBusTestServerUrl()
                        + "icce/ic_get_near_stations", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 查询附近的站点信息（附带线路）
     *
     * @param lng
     * @param lat
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getNearStationsAndLines(String userId, String userAccount, String lat, String lng) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("lng", lng));
        String retStr = HttpClient.post(Configuration.getNewBusServerUrl()
                + "getNearStationsAndLines", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 按名称查询站点信息
     *
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getStationByName(String userId, String userAccount, String stationName) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("stationName", stationName));
        String retStr = HttpClient.post(
                Configuration.getNewBusServerUrl()
                        + "getStationByName", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /********************************************************************
     * 用户llb信息接口
     ********************************************************************/
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getLlb(String userAcc, String userId)
            throws Exception {

        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("client_type", "2"));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_user_llb", params);
        Log.e("getLlb",retStr);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     *流量信息查询
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getPacketFlows(String userId,String userAcc) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_user_cllb_info", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     *保存停车场信息
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> saveTrafficParking(String userId,String userAcc,String allParkings) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("parkings", allParkings));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_save_parkings_service", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     * 停车场列表查询
     *
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getParkingInfoList(String userId, String userAcc,
                                                  String lat, String lng) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("lng", lng));
        params.add(new BasicNameValuePair("lat", lat));
        String returnString = HttpClient
                .post(Configuration.getServerUrl()
                        + "icce/ic_parking_info_list", params);
        System.out.println(returnString);
        return objectMapper.readValue(returnString, Map.class);
    }

    /**
     * 点赞列表查询
     * @param userId
     * @param userAcc
     * @param parkingType 免费或者收费
     * @param parkingId
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getParkPraiseList(String userId, String userAcc,String parkingId,String parkingType,String page_size,String end_time) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAcc));
        params.add(new BasicNameValuePair("parkingId", parkingId));
        params.add(new BasicNameValuePair("parkingType", parkingType));
        params.add(new BasicNameValuePair("page_size", page_size));
        params.add(new BasicNameValuePair("end_time", end_time));
        String returnString = HttpClient.post(Configuration.getServerUrl()
                + "icce/ic_parking_praise_list", params);
        System.out.println(returnString);
        System.out.println(parkingId+"------"+parkingType);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 点赞信息保存接口
     * @param userId
     * @param userAcc
     * @param parkingId 停车场id
     * @param praiseId
     * @param praiseType 点赞级别
     * @param praiseInfo 点赞信息
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> publishParkingPraise(String userId,
                                                    String userAcc, String parkingId, String praiseId,
                                                    String praiseType, String praiseInfo) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAccount", userAcc));
        params.add(new BasicNameValuePair("parkingId", parkingId));
        params.add(new BasicNameValuePair("praiseId", praiseId));
        params.add(new BasicNameValuePair("praiseType", praiseType));
        params.add(new BasicNameValuePair("praiseInfo", praiseInfo));
        String returnString = HttpClient
                .post(Configuration.getServerUrl()
                        + "icce/ic_parking_praise_save", params);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 报错接口
     * @param userId
     * @param userAcc
     * @param parkingId 停车场ID
     * @param errorType  报错类型
     * @param errorInfo 错误描述
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> reportParkingError(String userId, String userAcc,
                                                  String parkingId,String errorType,String errorInfo) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAccount", userAcc));
        params.add(new BasicNameValuePair("parkingId", parkingId));
        params.add(new BasicNameValuePair("errorType", errorType));
        params.add(new BasicNameValuePair("errorInfo", errorInfo));

        String returnString = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/ic_parking_error", params);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 提交数据
     * @param userId
     * @param userAcc
     * @param lng 经度
     * @param lat 纬度
     * @param parkingAdress 地址
     * @param parkingLot 停车位数量
     * @param isFree 免费或者收费
     * @param praiseType 点赞或者差评等级
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> reportParking(String userId, String userAcc,
                                             String lng, String lat, String parkingAdress, String parkingLot,
                                             String isFree, String praiseType) throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAccount", userAcc));
        params.add(new BasicNameValuePair("lng", lng));
        params.add(new BasicNameValuePair("lat", lat));
        params.add(new BasicNameValuePair("parkingAdress", parkingAdress));
        params.add(new BasicNameValuePair("parkingLot", parkingLot));
        params.add(new BasicNameValuePair("isFree", isFree));
        params.add(new BasicNameValuePair("praiseType", praiseType));
        String returnString = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/ic_parking_report", params);
        return objectMapper.readValue(returnString, Map.class);
    }
    /**
     * 获取我的评论详情
     * @param comment_id
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMyCommentDetail(String comment_id)
            throws Exception {
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("comment_id", comment_id));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_my_comment_detail", params);
        return objectMapper.readValue(retStr, Map.class);
    }
    /**
     * 车辆服务首页信息
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param client_version
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public String getCarServiceInfo(String cityCode, String userId,
                                    String userAccount, String time, String client_version) throws Exception {
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        String client_type = "2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("areaCode", cityCode));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        params.add(new BasicNameValuePair("client_type", client_type));
        params.add(new BasicNameValuePair("client_version", client_version));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_index", params);
        Log.e("icity_vehicle_brand_info",retStr);
        return retStr;
    }

    /**
     * 删除车辆
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param cityCode
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Boolean getCarServiceDelete(String cityCode, String userId,
                                       String userAccount, String time, String ve_id) throws Exception {
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("areaCode", cityCode));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        params.add(new BasicNameValuePair("ve_id", ve_id));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_delete", params);
        String res_code = (String) objectMapper.readValue(retStr, Map.class)
                .get("res_code");
        return (null != res_code && "0".equals(res_code)) ? true : false;
    }

    /**
     * 详细提醒
     *
     * @param userId
     * @param userAccount
     * @param time
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public String getRemindNotice(String userId,
                                  String userAccount, String time, String ve_id, String remindType) throws Exception {
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("remindType", remindType));
        params.add(new BasicNameValuePair("ve_id", ve_id));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_remind_detail", params);
        Log.e("getRemindNotice",retStr);
        return retStr;
    }

    /**
     * 服务应用详情
     *
     * @param userId
     * @param userAccount
     * @param time
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public String getServiceApp(String userId,
                                String userAccount, String time, String appCode) throws Exception {
        String signValue = "icity-verchileService" + time + ":" + userAccount
                + ":" + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("userAcc", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("appCode", appCode));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(
                Configuration.getServerUrl()
                        + "icce/icity_vehicle_service_app_detail", params);
        Log.e("getRemindNotice",retStr);
        return retStr;
    }


    /**
     * 商户详情
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param merchantID
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMerchantDetail(String userId,
                                                 String userAccount, String merchantID, String time)
            throws Exception {
        String signValue = "icity-merchant:" + time + ":" + userAccount + ":"
                + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("merchant_key", merchantID));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_get_merchant_details", params);
        return objectMapper.readValue(retStr, Map.class);
    }


    /**
     * 商户详情（新）
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param merchantID
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMerchantDetailNew(String userId,
                                                    String userAccount, String merchantID, String time)
            throws Exception {
        String signValue = "icity-merchant:" + time + ":" + userAccount + ":"
                + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("merchant_key", merchantID));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_get_merchant_details_new", params);
        return objectMapper.readValue(retStr, Map.class);
    }

    /**
     * 商户评论列表
     *
     * @param userId
     * @param userAccount
     * @param time
     * @param merchantID
     * @param endTime
     * @return
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Object> getMerchantCommnet(String userId,
                                                  String userAccount, String merchantID, String time, String endTime)
            throws Exception {
        String signValue = "icity-merchant:" + time + ":" + userAccount + ":"
                + userId;
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("client_type", "2"));
        params.add(new BasicNameValuePair("user_id", userId));
        params.add(new BasicNameValuePair("user_account", userAccount));
        params.add(new BasicNameValuePair("time", time));
        params.add(new BasicNameValuePair("merchant_key", merchantID));
        params.add(new BasicNameValuePair("end_time", endTime));
        params.add(new BasicNameValuePair("sign", MD5Util.toMD5(signValue)
                .toUpperCase()));
        String retStr = HttpClient.post(Configuration.getServerUrl()
                + "icce/icity_get_merchant_comments", params);
        return objectMapper.readValue(retStr, Map.class);
    }

}
