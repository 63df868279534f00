/*
 * Declares, as a Retrofit service interface, the HTTP endpoints the client calls. These cover a
 * token request, a traffic query, ad and user-config lookups, article, comment, circle and
 * community operations, search, and a block of wallet, bank card and password calls. No method
 * does work itself: Retrofit turns each signature into a Call whose request is built from the
 * annotations. The one header-bearing GET sends its token as the Authorization value exactly as
 * passed, and every POST sends its arguments as url-encoded form fields. Every response is read
 * into a raw Map, so callers pull values out by string key with no compile-time shape.
 */
package com.bribetor.basic.icityrequest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Package-private, so only code in this package can reference it; Retrofit's create method builds
 * the implementation at runtime. Each returned Call is single-use: run it once with execute() off
 * the main thread or enqueue() for a callback, and clone() it to retry. Paths up to
 * getCommunityUser begin with a slash and resolve against the host root, dropping any path in the
 * base URL. Those from getGovSearchKeyWord on, written as icce5/..., resolve relative to the base
 * URL. The two groups therefore reach the same server paths only when the base URL has no path
 * beyond the host.
 */
interface IcityApiService {

    //获取token
    @GET("/auth/oauth/token")
    Call<Map> getToken(@Query("grant_type") String grantType);

    //获取交通情况数据
    @GET("/clientapi/v1/classRoadVideo/currentRoadVideoVoList")
    Call<Map> getTrafficData(@Header("Authorization") String token, @Query("cityCode") String cityCode);

    //聚合广告---广告信息接收
    @FormUrlEncoded
    @POST("/icce5/icity_app_info")
    Call<Map> getAdAppInfo(@Field("app_key") String app_key, @Field("client_type") String client_type, @Field("client_ver") String client_ver);


    //运营中心主页查询
    @FormUrlEncoded
    @POST("/icce5/icity_user_config")
    Call<Map> getMineConfig(@Field("userId") String userId, @Field("client_version") String client_version, @Field("client_type") String client_type, @Field("user_account") String user_account);

    //获取视频PlayAuth
    @FormUrlEncoded
    @POST("/icce5/ali_video_play_auth")
    Call<Map> getAliVideoPlayAuth(@Field("videoId") String videoId);

    //获取视频上传凭证
    @FormUrlEncoded
    @POST("/icce5/ali_video_upload_auth")
    Call<Map> getAliVideoUploadAuth(@Field("fileName") String fileName, @Field("title") String title, @Field("size") long size);

    //获取信息分享次数
    @FormUrlEncoded
    @POST("/icce5/icity_news_share_count")
    Call<Map> getNewsShareCount(@Field("news_id") String news_id, @Field("user_id") String user_id, @Field("share_type") String share_type);

    //查看文章评论
    @FormUrlEncoded
    @POST("/icce5/get_article_comment")
    Call<Map> getCircleArticleComment(@Field("userId") String userId, @Field("userAccount") String userAccount, @Field("articleId") String articleId, @Field("endTime") String endTime, @Field("pageSize") String pageSize);

    //发布文章评论
    @FormUrlEncoded
    @POST("/icce5/release_article_comment")
    Call<Map> releaseCircleArticleComment(@Field("userId") String userId, @Field("userAccount") String userAccount, @Field("content") String content, @Field("reCommentId") String reCommentId
            , @Field("lng") String lng, @Field("lat") String lat, @Field("communityId") String communityId, @Field("articleId") String articleId, @Field("reUserId") String reUserId, @Field("reUserNick") String reUserNick, @Field("commentType") String commentType);

    //星圈首页接口
    @FormUrlEncoded
    @POST("/icce5/icity_get_all_article")
    Call<Map> getCircleIndex(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code, @Field("endTime") String endTime
            , @Field("pageNum") String pageNum, @Field("pageSize") String pageSize, @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("weightType") String weightType);

    //星圈内容接口
    @FormUrlEncoded
    @POST("/icce5/icity_get_community_article")
    Call<Map> getCircleContentIndex(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code, @Field("communityId") String communityId
            , @Field("endTime") String endTime, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //获取圈子信息
    @FormUrlEncoded
    @POST("/icce5/icity_get_community_info")
    Call<Map> getCircleInfo(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code, @Field("communityId") String communityId);

    //获取推荐圈子
    @FormUrlEncoded
    @POST("/icce5/icity_get_all_recommend_community")
    Call<Map> getAllRecommendCircle(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code
            , @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //获取所有圈子类型
    @FormUrlEncoded
    @POST("/icce5/icity_get_all_community_class")
    Call<Map> getAllCommunityClass(@Field("userId") String userId, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //加入或者退出星圈
    @FormUrlEncoded
    @POST("/icce5/icity_addorout_community")
    Call<Map> joinOrLeaveCircle(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code, @Field("communityId") String communityId, @Field("type") String type);

    //发布文章
    @FormUrlEncoded
    @POST("/icce5/icity_release_article")
    Call<Map> publishArticle(@Field("userId") String userId, @Field("articleType") String articleType, @Field("textContent") String textContent
            , @Field("imgList") String imgList, @Field("moveUrl") String moveUrl, @Field("communityId") String communityId, @Field("longitude") String longitude
            , @Field("latitude") String latitude, @Field("address") String address, @Field("title") String title
            , @Field("area_code") String area_code, @Field("videoTime") String videoTime);


    //浏览
    @FormUrlEncoded
    @POST("/icce5/icity_insert_article_log")
    Call<Map> circleView(@Field("userId") String userId, @Field("articleId") String articleId, @Field("longitude") String longitude
            , @Field("latitude") String latitude);

    //点赞
    @FormUrlEncoded
    @POST("/icce5/icity_aoo_article_praise")
    Call<Map> aooArticlePraise(@Field("userId") String userId, @Field("articleId") String articleId, @Field("longitude") String longitude
            , @Field("latitude") String latitude, @Field("type") String type);

    //创建圈子条件初始化
    @FormUrlEncoded
    @POST("/icce5/icity_create_community_class")
    Call<Map> getCreateCommunityClass(@Field("userId") String userId);

    //一级分类查询二级分类
    @FormUrlEncoded
    @POST("/icce5/icity_get_community_classid")
    Call<Map> getCommunityByClassId(@Field("user_id") String user_account, @Field("user_account") String user_id, @Field("area_code") String area_code,
                                    @Field("class_id") String class_id, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //创建圈子
    @FormUrlEncoded
    @POST("/icce5/icity_create_community")
    Call<Map> createCommunity(@Field("userId") String userId, @Field("name") String name, @Field("logo_img") String logo_img
            , @Field("desc") String desc, @Field("class_id") String class_id, @Field("type") String type
            , @Field("community_key") String community_key);

    //搜索圈子
    @FormUrlEncoded
    @POST("/icce5/icity_search_community")
    Call<Map> searchCommunity(@Field("userId") String userId, @Field("keyWords") String keyWords);


    //我创建的圈子列表
    @FormUrlEncoded
    @POST("/icce5/my_create_community")
    Call<Map> getMineCreateCommunity(@Field("userId") String userId);


    @FormUrlEncoded
    @POST("/icce5/icity_release_community")
    Call<Map> getPublishCirclrList(@Field("userId") String userId, @Field("communityId") String communityId);

    //发布文章内容接口
    @FormUrlEncoded
    @POST("/icce5/icity_release_article")
    Call<Map> sendReleaseArticle(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code, @Field("articleType") String articleType, @Field("textContent") String textContent
            , @Field("imgList") String imgList, @Field("moveUrl") String moveUrl, @Field("communityId") String communityId, @Field("longitude") String longitude
            , @Field("latitude") String latitude, @Field("address") String address, @Field("title") String title);


    //文章审核接口
    @FormUrlEncoded
    @POST("/icce5/update_article_state")
    Call<Map> updataCircleArticleStatus(@Field("userId") String userId, @Field("userAccount") String userAccount, @Field("articleId") String articleId, @Field("reviewState") String reviewState
            , @Field("articleState") String articleState, @Field("reviewType") String reviewType);


    //文章评论审核接口
    @FormUrlEncoded
    @POST("/icce5/update_article_comment")
    Call<Map> updataCircleArticleCommentStatus(@Field("userId") String userId, @Field("userAccount") String userAccount, @Field("articleId") String articleId, @Field("commentId") String commentId
            , @Field("state") String state);

    //文章评论点赞接口
    @FormUrlEncoded
    @POST("/icce5/icity_aoo_art_comment_praise")
    Call<Map> updataCircleArticleCommentPraise(@Field("userId") String userId, @Field("articleId") String articleId, @Field("commentId") String commentId
            , @Field("longitude") String longitude, @Field("latitude") String latitude, @Field("type") String type);


    //加入黑名单取消黑名单
    @FormUrlEncoded
    @POST("/icce5/icity_addorout_black")
    Call<Map> circleUserAddoroutBlacklist(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code, @Field("beUserId") String beUserId, @Field("type") String type);

    //关注取消关注
    @FormUrlEncoded
    @POST("/icce5/icity_addorout_focus")
    Call<Map> circleUserAddoroutFocus(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code, @Field("beUserId") String beUserId, @Field("type") String type);

    //个人中心接口
    @FormUrlEncoded
    @POST("/icce5/icity_get_user_main")
    Call<Map> getUserMain(@Field("userId") String userId, @Field("user_account") String user_account, @Field("area_code") String area_code
            , @Field("beUserId") String beUserId, @Field("type") String type, @Field("endTime") String endTime, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //我的粉丝
    @FormUrlEncoded
    @POST("/icce5/icity_get_user_fans")
    Call<Map> circleGetUserFans(@Field("userId") String userId, @Field("user_account") String user_account
            , @Field("area_code") String area_code, @Field("beUserId") String beUserId, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //我的关注
    @FormUrlEncoded
    @POST("/icce5/icity_get_user_focus")
    Call<Map> circleGetUserFocus(@Field("userId") String userId, @Field("user_account") String user_account
            , @Field("area_code") String area_code, @Field("beUserId") String beUserId, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //根据圈子获取用户
    @FormUrlEncoded
    @POST("/icce5/icity_get_community_user")
    Call<Map> getCommunityUser(@Field("userId") String userId, @Field("user_account") String user_account
            , @Field("area_code") String area_code, @Field("communityId") String communityId, @Field("pageNum") String pageNum, @Field("pageSize") String pageSize);

    //政务搜索智能补全
    @FormUrlEncoded
    @POST("icce5/icity_zw_getkeywords")
    Call<Map> getGovSearchKeyWord(@Field("userId") String userId, @Field("userAccount") String userAccount);

    //获取首页资讯栏目列表
    @FormUrlEncoded
    @POST("icce5/icity_news_channel")
    Call<Map> getIndexNewsChannelList(@Field("userId") String userId, @Field("userAccount") String userAccount, @Field("area_code") String area_code);

    //政务搜索
    @FormUrlEncoded
    @POST("icce5/icity_zw_search_new")
    Call<Map> zwSearch(@Field("userId") String userId, @Field("userAccount") String userAccount, @Field("area_code") String area_code, @Field("key_words") String key_words, @Field("type") String type);


    /**********************钱包模块**************************************/
    /**
     * 钱包初始化
     *
     * @param user_id
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_init")
    Call<Map> walletInit(@Field("userId") String user_id, @Field("area_code") String area_code);


    /**
     * 绑定银行卡信息查询
     *
     * @param user_id
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_bankInfo")
    Call<Map> walletBankInfo(@Field("userId") String user_id);


    /**
     * 账户管理
     *
     * @param user_id
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_manage")
    Call<Map> walletManage(@Field("userId") String user_id);

    /**
     * 开户
     *
     * @param user_id
     * @param cifName
     * @param idNo
     * @param mobilePhone
     * @param tAcNo
     * @param tacBankName
     * @param tacCardType
     * @param pwdResult
     * @param pwdResultConfirm
     * @param messageCode
     * @param messageTaskId
     * @param random
     * @param randJnlNo
     * @param idPNo
     * @param districtCode
     * @param street
     * @param occupation
     * @param occupationRemark
     * @param company
     * @param perInfoAnswer
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_openNew")
    Call<Map> walletOpen(@Field("userId") String user_id, @Field("cifName") String cifName, @Field("idNo") String idNo, @Field("mobilePhone") String mobilePhone, @Field("tAcNo") String tAcNo, @Field("tacBankName") String tacBankName, @Field("tacCardType") String tacCardType, @Field("pwdResult") String pwdResult, @Field("pwdResultConfirm") String pwdResultConfirm, @Field("messageCode") String messageCode, @Field("messageTaskId") String messageTaskId, @Field("random") String random, @Field("randJnlNo") String randJnlNo, @Field("idPNo") String idPNo, @Field("districtCode") String districtCode, @Field("street") String street, @Field("occupation") String occupation, @Field("occupationRemark") String occupationRemark, @Field("company") String company, @Field("perInfoAnswer") String perInfoAnswer);

    /**
     * 用户张数上传接口
     *
     * @param user_id
     * @param idPASide
     * @param idPBSide
     * @param idNo
     * @param cifName
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_upload")
    Call<Map> walletOpenUpload(@Field("userId") String user_id, @Field("idPASide") String idPASide, @Field("idPBSide") String idPBSide, @Field("idNo") String idNo, @Field("cifName") String cifName);


    //重置手机号
    @FormUrlEncoded
    @POST("icce5/icity_wallet_resetPhone")
    Call<Map> resetPhone(@Field("photoHold") String photoHold, @Field("photoBack") String photoBack, @Field("photoFront") String photoFront, @Field("random") String random, @Field("randJnlNo") String randJnlNo, @Field("pwdResult") String pwdResult,
                         @Field("newMessageCode") String newMessageCode, @Field("newMessageTaskId") String newMessageTaskId,  @Field("newMobilePhone") String newMobilePhone,@Field("messageCode") String messageCode,
                         @Field("messageTaskId") String messageTaskId, @Field("type") String type, @Field("userId") String userId);


    /**********************钱包模块**************************************/

    /**
     * 修改支付交易密码
     *
     * @param user_id
     * @param messageTaskId
     * @param messageCode
     * @param oldPwdResult
     * @param oldRandJnlNo
     * @param oldRandom
     * @param newPwdResult
     * @param newRandJnlNo
     * @param newRandom
     * @param newPwdResultConfirm
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_updatePwd")
    Call<Map> updatePwd(@Field("userId") String user_id, @Field("messageTaskId") String messageTaskId, @Field("messageCode") String messageCode, @Field("oldPwdResult") String oldPwdResult, @Field("oldRandJnlNo") String oldRandJnlNo, @Field("oldRandom") String oldRandom, @Field("newPwdResult") String newPwdResult, @Field("newRandJnlNo") String newRandJnlNo, @Field("newRandom") String newRandom, @Field("newPwdResultConfirm") String newPwdResultConfirm);


    /**
     * Its path ends in resetPwd1, and it carries messageTaskId and messageCode with three photos
     * (front, back, hold) but no password fields. The password values go through resetPwd, whose
     * path ends in resetPwd2. Photo fields are plain Strings inside a url-encoded form, so any
     * image data must already be text, such as an encoded string or a reference to something
     * uploaded. Large values inflate the request body, and every character outside the unreserved
     * set is percent-encoded.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_resetPwd1")
    Call<Map> applyResetPwd(@Field("userId") String user_id, @Field("messageTaskId") String messageTaskId, @Field("messageCode") String messageCode, @Field("photoFront") String photoFront, @Field("photoBack") String photoBack, @Field("photoHold") String photoHold);

    /**
     * Path ends in resetPwd2: sends pwdResult and pwdResultConfirm together with randJnlNo and
     * random, plus requestMessageCode in addition to messageTaskId and messageCode. The same trio
     * of pwdResult, randJnlNo and random also appears in walletOpen, updatePwd, the money-out,
     * money-in, unlock and card-change calls. A change to how the client produces those three
     * values therefore touches every one of these methods.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_resetPwd2")
    Call<Map> resetPwd(@Field("userId") String user_id, @Field("messageTaskId") String messageTaskId, @Field("messageCode") String messageCode, @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo, @Field("random") String random, @Field("pwdResultConfirm") String pwdResultConfirm, @Field("requestMessageCode") String requestMessageCode);

    //个人钱包收益查询
    @FormUrlEncoded
    @POST("icce5/icity_wallet_profitInfo")
    Call<Map> walletProfitInfo(@Field("userId") String user_id, @Field("queryNumber") String queryNumber, @Field("beginNumber") String beginNumber, @Field("endDate") String endDate, @Field("beginDate") String beginDate);

    /**
     * 交易记录查询
     *
     * @param user_id
     * @param queryNumber
     * @param beginNumber
     * @param endDate
     * @param beginDate
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_tradeInfo")
    Call<Map> walletTradeDetailsInfo(@Field("userId") String user_id, @Field("queryNumber") String queryNumber, @Field("beginNumber") String beginNumber, @Field("endDate") String endDate, @Field("beginDate") String beginDate);

    /**
     * 支出
     *
     * @param user_id
     * @param pwdResult
     * @param randJnlNo
     * @param random
     * @param amount
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_moneyOutNew")
    Call<Map> newWalletOutMoney(@Field("userId") String user_id, @Field("amount") String amount, @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo,
                                @Field("random") String random, @Field("provinceName") String provinceName, @Field("provinceCode") String provinceCode,
                                @Field("cityName") String cityName, @Field("cityCode") String cityCode, @Field("bankName") String bankName,
                                @Field("bankCode") String bankCode, @Field("payeeClearBankId") String payeeClearBankId, @Field("payeeClearBankName") String payeeClearBankName);

    /**
     * 支出
     *
     * @param user_id
     * @param pwdResult
     * @param randJnlNo
     * @param random
     * @param amount
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_moneyOut")
    Call<Map> walletOutMoney(@Field("userId") String user_id, @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo, @Field("random") String random, @Field("amount") String amount);

    /**
     * 收款
     *
     * @param user_id
     * @param pwdResult
     * @param randJnlNo
     * @param random
     * @param amount
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_moneyIn")
    Call<Map> walletInMoney(@Field("userId") String user_id, @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo, @Field("random") String random, @Field("amount") String amount);

    /**
     * Posts in a single request to updateZeroTacNo, sending tAcNo with its tacBankName and
     * tacCardType, the pwdResult/randJnlNo/random trio and a messageTaskId/messageCode pair. The
     * similarly named UnZero variant below is split across two requests and also sends three
     * photos. checkZeroAc, near the end of the interface, posts only userId to a path of matching
     * name.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_updateZeroTacNo")
    Call<Map> updateBankCardZero(@Field("userId") String user_id, @Field("tAcNo") String tAcNo, @Field("random") String random
            , @Field("randJnlNo") String randJnlNo, @Field("pwdResult") String pwdResult, @Field("messageCode") String messageCode
            , @Field("messageTaskId") String messageTaskId, @Field("tacBankName") String tacBankName, @Field("tacCardType") String tacCardType);

    /**
     * Path ends in updateNoZeroTacNo1. Beyond what updateBankCardZero sends, it adds photoFront,
     * photoBack and photoHold. The parameter order differs from updateBankCardZero: messageTaskId
     * and messageCode come second and third here, and messageTaskId precedes messageCode, the
     * reverse of updateBankCardZero. Every parameter is a String, so the compiler will not catch
     * swapped arguments; a mix-up only shows as a wrong form value on the wire.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_updateNoZeroTacNo1")
    Call<Map> applyUpdateBankCardUnZero(@Field("userId") String user_id, @Field("messageTaskId") String messageTaskId, @Field("messageCode") String messageCode
            , @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo, @Field("random") String random
            , @Field("tAcNo") String tAcNo, @Field("photoFront") String photoFront, @Field("photoBack") String photoBack
            , @Field("photoHold") String photoHold, @Field("tacBankName") String tacBankName, @Field("tacCardType") String tacCardType);

    /**
     * Path ends in updateNoZeroTacNo2. It repeats the password trio and the
     * messageTaskId/messageCode pair and adds requestMessageCode, but sends no card number, bank
     * name or photos of its own. Its field set equals resetPwd's apart from pwdResultConfirm, and
     * the shared fields come in the same order.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_updateNoZeroTacNo2")
    Call<Map> updateBankCardUnZero(@Field("userId") String user_id, @Field("messageTaskId") String messageTaskId, @Field("messageCode") String messageCode
            , @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo, @Field("random") String random
            , @Field("requestMessageCode") String requestMessageCode);

    /**
     * Posts userId, mobilePhone and templateId to icity_wallet_verCode. Many wallet calls here
     * send a messageTaskId with a messageCode. Both are plain caller-supplied Strings, and nothing
     * in this interface ties them to a response key. The caller must carry them from whichever
     * response supplies them into the follow-up request.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_verCode")
    Call<Map> getWalletVerCode(@Field("userId") String user_id, @Field("mobilePhone") String mobilePhone, @Field("templateId") String templateId);

    /**
     * Posts only userId and tAcNo. tAcNo is the same form key that walletOpen, updateBankCardZero
     * and applyUpdateBankCardUnZero use, so a number checked here is sent under an identical name
     * by those calls.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_checkTacNo")
    Call<Map> checkBankCardNo(@Field("userId") String user_id, @Field("tAcNo") String tAcNo);

    /**
     * 钱包解锁
     *
     * @param user_id
     * @param randJnlNo
     * @param random
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_unlock")
    Call<Map> walletUnLock(@Field("userId") String user_id, @Field("messageTaskId") String messageTaskId, @Field("messageCode") String messageCode, @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo, @Field("random") String random);

    /**
     * Takes only userId and posts it to icity_youtu_sign. The method name and the path do not
     * match each other, so search by path when tracing a server endpoint to its caller. As with
     * every call here, the result is a raw Map. Any value the caller needs from it has to be read
     * out by key and cast.
     */
    @FormUrlEncoded
    @POST("icce5/icity_youtu_sign")
    Call<Map> getPayPswRandom(@Field("userId") String user_id);

    /**
     * Sends a single form field, order_id, and no userId field, unlike the wallet calls around it.
     * The string passed in becomes the order_id value unchanged.
     */
    @FormUrlEncoded
    @POST("icce5/icity_re_pay")
    Call<Map> repay(@Field("order_id") String user_id);


    /**
     * Posts userId with channelJnlNo to icity_wallet_transStatus. Call objects are single-use, so
     * polling the status repeatedly needs a fresh call from this method, or clone() of the
     * previous one, for each attempt.
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_transStatus")
    Call<Map> chackTrandStatus(@Field("userId") String user_id, @Field("channelJnlNo") String channelJnlNo);

    @FormUrlEncoded
    @POST("icce5/icity_wallet_checkZeroAc")
    Call<Map> checkZeroAc(@Field("userId") String user_id);


}
