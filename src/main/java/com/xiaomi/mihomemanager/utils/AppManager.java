/*
 * Tracks every activity of the process from creation to destruction through the lifecycle
 * callbacks, once the singleton is registered with the Application. The list is the only shared
 * state: onActivityCreated appends to it and onActivityDestroyed removes from it. The finish
 * methods loop over a snapshot of the list. finish only requests the close, so an entry leaves the
 * list later, when its activity is destroyed.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of live activities (registered in MiHomeApp) so they can be finished together.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager sAppManager = new AppManager();
    /**
     * Kept in creation order. An activity stays here after finish is called, until its
     * onActivityDestroyed runs.
     */
    private final List<Activity> mActivityStack = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return sAppManager;
    }

    /**
     * Finishes every live activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        // Loops over a copy, so the list can change during the loop, for example when a destroy
        // callback removes an entry, without a ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            // Exact class match: instances of subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivityStack.remove(activity);
    }
}
