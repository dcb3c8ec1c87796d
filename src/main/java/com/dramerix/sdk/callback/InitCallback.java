/*
 * Receives the outcome of initialization: success with no data, or failure with an error message.
 */
package com.dramerix.sdk.callback;

public interface InitCallback {

    /**
     * 初始化成功
     */
    public void onSuccess();


    /**
     * 初始化错误
     */
    public void onError(String error);
}
