/*
 * Declares the wallet and coupon HTTP endpoints for Retrofit. Each method is a form-encoded POST
 * whose @Field names become the body keys, and it returns an unstarted Call whose reply is decoded
 * into an untyped Map. WalletClient builds the implementation against SERVER_URL and wraps every
 * method. Most paths sit under icce5 with a camelCase userId key; the coupon list uses icce with
 * snake_case keys.
 */
package com.bribetor.basic.icityrequest.wallet;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Public, unlike the smart-bus interface, so code outside this package could build its own
 * implementation. The submitMaintenCustInfo path starts with a slash, which Retrofit resolves from
 * the host root instead of the base URL's path. With the default SERVER_URL, which has no path,
 * both forms give the same address.
 */
public interface WalletService {

    /**
     * 获取省份列表
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_provincesAndBanks")
    Call<Map> getProvinceList(@Field("userId") String userId);

    /**
     * 获取城市列表
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_citys")
    Call<Map> getCityList(@Field("userId") String userId,@Field("provinceCode") String provinceCode);

    /**
     * 获取网点列表
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_depts")
    Call<Map> getBranchBankList(@Field("userId") String userId, @Field("cityCode") String cityCode, @Field("bankCode") String bankCode);

    /**
     * 获取钱包预开通
     * @param messageTaskId
     * @param messageCode
     * @param pwdResult
     * @param randJnlNo
     * @param random
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_preClose")
    Call<Map> getWalletPreClose(@Field("messageTaskId") String messageTaskId, @Field("messageCode") String messageCode,
                                @Field("pwdResult") String pwdResult, @Field("randJnlNo") String randJnlNo,
                                @Field("random") String random, @Field("userId") String userId);

    /**
     * 查询开通状态
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_queryPreClose")
    Call<Map> getWalletQueryPreClose(@Field("userId") String userId);

    /**
     * 钱包开通
     * @param userId
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_close")
    Call<Map> getWalletClose(@Field("userId") String userId);

    /**
     * 我的优惠券和电子票列表
     * * @param user_account
     * @param client_type
     * @param user_id
     * @param time
     *
     * @return
     */
    @FormUrlEncoded
    @POST("icce/icity_receive_coupons_list_by_user")
    Call<Map> getPreferentialAndElectronicList(@Field("user_account") String user_account, @Field("client_type") String client_type,
                                               @Field("user_id") String user_id, @Field("time") String time);

    /**
     * 完善信息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_addrsAndOccs")
    Call<Map> getWalletPerfectInformation(@Field("userId") String userId);

    /**
     * 询问回答问题
     *
     * @return
     */
    @FormUrlEncoded
    @POST("icce5/icity_wallet_proInfoQuestion")
    Call<Map> getProInfoQuestion(@Field("userId") String userId);

    /**
     * 提交完善信息
     *
     * @return
     */
    @FormUrlEncoded
    @POST("/icce5/icity_wallet_maintenCustInfo")
    Call<Map> submitMaintenCustInfo(@Field("userId") String userId,
                                    @Field("districtCode") String districtCode,
                                    @Field("street") String street,
                                    @Field("occupation") String occupation,
                                    @Field("occupationRemark") String occupationRemark,
                                    @Field("company") String company);

}
