/*
 * Reads and changes this app's own write-SMS app op, and wipes the SMS provider. The two app-op
 * methods act only on this app's uid and package. deleteSMS takes the application context from
 * MiHomeApp, so it needs no caller context.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Telephony;
import android.util.Log;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.lang.reflect.Method;

/**
 * The "write SMS" app op of this app and the deletion of all messages. Setting the op goes
 * through the hidden AppOpsManager.setMode and needs the UPDATE_APP_OPS_STATS permission.
 */
public class SmsUtil {
    private static final String TAG = "SmsUtil";
    private static final String OPSTR_WRITE_SMS = "android:write_sms";

    public static boolean isWriteEnabled(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a denied or ignored op as a mode instead of throwing, so any mode
        // but MODE_ALLOWED reads as false.
        return appOps.checkOpNoThrow(OPSTR_WRITE_SMS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    public static void setWriteEnabled(Context context, boolean enabled) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // The hidden strOpToOp turns the string op into the int code that setMode takes. Any
            // reflection or permission failure lands in the catch and is only logged, so a caller
            // learns the outcome by calling isWriteEnabled afterwards.
            int op = (Integer) AppOpsManager.class.getMethod("strOpToOp", String.class).invoke(null, OPSTR_WRITE_SMS);
            Method setMode = AppOpsManager.class.getMethod("setMode", int.class, int.class, String.class, int.class);
            setMode.invoke(appOps, op, Process.myUid(), context.getPackageName(),
                    enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        } catch (Exception e) {
            Log.e(TAG, "setMode: " + e);
        }
    }

    /**
     * Deletes every SMS on the device.
     */
    public static void deleteSMS() {
        try {
            // A null selection matches every row, and the row count the provider returns is only
            // logged.
            int count = MiHomeApp.getContext().getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
            MiShowLog.d(TAG, "deleted sms: " + count);
        } catch (Exception e) {
            MiShowLog.e(TAG, "deleteSMS: " + e);
        }
    }
}
