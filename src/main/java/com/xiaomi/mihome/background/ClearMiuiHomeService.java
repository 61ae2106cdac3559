/*
 * Its work is to log once and send one broadcast with a fixed action, limited by setPackage to a
 * single named package so only that app's receivers get it.
 */
package com.xiaomi.mihome.background;

import android.content.Intent;

import com.xiaomi.utils.MiShowLog;

public class ClearMiuiHomeService extends WakefulIntentService {

    private static final String TAG = "ClearMiuiHomeService";

    public ClearMiuiHomeService() {
        super("ClearMiuiHomeService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        MiShowLog.d(TAG, "clear miui home");
        Intent clear_intent = new Intent("com.xiaomi.mihomemanager.clearMiuiHome");
        clear_intent.setPackage("com.miui.home");
        sendBroadcast(clear_intent);
    }

}
