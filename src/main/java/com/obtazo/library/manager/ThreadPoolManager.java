package com.obtazo.library.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池：cache 用于本地文件/数据库等耗时操作，http 用于网络请求
 */
public final class ThreadPoolManager {

    private static final int HTTP_THREAD_COUNT = 5;

    private static final ExecutorService cacheExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("cache"));

    private static final ExecutorService httpExecutor = Executors.newFixedThreadPool(HTTP_THREAD_COUNT, new NamedThreadFactory("http"));

    private ThreadPoolManager() {
    }

    public static void cacheExecute(Runnable runnable) {
        cacheExecutor.execute(runnable);
    }

    public static void httpExecute(Runnable runnable) {
        httpExecutor.execute(runnable);
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
