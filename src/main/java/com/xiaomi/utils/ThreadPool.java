/*
 * Runs submitted tasks on one shared fixed pool of five threads, where extra tasks wait in its
 * queue.
 */
package com.xiaomi.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static int THREAD_POOL_COUNT = 5;
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(THREAD_POOL_COUNT);

    public static void execute(Runnable r) {
        sExecutor.execute(r);
    }
}
