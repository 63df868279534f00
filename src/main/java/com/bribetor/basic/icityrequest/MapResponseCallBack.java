/*
 * Default callback for map responses: every method is empty except onError, so subclasses override
 * only the events they need.
 */
package com.bribetor.basic.icityrequest;

import com.bribetor.basic.icityrequest.core.ResponseCallBack;

import java.util.Map;

/**
 * 以 Map 返回结果的默认请求回调
 */
public class MapResponseCallBack implements ResponseCallBack<Map> {

    /**
     * 请求响应
     */
    @Override
    public void onResponse(Map responseMap) {

    }

    /**
     * 请求出错
     */
    @Override
    public void onError(Throwable throwable) {
        // Output goes to standard error; a subclass that overrides onError without calling super
        // loses this printing.
        throwable.printStackTrace();
    }


    /**
     * 请求开始
     */
    @Override
    public void onStart() {

    }

    /**
     * 请求失败
     */
    @Override
    public void onFail(String msg) {

    }


    /**
     * 请求成功
     */
    @Override
    public void onSuccess(Map resMap) {

    }
}
