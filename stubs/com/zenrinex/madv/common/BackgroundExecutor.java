// Stand-in for the 360° player's background task runner: tasks run on pool threads, after their delay, one at a time per serial.
package com.zenrinex.madv.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class BackgroundExecutor {

    public static abstract class Task implements Runnable {
        private final long mDelay;
        private final String mSerial;

        public Task(String id, long delay, String serial) {
            mDelay = delay;
            mSerial = serial;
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
            Thread thread = new Thread(r, "BackgroundExecutor");
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final ScheduledExecutorService sPool = Executors.newScheduledThreadPool(2, sThreadFactory);
    private static final Map<String, ScheduledExecutorService> sSerials = new HashMap<String, ScheduledExecutorService>();

    private BackgroundExecutor() {
    }

    public static synchronized void execute(Task task) {
        ScheduledExecutorService executor = sPool;
        if (task.mSerial != null) {
            executor = sSerials.get(task.mSerial);
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor(sThreadFactory);
                sSerials.put(task.mSerial, executor);
            }
        }
        executor.schedule(task, task.mDelay, TimeUnit.MILLISECONDS);
    }
}
