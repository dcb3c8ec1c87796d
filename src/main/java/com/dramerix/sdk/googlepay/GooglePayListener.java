/*
 * Reports one purchase's outcome: the Purchase on success, otherwise a message.
 */
package com.dramerix.sdk.googlepay;

import com.android.billingclient.api.Purchase;

public interface GooglePayListener {
    void onSuccess(Purchase purchase);

    void onError(String msg);
}
