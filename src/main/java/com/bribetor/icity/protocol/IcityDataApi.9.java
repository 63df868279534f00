package com.bribetor.icity.protocol;

import com.bribetor.icity.http.HttpClient;
import com.bribetor.icity.util.Configuration;
import com.bribetor.icity.util.Log;
import com.bribetor.icity.util.MD5Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Request methods for search, author, work, question and commodity data. Each method
 * builds a signed parameter list, posts it to a server endpoint and parses the JSON reply
 * into a map.
 */
public class IcityDataApi {
    public static ObjectMapper objectMapper;
    static {
        objectMapper = new ObjectMapper();
    }
    private List<BasicNameValuePair> params;

    /**
     * 搜索结果
     */
    public Map<String, Object> getIndexSearchResult(String userid,String user_account,String time,String wordsKey,String page_size,String end_time,String area_code) throws Exception {
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("wordsKey", wordsKey));
        params.add(new BasicNameValuePair("page_size", page_size));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_keywords_news_list";
        String result = HttpClient.post(url,params);
        Log.e("getHotSearchKeyList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 作者列表
     */
    public Map<String, Object> requestAuthorList(String userid,String user_account,String time,String area_code) throws Exception {
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_author_list";
        String result = HttpClient.post(url,params);
        Log.e("requestAuthorList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 服务查询
     */
    public Map<String, Object> getCitiyServiceInfo(String userid,String user_account,String time,String area_code) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_app_list";
        String result = HttpClient.post(url,params);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 作者详情
     */
    public Map<String, Object> requestAuthorDetail(String userid,String user_account,String time,String area_code,String authorId,String end_time) throws Exception {
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        params.add(new BasicNameValuePair("authorId", authorId));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",""+Configuration.getPageSize()));
        String url = Configuration.getServerNewUrl()+"icce5/icity_author_info";
        String result = HttpClient.post(url,params);
        Log.e("requestAuthorDetail",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 获取政务服务首页信息
     */
    public Map<String, Object> getWorkServiceInfo(String userid,String user_account,String time,String area_code,String end_time,String page_size) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_index";
        String result = HttpClient.post(url,params);
        Log.e("getWorkServiceInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 获取政务事项列表
     */
    public Map<String, Object> getWorkListInfo(String userid,String user_account,String time,String area_code,String type,String key,String pageNum,String pageSize) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("key", key));
        params.add(new BasicNameValuePair("pageNum", pageNum));
        params.add(new BasicNameValuePair("pageSize", pageSize));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkListInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务搜索结果
     */
    public Map<String, Object> getWorkSearchResult(String userid,String user_account,String time,String wordsKey,String page_size,String pageNum,String area_code) throws Exception {
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("key_words", wordsKey));
        params.add(new BasicNameValuePair("pageSize", page_size));
        params.add(new BasicNameValuePair("pageNum", pageNum));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_search";
        String result = HttpClient.post(url,params);
        Log.e("getWorkSearchResult",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务事项简介接口
     */
    public Map<String, Object> getWorkBussinessIntro(String userid,String user_account,String time,String business_key) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("business_key", business_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_business_intro";
        String result = HttpClient.post(url,params);
        Log.e("getWorkBussinessIntro",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 获取政务服务部门列表
     */
    public Map<String, Object> getWorkDept(String userid,String user_account,String time,String area_code) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("area_code", area_code));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_dept";
        String result = HttpClient.post(url,params);
        Log.e("getWorkDept",result);
        return objectMapper.readValue(result, Map.class);
    }


    /**
     * 政务服务_查询事项对应的问答列表
     */
    public Map<String, Object> getWorkQuestionList(String userid,String user_account,String time,String end_time,String page_size,String buss_key) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        params.add(new BasicNameValuePair("buss_key", buss_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_question_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkQuestionList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_查询问答详情接口
     */
    public Map<String, Object> getWorkQuestionInfo(String userid,String user_account,String time,String end_time,String page_size,String question_key) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        params.add(new BasicNameValuePair("question_key", question_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_question_info";
        String result = HttpClient.post(url,params);
        Log.e("getWorkQuestionInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_添加答案接口
     */
    public Map<String, Object> putWorkAddAnswer(String userid,String user_account,String time,String business_key,String content,String question_key) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("business_key", business_key));
        params.add(new BasicNameValuePair("question_key", question_key));
        params.add(new BasicNameValuePair("content", content));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_add_answer";
        String result = HttpClient.post(url,params);
        Log.e("putWorkAddAnswer",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_添加问题接口
     */
    public Map<String, Object> addWorkQuestion(String userid,String user_account,String time,String business_key,String content) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("business_key", business_key));
        params.add(new BasicNameValuePair("content", content));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_add_question";
        String result = HttpClient.post(url,params);
        Log.e("putWorkAddAnswer",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_查询我的问答列表接口
     */
    public Map<String, Object> getWorkMyQuestionList(String userid,String user_account,String time,String end_time,String page_size) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("user_id", userid));
        params.add(new BasicNameValuePair("user_account", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size",page_size));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_my_question_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkMyQuestionList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 政务服务_搜索问题列表接口
     */
    public Map<String, Object> getWorkQuestionSearchResult(String userid,String user_account,String time,String wordsKey,String end_time,String page_size) throws Exception {
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("words_key", wordsKey));
        params.add(new BasicNameValuePair("end_time", end_time));
        params.add(new BasicNameValuePair("page_size", page_size));
        String url = Configuration.getServerNewUrl()+"icce5/icity_zw_search_question_list";
        String result = HttpClient.post(url,params);
        Log.e("getWorkSearchResult",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 商品详情接口
     */
    public Map<String, Object> getGoodsInfo(String userid,String user_account,String time,String commodity_key) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("commodity_key", commodity_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_commodity_info";
        String result = HttpClient.post(url,params);
        Log.e("getGoodsInfo",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 二级商品列表接口
     */
    public Map<String, Object> getGoodsSubList(String userid,String user_account,String time,String commodity_key) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("commodity_key", commodity_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_commodity_sub_list";
        String result = HttpClient.post(url,params);
        Log.e("getGoodsSubList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * 二级商品详情接口
     */
    public Map<String, Object> getGoodsSub(String userid,String user_account,String time,String commodity_sub_key) throws Exception{
        String sign = "icity-api:"+time+":5.1.0:2";
        params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userid));
        params.add(new BasicNameValuePair("userAccount", user_account));
        params.add(new BasicNameValuePair("client_versionS", "5.1.0"));
        params.add(new BasicNameValuePair("client_typeS", "2"));
        params.add(new BasicNameValuePair("timeS", time));
        params.add(new BasicNameValuePair("sign", (MD5Util.toMD5(sign)).toUpperCase()));
        params.add(new BasicNameValuePair("commodity_sub_key", commodity_sub_key));
        String url = Configuration.getServerNewUrl()+"icce5/icity_commodity_sub_info";
        String result = HttpClient.post(url,params);
        Log.e("getGoodsSubList",result);
        return objectMapper.readValue(result, Map.class);
    }

    /**
     * Rethrows any throwable without declaring it as checked.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
