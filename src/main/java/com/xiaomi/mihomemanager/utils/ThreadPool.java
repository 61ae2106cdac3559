/*
 * Runs submitted tasks on one shared fixed pool of five threads, created when the class loads;
 * extra tasks wait in the queue.
 */
package com.xiaomi.mihomemanager.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ThreadPool {
    private static int THREAD_POOL_COUNT = 5;
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(THREAD_POOL_COUNT);

    public static void execute(Runnable r) {
        sExecutor.execute(r);
    }
}
