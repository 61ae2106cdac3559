/*
 * When the alarm fires, downloads the app update from the link in MiHomeManagerService.sApkInfo,
 * and does nothing if no update info is loaded. A static helper cancels an alarm broadcast aimed
 * at a given receiver class.
 */
package com.xiaomi.mihomemanager.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.AppUpdateManager;

public class OnUpdateAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MiHomeManagerService.sApkInfo != null) {
            AppUpdateManager appUpdater = new AppUpdateManager(context);
            appUpdater.download(MiHomeManagerService.sApkInfo.downloadLink);
        }
    }

    /**
     * 停止轮询查询
     */
    public static void stopPollingService(Context context, Class<?> clazz) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, clazz);
        // Cancel only matches a PendingIntent with the same request code 1 and the same target
        // class used when the alarm was set. Android 12 (S) and later require a mutability flag,
        // hence FLAG_IMMUTABLE there.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, i, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pi);
    }
}
