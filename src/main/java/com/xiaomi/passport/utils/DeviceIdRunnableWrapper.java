/*
 * Runs a piece of work that needs the device identifier, asking for the phone-state permission
 * only when no hashed device id was stored before. The constructor wires a RuntimePermissionActor
 * for READ_PHONE_STATE, with the privileged variant also checked, into a RuntimePermissionHelper.
 * run() either executes the work at once or hands it to the helper. The activity must forward its
 * permission results through onRequestPermissionsResult so the helper sees them.
 */
package com.xiaomi.passport.utils;

import android.Manifest;
import android.app.Activity;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;
import com.xiaomi.passport.R;

public class DeviceIdRunnableWrapper {
    private static final String READ_PRIVILEGED_PHONE_STATE = "android.permission.READ_PRIVILEGED_PHONE_STATE";
    private final Runnable runnable;
    private final RuntimePermissionHelper permissionHelper;

    private DeviceIdRunnableWrapper(Builder builder) {
        runnable = builder.runnable;
        RuntimePermissionActor actor = new RuntimePermissionActor.Builder().
                requestedPermission(Manifest.permission.READ_PHONE_STATE).
                requestedPermissionPrivileged(READ_PRIVILEGED_PHONE_STATE).
                activity(builder.activity).
                requestCode(builder.requestCode).
                explainDialogTitle(R.string.passport_imei_permission_denied_title).
                explainDialogMessage(R.string.passport_imei_permission_denied_message).
                explainDialogOkText(android.R.string.ok).
                explainDialogCancelText(android.R.string.cancel).
                build();
        // The same runnable is given for both the denied and the granted outcome, so the helper
        // receives the work either way. A null runnable becomes an empty one.
        permissionHelper = new RuntimePermissionHelper.Builder().
                runnableIfDenied(nonNullRunnable()).
                runnableIfGranted(nonNullRunnable()).
                actor(actor).
                build();
    }

    /**
     * delegate to {@link RuntimePermissionHelper#onRequestPermissionsResult(int, String[], int[])}
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns the helper's answer unchanged. The actor requests the permission with the
        // request code set on the builder.
        return permissionHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void run() {
        if (hashedDeviceIdUtil().hasHistoricalHashedDeviceId()) {
            // a hashed device id is already available, so no permission check is needed;
            // the given runnable (or an empty one) is run directly
            nonNullRunnable().run();
            return;
        }
        permissionHelper().checkAndRun();
    }

    /**
     * Returns a new no-op Runnable on each call when none was supplied, so callers never need a
     * null check.
     */
    Runnable nonNullRunnable() {
        if (runnable == null) {
            return new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        return runnable;
    }

    /**
     * Builds a new util on the application context at each call. run() reaches it and the helper
     * only through these package-private methods.
     */
    HashedDeviceIdUtil hashedDeviceIdUtil() {
        return new HashedDeviceIdUtil(XMPassportSettings.getApplicationContext());
    }

    RuntimePermissionHelper permissionHelper() {
        return permissionHelper;
    }

    public final static class Builder {
        private Runnable runnable;
        private int requestCode;
        private Activity activity;

        public Builder runnable(Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        /**
         * If never set, the request code stays 0.
         */
        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }


        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public DeviceIdRunnableWrapper build() {
            return new DeviceIdRunnableWrapper(this);
        }
    }
}
