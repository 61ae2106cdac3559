/*
 * Starts one behaviour-data upload each time the alarm fires; the receiver keeps no state, so
 * every firing repeats the same attempt through the AppBehaviorData singleton.
 */
package com.xiaomi.mihomemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mihomemanager.utils.AppBehaviorData;

/**
 * Target of the repeating alarm set by AppBehaviorData.retryUpload: uploads the stored power-on
 * and power-off behaviour until an upload succeeds and cancels the alarm.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppBehaviorData.getInstance().uploadBehaviorData();
    }
}
