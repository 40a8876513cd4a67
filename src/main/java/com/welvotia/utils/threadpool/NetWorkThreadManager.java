/*
 * Lazily created singleton around one cached thread pool: a submitted task runs at once on an idle
 * or a new thread, with no thread limit. getInstance is synchronized so concurrent first calls
 * share one pool.
 */
package com.welvotia.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求工作线程池
 */
public class NetWorkThreadManager {
    private static NetWorkThreadManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private NetWorkThreadManager() {
    }

    public static synchronized NetWorkThreadManager getInstance() {
        if (instance == null) {
            instance = new NetWorkThreadManager();
        }
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
