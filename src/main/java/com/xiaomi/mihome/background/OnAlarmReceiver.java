/*
 * Starts MiHomeManagerService whenever its broadcast arrives, so each alarm runs the service's
 * Wi-Fi check and data request.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mihomemanager.service.MiHomeManagerService;

public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context,MiHomeManagerService.class));
    }

}
