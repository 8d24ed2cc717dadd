/*
 * Shared thread pool for background work, reached through a double-checked singleton and built on
 * first use. Tasks go to up to 4 core threads, then wait in an 8-slot bounded queue, and only then
 * spill onto extra threads, up to 10 in all. Because core timeout is allowed, any thread, core
 * ones included, ends after 1 second idle.
 */
package com.jaltano.bnsmallsdk.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 广告平台的线程池管理类
 */
public class BnAdThreadPoolExecutor {

    public static final int CORE_SIZE = 4;//核心线程数量
    public static final int MAX_SIZE = 10;//最大线程数量

    private ThreadPoolExecutor pool;
    private ArrayBlockingQueue<Runnable> arrayQueue;
    private BnAdThreadFactory threadFactory;
    private static volatile BnAdThreadPoolExecutor bnAdThreadPoolExecutor;

    public static BnAdThreadPoolExecutor getInstance() {
        if (bnAdThreadPoolExecutor == null) {
            synchronized (BnAdThreadPoolExecutor.class) {
                if (bnAdThreadPoolExecutor == null) {
                    bnAdThreadPoolExecutor = new BnAdThreadPoolExecutor();
                }
            }
        }
        return bnAdThreadPoolExecutor;
    }

    /**
     * 用于初始化广告平台的线程池的方法
     */
    public void init() {
        arrayQueue = new ArrayBlockingQueue<>(8);
        threadFactory = new BnAdThreadFactory();

        // With 10 threads busy and 8 tasks queued, a further execute is rejected by the default
        // AbortPolicy with RejectedExecutionException.
        pool = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE, 1, TimeUnit.SECONDS, arrayQueue, threadFactory);
        pool.allowCoreThreadTimeOut(true);
    }

    /**
     * 在线程池执行线程的方法
     *
     * @param runnable 执行线程的actin
     */
    public synchronized void execute(Runnable runnable) {
        if (pool == null) {
            // Lazy init runs under the lock, so concurrent first calls build only one pool.
            init();
        }
        // After shutDown the pool object is kept rather than rebuilt, so later calls are rejected.
        pool.execute(runnable);
    }

    /**
     * 用于关闭线程池的方法
     */
    public synchronized void shutDown() {
        if (pool != null) {
            pool.shutdown();
        }
    }

    /**
     * 广告平台线程工厂类
     */
    public static class BnAdThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            // The name becomes "bnad_" plus the default thread name, e.g. bnad_Thread-5.
            Thread thread = new Thread(r);
            String name = thread.getName();
            name = "bnad_" + name;
            thread.setName(name);
            return thread;
        }
    }
}
