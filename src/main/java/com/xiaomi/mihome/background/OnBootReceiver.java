/*
 * Handles every broadcast sent to it: a boot broadcast first records the power-on with
 * AppBehaviorData, any broadcast reapplies the power on/off schedule with whether it was a boot,
 * and the manager service is started only while isFirstSet is false.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.AppBehaviorData;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.PowerOnOffManager;

/**
 * Sent on boot, by the launch code, after a self-update, when a power-on date arrives and by the
 * splash screen while isFirstSet is false. It applies the power on/off schedule and starts the
 * manager service once; the service clears isFirstSet when it stops.
 */
public class OnBootReceiver extends BroadcastReceiver {

    /**
     * Static, so it lives as long as the process; a new process starts it at false, and its next
     * broadcast starts the service again.
     */
    public static boolean isFirstSet = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        FileUtils.writeLogInfo2File("poweron", "【 OnBootReceiver 】 action = " + intent.getAction()
                + ", isFirstSet = " + isFirstSet);
        boolean boot = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        if (boot) {
            AppBehaviorData.getInstance().setPower_on();
        }
        PowerOnOffManager.getInstance().setPowerOnOff(boot);
        if (!isFirstSet) {
            isFirstSet = true;
            context.startService(new Intent(context, MiHomeManagerService.class));
        }
    }
}
