/*
 * Callback with no success payload; it reports only completion or an error message.
 */
package com.dramerix.sdk.onestore;

public interface OneStoreTakenListener {

    void onSuccess();
    void onError(String errorMsg);
}
