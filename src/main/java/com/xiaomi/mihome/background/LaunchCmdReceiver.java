/*
 * Reacts only to the telephony secret-code broadcast whose data URI host is one fixed code string,
 * and then sends an explicit broadcast to OnBootReceiver. Any other action or host is ignored.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class LaunchCmdReceiver extends BroadcastReceiver {

    private static final String TAG = "com.xiaomi.mihome.background.LaunchCmdReceiver";

    private static final String SECRET_CODE = "android.provider.Telephony.SECRET_CODE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(SECRET_CODE, intent.getAction()) &&
                TextUtils.equals("9343", intent.getData().getHost())) {
            context.sendBroadcast(new Intent(context, OnBootReceiver.class));
        }
    }

}
