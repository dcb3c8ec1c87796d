/*
 * Lazily creates one shared pool of five threads and hands the same instance to every caller.
 */
package com.dramerix.sdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工厂：网络请求等后台任务共用一个线程池
 */
public class ThreadPoolProxyFactory {

    private static ExecutorService normalThreadPoolProxy;

    /**
     * synchronized, so two first calls cannot each create a pool.
     */
    public static synchronized ExecutorService getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            normalThreadPoolProxy = Executors.newFixedThreadPool(5);
        }
        return normalThreadPoolProxy;
    }
}
