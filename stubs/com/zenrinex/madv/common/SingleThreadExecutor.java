// Stand-in for the 360° player's single-thread task runner: every task runs in order on one thread, after its delay.
package com.zenrinex.madv.common;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class SingleThreadExecutor {

    public static abstract class Task implements Runnable {
        private final long mDelay;

        public Task(String id, long delay, String serial) {
            mDelay = delay;
        }

        public abstract void execute();

        @Override
        public void run() {
            execute();
        }
    }

    /** Daemon threads, so pending tasks never keep the process alive. */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SingleThreadExecutor");
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final ScheduledExecutorService sThread = Executors.newSingleThreadScheduledExecutor(sThreadFactory);

    private SingleThreadExecutor() {
    }

    public static void execute(Task task) {
        sThread.schedule(task, task.mDelay, TimeUnit.MILLISECONDS);
    }
}
