/*
 * Generic result callback; consumeAsync uses it for one purchase or for a whole list.
 */
package com.dramerix.sdk.onestore;

/**
 * 消耗结果
 */
public interface OneStoreConsumeListener<T> {

    void onSuccess(T purchaseData);

    void onError(String errorMsg);
}
