/*
 * Passes every broadcast it receives, without reading the intent, to
 * WakefulIntentService.sendWakefulWork with the imported ClearMiuiHomeService class as the target.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mihomemanager.service.ClearMiuiHomeService;
import com.xiaomi.mihomemanager.service.WakefulIntentService;

public class ClearMiuiHomeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WakefulIntentService.sendWakefulWork(context, ClearMiuiHomeService.class);
    }
}
