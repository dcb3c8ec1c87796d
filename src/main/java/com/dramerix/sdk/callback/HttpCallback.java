/*
 * Callback for one HTTP request: the start and end hooks do nothing by default, while subclasses
 * must handle the success result and the error text.
 */
package com.dramerix.sdk.callback;

public abstract class HttpCallback {

    /**
     *  开始一个HTTP请求
     */
    public void onHttpStart(){

    }


    /**
     * 一个HTTP请求结束
     */
    public void onHttpEnd(){

    }

    /**
     * 返回结果正确
     */
    public abstract void onHttpSuccess(String result);

    /**
     * 接口请求错误
     */
    public abstract void onHttpError(String err);

}
