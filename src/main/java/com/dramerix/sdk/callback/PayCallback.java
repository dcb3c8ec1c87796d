/*
 * Receives a payment's outcome: success with no data, or failure with an error message.
 */
package com.dramerix.sdk.callback;

public interface PayCallback{

    public void onSuccess();


    public void onError(String error);
}
