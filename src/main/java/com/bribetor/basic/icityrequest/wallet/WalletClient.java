/*
 * Gives access to the wallet and coupon endpoints through one lazily created shared client bound
 * to SERVER_URL. getInstance builds an encryption parameter interceptor and the client under a
 * class lock. The constructor then asks Retrofit for a WalletService implementation. Each public
 * method hands the matching Call, with the caller's callback, to mapCallAsync, so any reply
 * reaches callers only through that callback.
 */
package com.bribetor.basic.icityrequest.wallet;

import com.bribetor.basic.icityrequest.MapResponseCallBack;
import com.bribetor.basic.icityrequest.core.BaseClient;
import com.bribetor.basic.icityrequest.encryption.EncryptionBasicParamsInterceptor;
import com.bribetor.basic.icityrequest.utils.Constants;

import okhttp3.Interceptor;

public class WalletClient extends BaseClient {
    /**
     * Volatile for double-checked locking; it stays null if construction throws, so a later
     * getInstance call retries.
     */
    private  static volatile WalletClient client;
    private  WalletService api;
    /**
     * This class's own field, assigned in getInstance just before construction and passed to the
     * constructor.
     */
    private  static EncryptionBasicParamsInterceptor basicParamsInterceptor;

    private WalletClient(String url, Interceptor interceptor) {
        super(url,interceptor);
        // retorfit comes from BaseClient's constructor; if it is null, the exception aborts
        // construction and leaves client unset.
        if(retorfit != null){
            api = retorfit.create(WalletService.class);
        }else{
            throw new NullPointerException("retorfit is NUll!!! Please invoke super!!!");
        }
    }

    private static void initBasicParamsInterceptor(){
        basicParamsInterceptor = new EncryptionBasicParamsInterceptor.Builder().build();
    }

    public static WalletClient getInstance(){
        // The first check avoids locking once the client is built; the second, inside the lock,
        // keeps two racing threads from each creating a client.
        if(client == null){
            synchronized (WalletClient.class) {
                if(client == null){
                    // Built first because the constructor takes it as its argument.
                    initBasicParamsInterceptor();
                    client = new WalletClient(Constants.SERVER_URL,basicParamsInterceptor);
                    return client;
                }
            }
        }
        return client;
    }

    /**
     * 获取省列表
     * @param userId
     * @param callBack
     */
    public void getProvinceList(String userId, final MapResponseCallBack callBack) {
        mapCallAsync(api.getProvinceList(userId), callBack);
    }

    /**
     * 获取城市列表
     * @param userId
     * @param provinceCode
     * @param callBack
     */
    public void getCityList(String userId, String provinceCode, final MapResponseCallBack callBack) {
        mapCallAsync(api.getCityList(userId,provinceCode), callBack);
    }

    /**
     * 获取银行网点列表
     * @param userId
     * @param cityCode
     * @param bankCode
     * @param callBack
     */
    public void getBranchBankList(String userId, String cityCode, String bankCode, final MapResponseCallBack callBack) {
        mapCallAsync(api.getBranchBankList(userId,cityCode,bankCode), callBack);
    }

    /**
     * 获取钱包预开通
     *
     * @param messageTaskId
     * @param messageCode
     * @param pwdResult
     * @param randJnlNo
     * @param random
     * @param userId
     * @param callBack
     */
    public void getWalletPreClose(String messageTaskId, String messageCode, String pwdResult, String randJnlNo,
                                  String random, String userId, final MapResponseCallBack callBack) {
        // All six values go out unchanged as same-named form fields on the icity_wallet_preClose
        // path.
        mapCallAsync(api.getWalletPreClose(messageTaskId,messageCode,pwdResult,randJnlNo,random,userId), callBack);
    }

    /**
     * 查询开通状态
     *
     * @param userId
     * @param callBack
     */
    public void getWalletQueryPreClose(String userId, final MapResponseCallBack callBack) {
        mapCallAsync(api.getWalletQueryPreClose(userId), callBack);
    }

    /**
     * 钱包开通
     * @param userId
     * @param callBack
     */
    public void getWalletClose(String userId, final MapResponseCallBack callBack) {
        mapCallAsync(api.getWalletClose(userId), callBack);
    }

    public void getPreferentialAndElectronicList(String user_account,String client_type,String user_id,String time, final MapResponseCallBack callBack) {
        // Unlike the other wallet calls, this one posts under the icce path rather than icce5. It
        // also uses the snake_case keys user_account, client_type, user_id and time.
        mapCallAsync(api.getPreferentialAndElectronicList(user_account,client_type,user_id,time), callBack);
    }

    public void getWalletPerfectInformation(String userId, final MapResponseCallBack callBack) {
        mapCallAsync(api.getWalletPerfectInformation(userId), callBack);
    }

    public void getProInfoQuestion(String userId, final MapResponseCallBack callBack) {
        mapCallAsync(api.getProInfoQuestion(userId), callBack);
    }

    public void submitMaintenCustInfo(String userId,
                                      String districtCode,
                                      String street,
                                      String occupation,
                                      String occupationRemark,
                                      String company, final MapResponseCallBack callBack) {
        // Passes the six profile values in the order the service declares them; Retrofit drops a
        // null value from the form rather than sending it empty.
        mapCallAsync(api.submitMaintenCustInfo(userId,districtCode,street,occupation,occupationRemark,company), callBack);
    }

}
