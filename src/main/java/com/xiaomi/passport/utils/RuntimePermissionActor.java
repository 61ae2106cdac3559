/*
 * Holds one runtime-permission request for an Activity and performs its steps: checking whether it
 * is held, requesting it, asking whether a rationale should be shown, and showing an explanation
 * dialog. During checks an optional privileged permission counts as held in place of the normal
 * one. Only the normal permission is ever requested or used for the rationale. Instances come from
 * the Builder and cannot change; the dialog fields are string resource ids.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.xiaomi.passport.ui.SimpleDialogFragment;

public class RuntimePermissionActor {
    private final int explainDialogTitle;
    private final int explainDialogMessage;
    private final int explainDialogOkText;
    private final int explainDialogCancelText;

    public final String permission;
    public final String permissionPrivileged;
    public final int requestCode;
    private final Activity activity;

    private RuntimePermissionActor(Builder builder) {
        permission = builder.requestedPermission;
        permissionPrivileged = builder.requestedPermissionPrivileged;
        requestCode = builder.requestCode;
        activity = builder.activity;
        explainDialogTitle = builder.explainDialogTitle;
        explainDialogMessage = builder.explainDialogMessage;
        explainDialogOkText = builder.explainDialogOkText;
        explainDialogCancelText = builder.explainDialogCancelText;
    }

    void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Checks the privileged permission first and returns GRANTED as soon as it is held; otherwise
     * the normal permission's result decides. The initial -1 equals PERMISSION_DENIED, so with
     * both permissions empty the result is denied.
     */
    int checkSelfPermission() {
        int result = -1;
        if (!TextUtils.isEmpty(permissionPrivileged)) {
            result = checkSelfSinglePermission(permissionPrivileged);
        }
        if (result != PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(permission)) {
            return checkSelfSinglePermission(permission);
        }
        return result;
    }

    int checkSelfSinglePermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }

    /**
     * Uses only the normal permission, like requestPermission.
     */
    boolean shouldShowRequestPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Shows a dialog built from the stored resource ids. OK requests the permission again, so its
     * result arrives again through the activity's permission callback; Cancel runs
     * runnableIfDenied.
     */
    void explainPermission(final Runnable runnableIfDenied) {
        final SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(1).
                setTitle(activity.getString(explainDialogTitle)).
                setMessage(activity.getString(explainDialogMessage)).create();
        dialog.setPositiveButton(explainDialogOkText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestPermission();
                    }
                });

        dialog.setNegativeButton(explainDialogCancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        runnableIfDenied.run();
                    }
                });
        dialog.show(activity.getFragmentManager(), "explainPermission");
        // Make the dialog non-cancelable once it has been shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // show() only queues a fragment transaction, so getDialog() is read from a task
                // posted to the main looper that runs after it. Once the dialog is non-cancelable,
                // back press or a touch outside can't dismiss it, leaving OK or Cancel as the only
                // ways out.
                dialog.getDialog().setCancelable(false);
            }
        });
    }


    /**
     * Unset int fields stay 0, which is never a valid resource id, so callers that reach
     * explainPermission must set all four dialog texts.
     */
    public final static class Builder {
        private String requestedPermission;
        private int requestCode;
        private Activity activity;
        private int explainDialogMessage;
        private int explainDialogOkText;
        private int explainDialogCancelText;
        private int explainDialogTitle;
        private String requestedPermissionPrivileged;

        public Builder requestedPermission(String requestedPermission) {
            this.requestedPermission = requestedPermission;
            return this;
        }

        public Builder requestedPermissionPrivileged(String permission) {
            this.requestedPermissionPrivileged = permission;
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder explainDialogTitle(int resId) {
            this.explainDialogTitle = resId;
            return this;
        }

        public Builder explainDialogMessage(int resId) {
            this.explainDialogMessage = resId;
            return this;
        }

        public Builder explainDialogOkText(int resId) {
            explainDialogOkText = resId;
            return this;
        }

        public Builder explainDialogCancelText(int explainDialogCancelText) {
            this.explainDialogCancelText = explainDialogCancelText;
            return this;
        }

        public RuntimePermissionActor build() {
            return new RuntimePermissionActor(this);
        }
    }
}
