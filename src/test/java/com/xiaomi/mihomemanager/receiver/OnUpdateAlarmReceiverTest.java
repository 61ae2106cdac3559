/*
 * Drives the app's update check end to end. With Wi-Fi connected, the service finds a newer
 * version and sets an update alarm. Firing that alarm either downloads the package and hands it to
 * the installer, whose success opens the screensaver, or, when the download fails, shows a dialog
 * whose button passes the APK's URL to the system DownloadManager.
 */
package com.xiaomi.mihomemanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mihome.background.OnBootReceiver;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.screensaver.ScreenSaverActivity;
import com.xiaomi.mihomemanager.utils.AppUpdater;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DataParserManager;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnUpdateAlarmReceiverTest {

    @After
    public void tearDown() {
        // This runs even when a test fails, so the service and its update alarm do not carry into
        // the next test in the sandbox.
        BackgroundRunner.stopService();
    }

    @Test
    public void newerVersionIsDownloadedAtItsAlarmAndInstalledWithTheResultToTheScreensaver() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        // the device's storage has its Download folder
        new File(Constant.DOWNLOAD_PATH).mkdirs();
        // Wi-Fi is connected before the service starts, because the device state must be set
        // before the service runs.
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();

        // the server offers version 2; this is 1: the download waits 30 minutes
        assertTrue(AppRunner.waitFor(() -> BackgroundRunner.alarmFor(app, OnUpdateAlarmReceiver.class) != null, 15000));
        assertTrue(MiHomeManagerService.updating);
        ShadowAlarmManager.ScheduledAlarm update = BackgroundRunner.alarmFor(app, OnUpdateAlarmReceiver.class);
        // triggerAtTime is compared with wall-clock time. For example, an alarm set 30 minutes
        // ahead and read 5 seconds later gives 29 min 55 s, which is inside the bound.
        long wait = update.triggerAtTime - System.currentTimeMillis();
        assertTrue(String.valueOf(wait), wait > 29 * 60 * 1000L && wait <= 30 * 60 * 1000L);

        // Firing the alarm runs its receiver now, without waiting the 30 minutes.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(update);
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        assertTrue(AppRunner.waitFor(() -> !installer.getAllSessions().isEmpty(), 15000));
        // The first session belongs to the update, and its package name shows that it installs
        // this app.
        PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
        assertEquals("com.xiaomi.mihomemanager", session.getAppPackageName());
        // the boot broadcast follows a minute later, to start again after the update
        assertNotNull(BackgroundRunner.alarmFor(app, OnBootReceiver.class));
        // the installer's result opens the screensaver (not the idle timer, which sets ScreenSaverRunnable)
        while (shadowOf(app).getNextStartedActivity() != null) {
            // opened before
        }
        // Retried while setSessionSucceeds throws NullPointerException, for up to 5 seconds; the
        // condition holds at the first call that returns normally.
        assertTrue(AppRunner.waitFor(() -> {
            try {
                shadowOf(installer).setSessionSucceeds(session.getSessionId());
                return true;
            } catch (NullPointerException notCommittedYet) {
                return false;
            }
        }, 5000));
        // Idling delivers the installer's result to the app before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenSaverActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.hasExtra("ScreenSaverRunnable"));

        // the alarm is cancelled under the code it was set with
        MiHomeManagerService.updating = false;
        DataParserManager.updateSystem();
        assertNotNull(BackgroundRunner.alarmFor(app, OnUpdateAlarmReceiver.class));
        BackgroundRunner.stopService();
        assertNull(BackgroundRunner.alarmFor(app, OnUpdateAlarmReceiver.class));
    }

    @Test
    public void failedDownloadOffersTheUpdateWhichTheSystemDownloads() throws Exception {
        // Same setup as the first test, for a pad model and market name.
        MiHomeApp app = BackgroundRunner.startApp("21051182G", "Showcase Pad 5", "us");
        new File(Constant.DOWNLOAD_PATH).mkdirs();
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();
        assertTrue(AppRunner.waitFor(() -> BackgroundRunner.alarmFor(app, OnUpdateAlarmReceiver.class) != null, 15000));

        // the pad's package is not on the server
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .fireAlarm(BackgroundRunner.alarmFor(app, OnUpdateAlarmReceiver.class));
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "New version available"));
        // Clicking Update now hands the download to the system's DownloadManager.
        find(dialog.getWindow().getDecorView(), "Update now").performClick();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(AppRunner.waitFor(() -> shadowOf(downloads).getRequestCount() > 0, 15000));
        // The request is looked up by the download id the app stored in preferences; with none
        // stored, the lookup uses 0.
        DownloadManager.Request request = shadowOf(downloads).getRequest(Preference.getLongPref(app, AppUpdater.PREF_DOWNLOAD_ID, 0));
        assertEquals("https://api.mishow.mi.com/media/showcase-pad.apk", shadowOf(request).getUri().toString());
        assertEquals(AppUpdater.FILE_TYPE_APK, shadowOf(request).getMimeType());
        assertEquals("Mi Home Manager", shadowOf(request).getTitle());
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. contentEquals
     * compares any CharSequence, styled or not, by its characters, and the method returns null
     * when no view matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
