/*
 * Runs a subclass's work on the IntentService worker thread while one process-wide partial wake
 * lock keeps the CPU awake. sendWakefulWork acquires the lock before it starts the service, so the
 * device cannot sleep between the request and its handling. onHandleIntent releases the lock after
 * doWakefulWork returns or throws. Each send is meant to be matched by one handled intent.
 */
package com.xiaomi.mihomemanager.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService whose work runs under a partial wake lock, taken in sendWakefulWork and
 * released when doWakefulWork returns.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME = "MiHomeManager:WakefulIntentService";
    /**
     * Static, so every subclass shares this one lock. It is reference counted by default, so two
     * sends before one handling need two releases.
     */
    private static PowerManager.WakeLock sLock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    /**
     * Synchronized so that two threads making the first call at the same time cannot each create a
     * lock.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (sLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
        }
        return sLock;
    }

    public static void sendWakefulWork(Context context, Class<?> clsService) {
        getLock(context).acquire();
        context.startService(new Intent(context, clsService));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            // Releasing a lock that is not held throws, so this check covers a service started
            // without sendWakefulWork.
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
