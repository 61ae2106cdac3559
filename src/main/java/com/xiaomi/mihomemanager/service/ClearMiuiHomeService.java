/*
 * Handles each delivered intent by logging and broadcasting a clear-home action to the MIUI
 * launcher package, ignoring the incoming intent's contents.
 */
package com.xiaomi.mihomemanager.service;

import android.content.Intent;

import com.xiaomi.mihomemanager.utils.MiShowLog;

public class ClearMiuiHomeService extends WakefulIntentService {
    private static final String TAG = "ClearMiuiHomeService";

    public ClearMiuiHomeService() {
        super("ClearMiuiHomeService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        MiShowLog.d(TAG, "clear miui main");
        // The action string must match the launcher receiver's filter exactly, or the broadcast is
        // dropped.
        Intent i = new Intent("com.xiaomi.mihomemanager.clearMiuiHome");
        // 只发给 MIUI 桌面
        i.setPackage("com.miui.home");
        sendBroadcast(i);
    }
}
