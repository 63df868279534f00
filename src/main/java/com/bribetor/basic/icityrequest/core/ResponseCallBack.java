/*
 * Generic callback contract for a request's lifecycle: start, raw response, success, failure
 * message and error.
 */
package com.bribetor.basic.icityrequest.core;

public interface ResponseCallBack<T> {
    void onResponse(T t);
    void onStart();
    void onError(Throwable t);
    void onFail(String code);
    void onSuccess(T t);
}
