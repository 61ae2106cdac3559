/*
 * Robolectric tests that drive the app's command and system receivers as the device would. Each
 * test starts the app for a model and region through BackgroundRunner, usually starts the manager
 * service and waits for its sync to fill MiHomeManagerService's static fields. It then sends a
 * code, broadcast or alarm and checks the activities, services, broadcasts, wake locks and
 * preferences that follow. That static state outlives a test, which is why tearDown stops the
 * service and resets the region.
 */
package com.xiaomi.mihome.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import androidx.appcompat.app.AlertDialog;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.service.ClearMiuiHomeService;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.SettingsActivity;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.WifiUtils;
import com.xiaomi.smarthome.device.api.DeviceStat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;

/**
 * A lazy application is created only when first requested, so the device can be set up before the
 * app object exists.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommandReceiversTest {

    /**
     * Runs after every test, passed or failed, so no running service or region carries into the
     * next one.
     */
    @After
    public void tearDown() {
        BackgroundRunner.stopService();
        // the settings dialog sets the region for the process
        Device.setRegion("");
    }

    @Test
    public void settingsCodeOpensSettingsWhoseModelChangeSyncsThatModelsContent() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();
        // Up to 15 seconds of main-looper idling and background work; the test needs sInfo set by
        // the service's first sync.
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 15000));
        assertEquals("Showcase Phone B", MiHomeManagerService.sInfo.name);
        // Drains every queued activity start, so the peek below sees only the one the code opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screensaver the idle timer opened meanwhile
        }

        // dialled, or sent with the model and region to set
        new OpenSettingsCmdReceiver().onReceive(app, new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://6666?model=M2003J15SG&region=us")));
        // peek leaves the intent queued, so launchNext builds that same activity.
        Intent settings = shadowOf(app).peekNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // A receiver's context is not an activity, so an activity can only be started from it with
        // the new-task flag.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        AppRunner.launchNext();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first list item carries the model from the code's query string.
        assertEquals("Change model to [M2003J15SG]", dialog.getListView().getAdapter().getItem(0));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted to the main thread before the service is started
        // again.
        shadowOf(Looper.getMainLooper()).idle();

        // the counters reset, the service syncs the new model's content
        BackgroundRunner.startService();
        // Waiting for the new name rules out the first sync's result still sitting in sInfo.
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null
                && "Showcase Phone C".equals(MiHomeManagerService.sInfo.name), 15000));
        assertEquals(1700000300L, MiHomeManagerService.sVersion);
    }

    @Test
    public void wifiConnectingSyncsWhatTheStartWithoutWifiCouldNot() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off before the service starts, so its first sync has no network.
        wifi.setWifiEnabled(false);
        BackgroundRunner.startService();
        // A false result after 1.5 seconds shows the service did not sync without Wi-Fi.
        assertFalse(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 1500));
        // the service turned the Wi-Fi on
        assertTrue(WifiUtils.getWifiAdmin().getWifiState());

        // Changes only what the connectivity and Wi-Fi managers report; the app learns of it from
        // the broadcast below.
        AppRunner.wifiConnected(app);
        NetworkInfo connected = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The broadcast carries the now-connected network info as its extra.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 15000));
        assertEquals("Showcase Phone B", MiHomeManagerService.sInfo.name);
    }

    @Test
    public void desktopCleanAlarmAsksTheLauncherToClearUnderAWakeLock() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();
        // new content sets the clean every clean_desktop_period (30) minutes
        assertTrue(AppRunner.waitFor(() -> BackgroundRunner.alarmFor(app, ClearMiuiHomeReceiver.class) != null, 15000));
        ShadowAlarmManager.ScheduledAlarm clean = BackgroundRunner.alarmFor(app, ClearMiuiHomeReceiver.class);
        // The interval in milliseconds: 30 × 60 × 1000 = 1,800,000.
        assertEquals(30 * 60 * 1000L, clean.interval);

        // Drains earlier service starts, so the read below returns the one the alarm causes.
        while (shadowOf(app).getNextStartedService() != null) {
            // the starts so far
        }
        // Cleared so the search below finds only broadcasts sent after the alarm.
        shadowOf(app).clearBroadcastIntents();
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(clean);
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(ClearMiuiHomeService.class.getName(), work.getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The lock is held while the service is only queued, so it was taken on the alarm's side
        // before the hand-off.
        assertTrue(lock.isHeld());
        // Built directly from the queued intent with start id 1 rather than through AppRunner, so
        // this one instance does the work.
        Robolectric.buildService(ClearMiuiHomeService.class, work).create().startCommand(0, 1);
        assertTrue(AppRunner.waitFor(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                // The first broadcast with this action decides the result: it must be addressed to
                // the package the check names.
                if ("com.xiaomi.mihomemanager.clearMiuiHome".equals(sent.getAction())) {
                    return "com.miui.home".equals(sent.getPackage());
                }
            }
            return false;
        }, 5000));
        // The work must end with the lock released.
        assertTrue(AppRunner.waitFor(() -> !lock.isHeld(), 5000));
    }

    @Test
    public void smartHomeBroadcastStoresTheAddedDevice() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        DeviceStat device = new DeviceStat();
        device.did = "1042";
        device.model = "band.demo.v1";
        ArrayList<DeviceStat> devices = new ArrayList<>();
        devices.add(device);
        app.sendBroadcast(new Intent("com.xiaomi.smarthome.addToMiJia").putParcelableArrayListExtra("device_list", devices));
        shadowOf(Looper.getMainLooper()).idle();
        // The first device's id and model are stored under SmartHomeReceiver's keys.
        assertEquals("1042", Preference.getStringPref(app, SmartHomeReceiver.SMARTHOME_DEVICE_ID, ""));
        assertEquals("band.demo.v1", Preference.getStringPref(app, SmartHomeReceiver.SMARTHOME_DEVICE_MODEL, ""));

        // a broadcast with no device, or an empty list, keeps the stored one
        app.sendBroadcast(new Intent("com.xiaomi.smarthome.addToMiJia"));
        app.sendBroadcast(new Intent("com.xiaomi.smarthome.addToMiJia").putParcelableArrayListExtra("device_list", new ArrayList<DeviceStat>()));
        // Delivers both broadcasts before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1042", Preference.getStringPref(app, SmartHomeReceiver.SMARTHOME_DEVICE_ID, ""));
    }
}
