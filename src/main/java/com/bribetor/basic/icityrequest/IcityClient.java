/*
 * Wraps a Retrofit service interface so that callers can fire each backend request with plain
 * string arguments and a MapResponseCallBack. The constructor hands a base URL and an
 * EncryptionBasicParamsInterceptor to the base class, which must leave a Retrofit instance in
 * retorfit. The service proxy api is then created from that instance. getInstance builds one
 * shared client for Constants.SERVER_URL under double-checked locking, while getInstanceTemp
 * builds a fresh, uncached client on each call. Every request method builds a call from api with
 * its arguments and passes it, with the callback, to one of the base class's asynchronous helpers.
 */
package com.bribetor.basic.icityrequest;

import com.bribetor.basic.icityrequest.core.BaseClient;
import com.bribetor.basic.icityrequest.encryption.EncryptionBasicParamsInterceptor;
import com.bribetor.basic.icityrequest.utils.Constants;

import okhttp3.Interceptor;

/**
 * http新接口统一请求
 */
public class IcityClient extends BaseClient {
    /**
     * Holds the shared instance created by getInstance. It is volatile so that a thread reading it
     * outside the lock, in the double-checked pattern, sees a fully constructed client rather than
     * a reference published before the constructor finished.
     */
    private static volatile IcityClient client;
    /**
     * Static, and reassigned by every call to initBasicParamsInterceptor, including each
     * getInstanceTemp call, so it holds the interceptor built most recently. The singleton was
     * given whichever object the field held when it was constructed.
     */
    private static EncryptionBasicParamsInterceptor basicParamsInterceptor;
    /**
     * Retrofit proxy for IcityApiService, created once per client in the constructor. Every
     * request method below builds its call from it, so it is non-null for the whole life of the
     * instance.
     */
    private IcityApiService api;

    private IcityClient(String baseUrl,Interceptor interceptor) {
        // The base constructor is expected to build the Retrofit instance for this URL and
        // interceptor and store it in retorfit; everything after this line depends on that.
        super(baseUrl,interceptor);
        // Fails fast with a descriptive NullPointerException if the base class left retorfit null,
        // rather than letting the create call below throw one without a message.
        if(retorfit==null){
            throw new NullPointerException("retorfit is NUll!!! Please invoke super!!!");
        }
        // Retrofit generates an implementation of the interface here. This must come after the
        // null check, because calling create on a null reference would throw.
        api = retorfit.create(IcityApiService.class);
    }

    /**
     * 初始化拦截器
     */
    private static void initBasicParamsInterceptor(){
        // Uses the builder with no options set, so the interceptor gets only the builder's
        // defaults; each call replaces the field with a new object.
        basicParamsInterceptor = new EncryptionBasicParamsInterceptor.Builder().build();
    }

    /**
     * 单例
     */
    public static IcityClient getInstance(){
        // This first check runs without the lock, so once the instance exists the common path
        // needs no synchronization.
        if(client==null){
            synchronized (IcityClient.class){
                // The second check inside the lock stops two threads that both passed the first
                // check from each building a client; only the first to enter constructs it.
                if(client==null){
                    // Must run before the constructor call, because the constructor receives the
                    // field's current value; if getInstanceTemp had never run, the field would
                    // still be null here.
                    initBasicParamsInterceptor();
                    client = new IcityClient(Constants.SERVER_URL,basicParamsInterceptor);
                }
            }
        }
        // Every call after the first returns the same object, so its base URL and interceptor stay
        // fixed for as long as the class stays loaded.
        return client;
    }

    /**
     * 每次新建一个指向固定地址的客户端（非单例）
     */
    public static IcityClient getInstanceTemp(){
        // Replaces the shared static interceptor with a new one, which this temporary client then
        // receives. This does not change the interceptor object the singleton was constructed
        // with.
        initBasicParamsInterceptor();
        // Constants.TEMP_URL is used here instead of Constants.SERVER_URL. Changing the server
        // constant does not move requests made through this client.
        IcityClient clientTemp = new IcityClient(Constants.TEMP_URL,basicParamsInterceptor);
        // The new client is not stored anywhere, so each call builds another Retrofit-backed
        // instance; callers making several requests can keep and reuse the returned object.
        return clientTemp;
    }


    /**===========================================================================================**/
    /** 首页 tab栏 资讯 **/
    /**===========================================================================================**/
    /**
     * 资讯 首页各频道列表
     */
    public void getIndexNewsChannelList(String userId, String userAccount,String areaCode,MapResponseCallBack callBack){
        // Like the request methods that follow, this builds a call from api with the given
        // arguments and hands it to a base class helper together with the callback. This class
        // adds no checks or conversion, so values, including nulls, go through as passed.
        mapCallAsync(api.getIndexNewsChannelList(userId, userAccount,areaCode), callBack);
    }
    /**===========================================================================================**/
    /** 首页 tab栏 社区 **/
    /**===========================================================================================**/
    /**
     * 获取社区分类
     */
    public void getAllCommunityClass(String userId, String pageNum, String PageSize,MapResponseCallBack callBack){
        mapCallAsync(api.getAllCommunityClass(userId, pageNum, PageSize), callBack);
    }
    /**
     * 社区 分类列表
     */
    public void getCommunityByClassId(String userId,String userAccount,String areaCode,String classId,
                                      String pageNum,String pageSize,MapResponseCallBack callBack){
        // Paging values are strings and reach the API as given, so the caller formats them itself,
        // for example pageNum "1" and pageSize "20".
        mapCallAsync(api.getCommunityByClassId(userId, userAccount,areaCode,classId, pageNum, pageSize), callBack);
    }

    /**
     * 推荐圈子列表
     */
    public void getAllRecommendCircle(String userId,String userAccount, String areaCode, String pageNum,
                                      String pageSize,MapResponseCallBack callBack){
        mapCallAsync(api.getAllRecommendCircle(userId, userAccount,areaCode, pageNum, pageSize), callBack);
    }

    /**
     * 社区详情
     */
    public void getCircleInfo(String userId,String userAccount, String areaCode, String communityId,MapResponseCallBack callBack){
        mapCallAsync(api.getCircleInfo(userId, userAccount,areaCode, communityId), callBack);
    }

    /**
     * 加入圈子/离开圈子
     */
    public void joinOrLeaveCircle(String userId,String userAccount, String areaCode, String communityId,String type,MapResponseCallBack callBack){
        // Joining and leaving share one call, and only the type string tells them apart; this
        // method does not check its value.
        mapCallAsync(api.joinOrLeaveCircle(userId, userAccount,areaCode, communityId,type), callBack);
    }

    /**
     * 获取圈子用户列表
     */
    public void getCommunityUser(String userId,String userAccount, String areaCode, String communityId,String pageNum,String pageSize,MapResponseCallBack callBack){
        mapCallAsync(api.getCommunityUser(userId, userAccount,areaCode, communityId,pageNum,pageSize), callBack);
    }

    /**===========================================================================================**/
    /** 首页 tab栏 圈子 **/
    /**===========================================================================================**/
    /**
     * 圈子首页
     */
    public void getCircleIndex(String userId, String userAccount,String areaCode, String endTime,String pageNum, String pageSize,
                               String lng, String lat,String weightType,MapResponseCallBack callBack){
        // Besides paging, this passes the caller's endTime, position (lng, lat) and weightType to
        // the API call in the same order.
        mapCallAsync(api.getCircleIndex(userId, userAccount, areaCode,endTime,pageNum, pageSize, lng, lat, weightType), callBack);
    }

    /**
     * 发布文章
     */
    public void sendReleaseArticle(String userId,String userAccount,String areaCode,String articleType,String textContent,
                                   String imgList,String moveUrl,String communityId,String longitude,
                                   String latitude,String address,String title,MapResponseCallBack callBack){

        // Two publishing calls exist. This one takes userAccount and areaCode near the front,
        // while publishArticle below takes no userAccount, puts areaCode near the end and adds
        // videoDuration; each goes to its own api method.
        mapCallAsync(api.sendReleaseArticle(userId, userAccount, areaCode,articleType, textContent, imgList,
                moveUrl,communityId,longitude,latitude,address,title), callBack);
    }

    /**
     * 获取圈子文章
     */
    public void getCircleContentIndex(String userId,String userAccount,String areaCode,String communityId,
                                      String endTime,String pageNum, String pageSize,MapResponseCallBack callBack){
        mapCallAsync(api.getCircleContentIndex(userId, userAccount, areaCode,communityId,endTime,
                pageNum, pageSize), callBack);
    }


    /**
     * 用户主页文章接口
     */
    public void getUserMain(String userId,String userAccount,String areaCode,
                            String beUserId,String type,String endTime,String pageNum,
                            String pageSize,MapResponseCallBack callBack){
        mapCallAsync(api.getUserMain(userId, userAccount, areaCode, beUserId, type, endTime, pageNum, pageSize), callBack);
    }

    /**
     * 关注接口
     */
    public void circleUserAddoroutFocus(String userId,String userAccount,String areaCode,String
            beUserId,String type,MapResponseCallBack callBack){
        // type is forwarded unchecked, as in circleUserAddoroutBlacklist below; this class places
        // no limits on its values.
        mapCallAsync(api.circleUserAddoroutFocus(userId, userAccount, areaCode, beUserId, type), callBack);
    }

    /**
     * 加入拉黑
     */
    public void circleUserAddoroutBlacklist(String userId,String userAccount,String areaCode,String
            beUserId,String type,MapResponseCallBack callBack){
        mapCallAsync(api.circleUserAddoroutBlacklist(userId, userAccount, areaCode, beUserId, type), callBack);
    }
    /**
     * 获取用户关注列表
     */
    public void circleGetUserFocus(String userId,String userAccount,String areaCode,String beUserId,String pageNum,
                                   String pageSize,MapResponseCallBack callBack){
        mapCallAsync(api.circleGetUserFocus(userId, userAccount, areaCode, beUserId, pageNum, pageSize), callBack);
    }

    /**
     * 获取用户粉丝列表
     */
    public void circleGetUserFans(String userId,String userAccount,String areaCode,
                                  String beUserId,String pageNum,String pageSize,MapResponseCallBack callBack){
        mapCallAsync(api.circleGetUserFans(userId, userAccount, areaCode, beUserId, pageNum, pageSize), callBack);
    }

    /**
     * 点赞
     */
    public void aooArticlePraise(String userId,String articleId,String longitude,String latitude,
                                 String type,MapResponseCallBack callBack){
        mapCallAsync(api.aooArticlePraise(userId, articleId, longitude, latitude, type), callBack);
    }

    /**
     * 搜索圈子
     */
    public void searchCommunity(String userId,String keyWords,MapResponseCallBack callBack){
        mapCallAsync(api.searchCommunity(userId, keyWords), callBack);
    }
    /**
     * 查看文章评论接口
     */
    public void getCircleArticleComment(String userId,String userAccount,
                                        String articleId,String endTime,String pageSize,MapResponseCallBack callBack){
        // Takes endTime and pageSize but no page number, unlike the other list calls here; all of
        // these go to the api method in declared order.
        mapCallAsync(api.getCircleArticleComment(userId, userAccount, articleId, endTime, pageSize), callBack);
    }

    /**
     * 发布文章
     */
    public void publishArticle(String userId,String articleType, String textContent,
                               String imageList, String moveUrl,String communityId,
                               String longitude,String latitude,String address,String title,
                               String areaCode,String videoDuration,MapResponseCallBack callBack){
        // The argument order here differs from sendReleaseArticle's, so moving a call from one
        // method to the other means rechecking each argument; the compiler cannot catch a swap
        // between String parameters.
        mapCallAsync(api.publishArticle(userId, articleType, textContent, imageList,
                moveUrl, communityId, longitude, latitude, address,
                title, areaCode, videoDuration), callBack);
    }

    /**
     * 视频上传授权信息
     */
    public void getAliVideoUploadAuth(String fileName,String title,long size,MapResponseCallBack callBack){
        // size is a primitive long, so unlike the String parameters it can never be null and
        // always reaches the API call as a number.
        mapCallAsync(api.getAliVideoUploadAuth(fileName, title, size), callBack);
    }

    /**
     * 阿里云视频播放的 授权信息
     */
    public void getAliVideoPlayAuth(String vid,MapResponseCallBack callBack){
        mapCallAsync(api.getAliVideoPlayAuth(vid), callBack);
    }
    /**
     * 已发布的圈子
     */
    public void getPublishCirclrList(String userId,String communityId,MapResponseCallBack callBack){
        mapCallAsync(api.getPublishCirclrList(userId, communityId), callBack);
    }

    /**
     * 发布圈子文章评论
     */
    public void releaseCircleArticleComment(String userId ,String userAccount,
                                            String content,String reCommentId,String lng,String lat,
                                            String communityId,String articleId,
                                            String reUserId,String reUserNick,String commentType,MapResponseCallBack callBack){

        // Eleven String arguments go through in declared order; a transposed pair such as reUserId
        // and reUserNick would still compile without any warning.
        mapCallAsync(api.releaseCircleArticleComment(userId, userAccount, content, reCommentId,
                lng, lat, communityId, articleId, reUserId, reUserNick,commentType), callBack);

    }
    /**
     * 修改文章评论状态
     */
    public void updataCircleArticleCommentStatus(String userId ,String userAccount, String articleId,
                                                 String commentId,String state,MapResponseCallBack callBack){
        mapCallAsync(api.updataCircleArticleCommentStatus(userId, userAccount, articleId, commentId, state), callBack);
    }

    /**
     * 评论点赞接口
     */
    public void updataCircleArticleCommentPraise(String userId,String articleId,String commentId,
                                                 String longitude,String latitude,String type,MapResponseCallBack callBack){
        mapCallAsync(api.updataCircleArticleCommentPraise(userId, articleId, commentId, longitude, latitude, type), callBack);
    }


    /**
     *  修改文章状态
     */
    public void updataCircleArticleStatus(String userId ,String userAccount, String articleId,
                                                 String reviewState,String articleState,String reviewType,MapResponseCallBack callBack){
        mapCallAsync(api.updataCircleArticleStatus(userId, userAccount, articleId, reviewState, articleState,reviewType), callBack);
    }

    /**
     * 创建社区
     */
    public void createCommunity(String userId,String name ,String logoImg,String desc,
                                String classId,String type,String communityKey,MapResponseCallBack callBack){
        mapCallAsync(api.createCommunity(userId, name, logoImg, desc, classId,type,communityKey), callBack);
    }

    /**
     * 创建社区 获取分类列表
     */
    public void getCreateCommunityClass(String userId,MapResponseCallBack callBack){
        mapCallAsync(api.getCreateCommunityClass(userId), callBack);
    }

    /**
     * 我的页面 配置文件
     */
    public void getMineConfig(String userId,String client_version,String client_type,String user_account,MapResponseCallBack callBack){
        // The snake_case parameters client_version, client_type and user_account are forwarded in
        // declared order, with user_account last.
        mapCallAsync(api.getMineConfig(userId, client_version, client_type,user_account), callBack);
    }

    /**
     * 我的 获取 自己创建的圈子
     */
    public void getMineCreateCommunity(String userId,MapResponseCallBack callBack){
        mapCallAsync(api.getMineCreateCommunity(userId), callBack);
    }
    /**
     * 用户阅读上报 接口
     */
    public void circleView(String userId, String articleId,String lng,String lat,MapResponseCallBack callBack){
        mapCallAsync(api.circleView(userId, articleId, lng, lat), callBack);
    }




    /**===========================================================================================**/
    /** 政务搜索 **/
    /**===========================================================================================**/
    /**
     * 政务关键字接口
     */
    public void getGovSearchKeyWord(String userId,String userAccount, MapResponseCallBack callBack){
        mapCallAsync(api.getGovSearchKeyWord(userId,userAccount), callBack);
    }

    /**
     * 政务档案搜索接口
     */
    public void zwSearch(String userId,String userAccount, String areaCode,String keyWord,String type, MapResponseCallBack callBack){
        mapCallAsync(api.zwSearch(userId,userAccount,areaCode,keyWord,type), callBack);
    }



    /***银行卡校验接口******/
    public void checkBankCardNo(String uerId,String bankCardNum,MapResponseCallBack callBack){
        mapCallAsync(api.checkBankCardNo(uerId,bankCardNum), callBack);
    }

    /***钱包获取短信验证码接口******/
    public void getWalletVerCode(String userId,String mobile,String templateId,MapResponseCallBack callBack){
        mapCallAsync(api.getWalletVerCode(userId,mobile,templateId), callBack);
    }

    /***钱包开通  *******/
    public void walletOpen(String userId, String cifName,String idNo,String mobilePhone,
                           String tAcNo,String tacBankName,String tacCardType,String pwdResult,
                           String pwdResultConfirm,String messageCode,String messageTaskId,
                           String random,String randJnlNo,String idPno,String districtCode,
                           String street,String occupation,String occupationRemark,String company,
                           String perInfoAnswer,MapResponseCallBack callBack){
        // Twenty String values go positionally to api.walletOpen. Because all share one type,
        // reordering either method's parameters still compiles, and the values then land in
        // different fields.
        mapCallAsync(api.walletOpen(userId, cifName, idNo, mobilePhone, tAcNo, tacBankName, tacCardType, pwdResult, pwdResultConfirm,
                messageCode, messageTaskId, random, randJnlNo, idPno, districtCode, street, occupation, occupationRemark, company, perInfoAnswer), callBack);
    }

    /***钱包初始化*****/
    public void walletInit(String userId,String areaCode,MapResponseCallBack callBack){
        mapCallAsync(api.walletInit(userId,areaCode), callBack);
    }

    /***获取支付密码随机数******/
    public void getPayPswRandom(String userId,MapResponseCallBack callBack){
        mapCallAsync(api.getPayPswRandom(userId), callBack);
    }

    /***钱包换绑手机号*******/
    public void resetPhone(String photoHold, String photoBack,String photoFront,String random,String randJniNo,
                           String pwdResult,String newMessageCode,String newMessageTaskId,String newMobile,
                           String messageCode,String messageTaskId,String type,String userId,MapResponseCallBack callBack){
        // userId comes last here, where most wallet calls take it first, and that order carries
        // through unchanged to api.resetPhone.
        mapCallAsync(api.resetPhone(photoHold, photoBack, photoFront, random, randJniNo, pwdResult, newMessageCode,
                newMessageTaskId, newMobile, messageCode, messageTaskId, type,userId), callBack);
    }

    /***钱包管理  *****/
    public void walletManager(String userId,MapResponseCallBack callBack){
        // walletManager forwards to api.walletManage. Several wallet methods have api counterparts
        // with other names: walletCheckZeroAc maps to checkZeroAc, and the Psw methods map to Pwd
        // ones.
        mapCallAsync(api.walletManage(userId), callBack);
    }

    /***判断用户是否为0账户 *******/
    public void walletCheckZeroAc(String userId,MapResponseCallBack callBack){
        mapCallAsync(api.checkZeroAc(userId), callBack);
    }


    /***0账户用户更换银行卡******/
    public void updateBankCardZero(String userId,String tAcNo,String random,String randJniNo,
                                   String pwdResult,String messageCode,String messageTaskId,String tacBankName,
                                   String tacCardType,MapResponseCallBack callBack){

        // Takes random, randJniNo, pwdResult, messageCode and messageTaskId, the exact reverse of
        // their order in applyUpdateBankCardUnZero below, so the two cannot share an argument
        // list.
        mapCallAsync(api.updateBankCardZero(userId,tAcNo,random,randJniNo,
                pwdResult,messageCode,messageTaskId,tacBankName,tacCardType), callBack);


    }
    /***非0账户用户更换银行卡申请 ******/
    public void applyUpdateBankCardUnZero(String userId, String messageTaskId,String messageCode,String pwdResult,
                                          String randJnlNo,String random,String tAcNo,String photoFront,String photoBack,String photoHold,String tacBankName,String tacCardType,MapResponseCallBack callBack){
        // Twelve arguments, including three photo strings and the card fields, go through in
        // declared order.
        mapCallAsync(api.applyUpdateBankCardUnZero(userId, messageTaskId, messageCode, pwdResult, randJnlNo, random, tAcNo, photoFront, photoBack, photoHold,tacBankName,tacCardType), callBack);
    }


    /***非0账户用户更换银行卡 确认******/
    public void updateBankCardUnZero(String userId,String messageTaskId,String messageCode,String pwdResult,
                                     String randJnlNo,String random,String requestMessageCode,MapResponseCallBack callBack){
        // Unlike applyUpdateBankCardUnZero, this call carries no card or photo data but adds
        // requestMessageCode; resetPsw below follows the same pattern after applyResetPsw.
        mapCallAsync(api.updateBankCardUnZero(userId,messageTaskId,messageCode,pwdResult,
                randJnlNo,random,requestMessageCode), callBack);

    }
    /***修改支付密码 ******/
    public void updatePsw(String userId,String messageTaskId,String messageCode,String oldPwdResult,
                          String oldRandJnlNo,String oldRandom,
                          String newPwdResult,String newRandJnlNo,String newRandom,
                          String newPwdResultConfirm,MapResponseCallBack callBack){

        // The old password comes as one pwdResult, randJnlNo and random triple and the new one as
        // another, plus newPwdResultConfirm; all go to api.updatePwd in declared order.
        mapCallAsync(api.updatePwd(userId,messageTaskId,messageCode,oldPwdResult,oldRandJnlNo,oldRandom,newPwdResult,
                newRandJnlNo,newRandom,newPwdResultConfirm), callBack);

    }
    /***申请重置支付密码 *********/
    public void applyResetPsw(String userId,String messageTaskId,String messageCode,String photoFront,String photoBack,String photoHold,MapResponseCallBack callBack){
        mapCallAsync(api.applyResetPwd(userId,messageTaskId,messageCode,photoFront,photoBack,photoHold), callBack);
    }

    /***重置支付密码*******/
    public void resetPsw(String userId,String messageTaskId,String messageCode,String newPwdResult,
                         String newRandJnlNo,String newRandom,String newPwdResultConfirm,
                         String requestMessageCode,MapResponseCallBack callBack){
        mapCallAsync(api.resetPwd(userId,messageTaskId,messageCode,newPwdResult,newRandJnlNo,newRandom,newPwdResultConfirm,
                requestMessageCode), callBack);
    }

    /*******充值******/
    public void walletInMoney(String userId,String randJnlNo,String random,String pwdResult,
                              String amount,MapResponseCallBack callBack){
        // The order changes here: the caller passes randJnlNo, random, pwdResult, but
        // api.walletInMoney receives pwdResult first. For example,
        // walletInMoney("u","j","r","p","10",cb) calls api.walletInMoney("u","p","j","r","10").
        mapCallAsync(api.walletInMoney(userId, pwdResult, randJnlNo, random,
                amount), callBack);
    }

    /*******提现******/
    public void walletOutMoney(String userId,String randJnlNo,String random,String pwdResult,
                               String amount,MapResponseCallBack callBack){
        // Same reordering as walletInMoney: pwdResult moves from fourth to second place on its way
        // to api.walletOutMoney, while amount stays last.
        mapCallAsync(api.walletOutMoney(userId, pwdResult, randJnlNo, random,
                amount), callBack);
    }
    /*******个人客户快速提现（T1）业务******/
    public void newWalletOutMoney(String userId,
                                  String amount,
                                  String pwdResult,
                                  String randJnlNo,
                                  String random,
                                  String provinceName,
                                  String provinceCode,
                                  String cityName,
                                  String cityCode,
                                  String bankName,
                                  String bankCode,
                                  String payeeClearBankId,
                                  String payeeClearBankName,
                                  MapResponseCallBack callBack){
        // Unlike the two calls above, this keeps the caller's order: amount, then pwdResult,
        // randJnlNo and random, then the province, city and bank fields.
        mapCallAsync(api.newWalletOutMoney(userId,
                amount,
                pwdResult,
                randJnlNo,
                random,
                provinceName,
                provinceCode,
                cityName,
                cityCode,
                bankName,
                bankCode,
                payeeClearBankId,
                payeeClearBankName), callBack);
    }

    /*******获取用户银行卡信息******/
    public void walletBankInfo(String userId,MapResponseCallBack callBack){
        mapCallAsync(api.walletBankInfo(userId), callBack);
    }

    /*******交易明细(充值 提现 账户支出收入)******/
    public void walletTradeDetailsInfo(String userId,String queryNumber,String beginNumber,String endDate,String beginDate,MapResponseCallBack callBack){
        // endDate is passed before beginDate, both here and in the api call, so callers must not
        // assume start-then-end order; walletProfitDetailsInfo below uses the same order.
        mapCallAsync(api.walletTradeDetailsInfo(userId,queryNumber,beginNumber,endDate,beginDate), callBack);
    }

    /*******查询交易状态******/
    public void chackTrandStatus(String userId,String channelJnlNo,MapResponseCallBack callBack){
        mapCallAsync(api.chackTrandStatus(userId,channelJnlNo), callBack);
    }

    /*******钱包解锁******/
    public void walletUnLock(String userId,String messageTaskId,String messageCode,
                             String pwdResult,String randJnlNo,String random,
                             MapResponseCallBack callBack){
        mapCallAsync(api.walletUnLock(userId,messageTaskId,messageCode,pwdResult,randJnlNo,random), callBack);

    }

    /*******订单支付******/
    public void repay(String orderId,MapResponseCallBack callBack){
        // Only the order id is sent; unlike the wallet calls, this method passes no userId.
        mapCallAsync(api.repay(orderId), callBack);

    }

    /*******身份证上传******/
    public void walletOpenUpload(String userId,String idPASide,String idPBSide,String idNo,
                                 String cifName,MapResponseCallBack callBack){
        mapCallAsync(api.walletOpenUpload(userId,idPASide,idPBSide,idNo,cifName), callBack);

    }

    /*******收益详情******/
    public void walletProfitDetailsInfo(String userId,String queryNumber,String beginNumber,String endDate,String beginDate,MapResponseCallBack callBack){
        // Forwards to api.walletProfitInfo, whose name is shorter than this method's, with endDate
        // before beginDate.
        mapCallAsync(api.walletProfitInfo(userId,queryNumber,beginNumber,endDate,beginDate), callBack);
    }

    /**
     * 获取广告信息
     */
    public void getAdAppInfo(String app_key, String client_type,String client_ver,MapResponseCallBack callBack){
        // Takes no userId; app_key, client_type and client_ver go through as given.
        mapCallAsync(api.getAdAppInfo(app_key,client_type,client_ver), callBack);
    }


    /**===========================================================================================**/
    /** 新闻分享/转发次数统计 **/
    /**===========================================================================================**/

    /**
     * 新闻分享/转发次数统计
     */
    public void getNewsShareCount(String newsId,String userId,String shareType,MapResponseCallBack callBack){
        mapCallAsync(api.getNewsShareCount(newsId,userId,shareType), callBack);
    }


    /**===========================================================================================**/
    /** token鉴权 **/
    /**===========================================================================================**/

    /**
     * token获取
     */
    public void getToken(String grant_type,MapResponseCallBack callBack){
        // Uses mapCallAsyncToken rather than mapCallAsync, so a change made to mapCallAsync in the
        // base class does not reach this request.
        mapCallAsyncToken(api.getToken(grant_type), callBack);
    }


    /**===========================================================================================**/
    /** 实时路况 **/
    /**===========================================================================================**/

    /**
     * 实时路况
     */
    public void getTrafficData(String authorization,String cityCode,MapResponseCallBack callBack){
        // Routed through mapCallAsyncTemp instead of mapCallAsync; the caller supplies the
        // authorization value as an argument, and it is forwarded unchanged.
        mapCallAsyncTemp(api.getTrafficData(authorization,cityCode), callBack);
    }

}
