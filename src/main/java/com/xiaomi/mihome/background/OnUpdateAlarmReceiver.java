package com.xiaomi.mihome.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.utils.AppUpdater;

public class OnUpdateAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MiHomeManagerService.sApkInfo != null) {
            AppUpdater appUpdater = new AppUpdater(context);
            appUpdater.download(MiHomeManagerService.sApkInfo.download_link);
        }
    }

    /**
     * 停止轮询查询
     */
    public static void stopPollingService(Context context, Class<?> clazz) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, clazz);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pi);
    }
}
