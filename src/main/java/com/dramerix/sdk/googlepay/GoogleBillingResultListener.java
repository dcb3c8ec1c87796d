/*
 * A generic async result: a value on success, or a response code and a message.
 */
package com.dramerix.sdk.googlepay;

public interface GoogleBillingResultListener<T> {

    void success(T t);

    void error(int responseCode, String msg);
}
