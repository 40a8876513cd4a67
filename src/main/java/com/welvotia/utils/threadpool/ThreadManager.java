/*
 * Lazily created singleton that hands Runnables to one cached thread pool, which reuses idle
 * threads and starts new ones without limit; nothing here shuts the pool down.
 */
package com.welvotia.utils.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阻塞式HTTP请求的工作线程池
 */
public class ThreadManager {
    private static ThreadManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
