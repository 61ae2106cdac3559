// Stand-in for the vendor sign-in SDK's RuntimePermissionHelper: runs a task when the actor's permission is held, else explains or asks for it.
package com.xiaomi.passport.utils;

import android.content.pm.PackageManager;

public class RuntimePermissionHelper {
    private final Runnable mRunnableIfGranted;
    private final Runnable mRunnableIfDenied;
    private final RuntimePermissionActor mActor;

    private RuntimePermissionHelper(Builder builder) {
        mRunnableIfGranted = builder.mRunnableIfGranted;
        mRunnableIfDenied = builder.mRunnableIfDenied;
        mActor = builder.mActor;
    }

    /**
     * Granted: runs runnableIfGranted now. Otherwise shows the actor's explanation when the system
     * advises one (Cancel runs runnableIfDenied), or asks for the permission; the answer goes to
     * the activity's onRequestPermissionsResult.
     */
    public void checkAndRun() {
        if (mActor.checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
            mRunnableIfGranted.run();
        } else if (mActor.shouldShowRequestPermissionRationale()) {
            mActor.explainPermission(mRunnableIfDenied);
        } else {
            mActor.requestPermission();
        }
    }

    public static class Builder {
        private Runnable mRunnableIfGranted;
        private Runnable mRunnableIfDenied;
        private RuntimePermissionActor mActor;

        public Builder runnableIfGranted(Runnable runnable) {
            mRunnableIfGranted = runnable;
            return this;
        }

        public Builder runnableIfDenied(Runnable runnable) {
            mRunnableIfDenied = runnable;
            return this;
        }

        public Builder actor(RuntimePermissionActor actor) {
            mActor = actor;
            return this;
        }

        public RuntimePermissionHelper build() {
            return new RuntimePermissionHelper(this);
        }
    }
}
