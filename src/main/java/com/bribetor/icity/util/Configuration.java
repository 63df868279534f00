/*
 * Loads key-value settings once, when the class is first used, from the classpath resource
 * /assets/config.properties, then lays the JVM system properties over them, so a system property
 * with the same key wins. Every getter is a lookup by one key in that shared Properties object.
 * String getters pass the raw value through String.valueOf, so an absent key comes back as the
 * text "null" rather than a null reference. Numeric getters parse the value and fall back to a
 * built-in default when the key is missing or not a number.
 */
package com.bribetor.icity.util;

import java.io.InputStream;
import java.util.Properties;

public class Configuration {

    /**
     * Filled only by init(); every getter reads it and none writes it.
     */
    private static Properties defaultProperty;

    static {
        // Runs init() once per class loader, before any getter can execute.
        init();
    }

    static void init(){

        defaultProperty = new Properties();
        // Returns null when the resource is absent; load(null) then throws a NullPointerException,
        // which the empty catch below swallows, leaving only the system properties.
        InputStream is = Configuration.class.getResourceAsStream("/assets/config.properties");

        try {
            defaultProperty.load(is);
        } catch (Exception ioe){
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }

        // Applied after the file so that system properties override file entries; this also runs
        // when the file failed to load.
        defaultProperty.putAll(System.getProperties());
    }

    public static String getServerUrl(){

        // If the key is absent, get returns null and String.valueOf turns it into "null", so the
        // result is never a null reference.
        return (String.valueOf(defaultProperty.get("server.url")));
    }
    
    /*新服务器地址*/
    public static String getServerNewUrl(){
    	return (String.valueOf(defaultProperty.get("servernew.url")));
    }
    
    /**
     * 套餐支付回调地址
     */
    public static String getBasepayUrl(){
    	return (String.valueOf(defaultProperty.get("basepay_result_url")));
    }
    
    /**
     * 支付宝支付回调地址
     */
    public static String getAlipayUrl(){
    	return (String.valueOf(defaultProperty.get("alipay_result_url")));
    }
    
    /**
     * 连接智能公交测试地址
     * @return
     */
    public static String getBusTestServerUrl(){
    	return (String.valueOf(defaultProperty.get("server.bus.url")));
    }
    
    public static String getNewBusServerUrl(){
        // Reads a different key from getBusTestServerUrl, so the two bus servers are configured
        // independently.
        return (String.valueOf(defaultProperty.get("server.new.bus.url")));
    }
    /**
     * 公交广告默认链接地址
     */
    public static String getBusDefaultAdUrl(){
    	return (String.valueOf(defaultProperty.get("bus_ad_default_url")));
    }
    
    /**获取交通违章url
     * @return
     */
    public static String getTrafficPeccancyUrl(){
    	return (String.valueOf(defaultProperty.get("server.traffic.peccancy.url")));
    }
    /**
     * 交通违章规则Url
     */
    public static String getTrafficPeccancyRuleH5Url(){
    	return (String.valueOf(defaultProperty.get("traffic_peccancy_rule_url")));
    	
    }

    // 获取图片地址
    public static String getPhotoUrl(){

        return (String.valueOf(defaultProperty.get("photo.url")));
    }
    public static String getNewPhotoUrl(){
        // Distinct from photo.url; each photo base URL is configured on its own.
        return (String.valueOf(defaultProperty.get("newphoto.url")));
    }
    
    /*停车点赞图片地址*/
    public static String getParkingImgUrl(){
    	return (String.valueOf(defaultProperty.get("parking_praise_image_url")));
    }
    

    public static String getFileLogUrl(){

        return (String.valueOf(defaultProperty.get("filelog.url")));
    }

    /**
     * The share getters each read their own key with no fallback between them, so one can be set
     * while another returns "null".
     */
    public static String getShareUrl(){
        return (String.valueOf(defaultProperty.get("share_url")));
    }

    public static String getBannerShareUrl(){
        return (String.valueOf(defaultProperty.get("banner_share_url")));
    }

    public static String getMsgShareUrl(){
        return (String.valueOf(defaultProperty.get("msg_share_url")));
    }

    /**
     * 获取任务中心信息链接
     * @return
     */
    public static String getTaskInfoUrl(){
        return (String.valueOf(defaultProperty.get("task_info_url")));
    }

    /**
     * 默认分享图片
     */
    public static String getShareImg(){
        return (String.valueOf(defaultProperty.get("share_img")));
    }
    
    /**
     * 版本应用下载地址
     */
    public static String getDownUrl(){
    	return (String.valueOf(defaultProperty.get("down_url")));
    }
    /**
     * 获取天气信息的URL
     * @return
     */
    public static String getWeatherUrl(){
    	return (String.valueOf(defaultProperty.get("weather.url")));
    }

    //连接超时时间
    public static int getTimeout(){
        int timeout = 5000;
        try {
            // A missing key (parseInt(null)) and a non-numeric value both throw
            // NumberFormatException; the trace is printed and 5000 ms is kept. A non-String value
            // fails the cast with ClassCastException, which is also caught.
            timeout = Integer.parseInt((String)defaultProperty.get("client.timeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeout;
    }

    //读取超时时间
    public static int getSockeout(){
        // Uses the same parse-or-default scheme as getTimeout, with 10000 ms as the fallback.
        int timeout = 10000;
        try {
            timeout = Integer.parseInt((String)defaultProperty.get("client.socketout"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeout;
    }

    //下载图片服务器地址
    public static String getImageServer(){
        return String.valueOf(defaultProperty.get("image.url"));
    }
    public static String getEnvoyImage(){
    	return String.valueOf(defaultProperty.get("envoy_img"));
    }
    
    //单页列表数据量
    public static int getPageSize(){
        // Falls back to 10 items per page. A value such as "20" replaces it, but "20 " with a
        // trailing space fails to parse, so 10 is used.
        int size = 10;
        try {
            size = Integer.parseInt((String)defaultProperty.get("list.pagesize"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    //下载文件的SD卡根目录
    public static String getDownloadPath(){

        // Returned as stored; no trailing separator is added or checked.
        return String.valueOf(defaultProperty.get("client.filepath"));
    }
    
    //临时下载文件的SD卡根目录
    public static String getTempDownloadPath(){

        return String.valueOf(defaultProperty.get("client.tempfilepath"));
    }
    
    //短信验证号码
    public static String getSmsVerNumber(){

        return String.valueOf(defaultProperty.get("smsver.number"));
    }
    
    /**
     * 服务间隔：毫秒
     * @return
     */
    public static long getServiceInterval(){
    	
    	// 3600000 ms is one hour; Long.parseLong accepts values beyond the int range.
    	long interval = 3600000;
    	try {
    		interval = Long.parseLong((String)defaultProperty.get("service.interval"));
    	} catch (Exception e) {
            e.printStackTrace();
        }
        return interval;
    }
    
    /**
     * 登录地址
     * @return
     */
    public static String getLoginUrl(){
    	return String.valueOf(defaultProperty.get("login.url"));
    }
    /**
     * 市场编码
     * @return
     */
    public static String getMarketCode(){
    	return String.valueOf(defaultProperty.get("marketCode"));
    }

    /**
     * 获取关于我们的url
     * @return
     */
    public static String getAboutUsUrl(){
        return String.valueOf(defaultProperty.get("about_url"));
    }

    /**
     * 获取单车使用说明的url
     * @return
     */
    public static String getBikeGuidUrl(){
        return String.valueOf(defaultProperty.get("bike_guide"));
    }

    /**
     * 获取规则的URL
     * @return
     */
    public static String getRuleUrl(){
        return String.valueOf(defaultProperty.get("rule_url"));
    }
    
    /**
     * 获取商户图片地址
     */
    public static String getmerchantPhotoUrl(){
    	return (String.valueOf(defaultProperty.get("merchantphoto.url")));
    }
    
    /**
     * The feedback getters each read a separate key; none falls back to another.
     */
    public static String getFeedBackRoadUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.smartroad.url")));
    }
    public static String getFeedBackMerchantUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.merchant.url")));
    }
    public static String getFeedBackBusUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.smartbus.url")));
    }
    public static String getFeedCopyrightUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.copyright.url")));
    }
    public static String getFeedBackCircleContentUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.circleContent.url")));
    }
    public static String getCircleShareUrl(){
    	return (String.valueOf(defaultProperty.get("share.circleContent.url")));
    }
    public static String getCircleInfoShareUrl(){
        return (String.valueOf(defaultProperty.get("share.circleInfo.url")));
    }
    public static String getFeedBackOtherUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.other.url")));
    }
    public static String getFeedBackParkingUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.parking.url")));
    }
    
    /**
     * 问题反馈列表url
     * @return
     */
    public static String getFeedBackListUrl(){
    	return (String.valueOf(defaultProperty.get("feedback.list.url")));
    }
    /**
     * 获取到活动的分享链接
     * @return
     */
    public static String getGoodsShareUrl(){
    	return (String.valueOf(defaultProperty.get("share.goods.url")));
    }

    /**
     * 预约挂号 rn 应用的 js bundle 更新地址
     */
    public static String getYyghBundleUrl(){
    	// Read like the other URL getters, so an unconfigured key yields "null".
    	return (String.valueOf(defaultProperty.get("yygh.bundle.url")));
    }

    /**
     * 阿里云OSS上传地址
     */
    public static String getOssEndpoint(){
    	// Like the other string getters, it returns the text "null" when oss.endpoint is not
    	// configured.
    	return (String.valueOf(defaultProperty.get("oss.endpoint")));
    }

}
