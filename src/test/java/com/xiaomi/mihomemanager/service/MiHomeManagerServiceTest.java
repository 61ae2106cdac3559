/*
 * Drives MiHomeManagerService through the app's start with BackgroundRunner and AppRunner, then
 * checks what it leaves in its static fields, in preferences, in the MiShowProvider table, in
 * system settings and volumes, and among started activities and sent broadcasts. The statics
 * sInfo, sSettingInfo, sVersion, sSettingVersion and sCompareVersion live for the whole JVM, so
 * the tests clear or set them before starting the service again. tearDown stops the service after
 * each test. The sync answers arrive off the test thread, so results are polled with
 * AppRunner.waitFor for up to 15 s. Looper time for the timers is advanced by hand with idleFor.
 */
package com.xiaomi.mihomemanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.ContentInfo;
import com.xiaomi.mihomemanager.provider.MiShowProvider;
import com.xiaomi.mihomemanager.ui.screensaver.ScreenSaverActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.time.Duration;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MiHomeManagerServiceTest {

    @After
    public void tearDown() {
        // Runs after every test, so the next test starts the service afresh.
        BackgroundRunner.stopService();
    }

    @Test
    public void appStartSyncsContentSettingsWhitelistAndMedia() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2003J15SG", "us");
        // a device that has not synced yet (the files stay from an earlier test in this JVM)
        new File(Constant.RESOURCE_PATH, "demo.mp4").delete();
        new File(Constant.RESOURCE_PATH, "screen_purple.png").delete();
        // Empties the provider's rows, so the counts checked below come only from this sync.
        app.getContentResolver().delete(MiShowProvider.CONTENT_URI, null, null);
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();

        // The content answer and the settings answer each set their own field, so both must land.
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null && MiHomeManagerService.sSettingInfo != null, 15000));
        assertEquals("Showcase Phone C", MiHomeManagerService.sInfo.name);
        // Content and settings carry separate version counters, so each is checked against its own
        // answer's value.
        assertEquals(1700000300L, MiHomeManagerService.sVersion);
        assertEquals(1700000307L, MiHomeManagerService.sSettingVersion);
        assertEquals(2, MiHomeManagerService.sSettingInfo.smartProductList.size());
        // The settings answer's power schedule is stored as strings; the empty default makes a
        // missing key fail.
        assertEquals("09:00", Preference.getStringPref(app, "power_on_time", ""));
        assertEquals("22:00", Preference.getStringPref(app, "power_off_time", ""));
        for (String pkg : new String[]{"com.android.settings", "com.android.camera2", "com.android.gallery3d"}) {
            // Each listed package must appear exactly once, so a duplicate insert from a repeated
            // sync fails this count.
            try (Cursor c = app.getContentResolver().query(MiShowProvider.CONTENT_URI, null, "name=?", new String[]{pkg}, null)) {
                assertEquals(pkg, 1, c.getCount());
            }
        }
        // play_type 1: the video is fetched for the screensaver; the wallpaper is set
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        // Both the downloaded video and the set wallpaper are polled together, since they finish
        // independently.
        assertTrue(AppRunner.waitFor(() -> new File(Constant.RESOURCE_PATH, "demo.mp4").length() > 0
                && shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null, 15000));
    }

    @Test
    public void cachedContentIsRestoredAndTheVersionCountersDecideWhetherASyncTakesItAgain() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();
        // The first sync fills the cache that the restore below reads.
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 15000));

        // a new process: the service restores what the sync cached before any answer arrives
        BackgroundRunner.stopService();
        // Clearing the statics mimics a new process, while the preferences written by the sync
        // stay.
        MiHomeManagerService.sInfo = null;
        MiHomeManagerService.sSettingInfo = null;
        MiHomeManagerService.sVersion = 0;
        MiHomeManagerService.sSettingVersion = 0;
        // The restored values are read right after BackgroundRunner.startService returns, with no
        // wait, so the restore must be done by then.
        app.startService(new Intent(app, MiHomeManagerService.class));
        BackgroundRunner.startService();
        ContentInfo restored = MiHomeManagerService.sInfo;
        assertEquals("Showcase Phone B", restored.name);
        assertEquals(1700000200L, MiHomeManagerService.sVersion);
        assertEquals(1700000207L, MiHomeManagerService.sSettingVersion);
        assertTrue(syncs(app));
        // assertSame shows the later answer didn't replace the restored object, because the held
        // version already matched.
        assertSame(restored, MiHomeManagerService.sInfo);

        // without the cache but with the version held, a sync takes nothing
        MiHomeManagerService.sInfo = null;
        // Blanking info_data removes the cache while sVersion still holds 1700000200, so nothing
        // is restored and the sync sees the same version.
        Preference.setStringPref(app, "info_data", "");
        app.startService(new Intent(app, MiHomeManagerService.class));
        BackgroundRunner.startService();
        assertTrue(syncs(app));
        // Even after the answer has arrived, sInfo stays null, so the sync took nothing.
        assertNull(MiHomeManagerService.sInfo);

        // the cache and the counters reset as the content switch does: the next sync takes it afresh
        Preference.setStringPref(app, "info_data", "");
        // Zeroing all three counters together with the cache makes the next answer's version count
        // as new.
        MiHomeManagerService.sVersion = 0;
        MiHomeManagerService.sSettingVersion = 0;
        MiHomeManagerService.sCompareVersion = 0;
        app.startService(new Intent(app, MiHomeManagerService.class));
        BackgroundRunner.startService();
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 15000));
        // The same version comes back, showing that the content was fetched again rather than
        // restored.
        assertEquals(1700000200L, MiHomeManagerService.sVersion);
    }

    @Test
    public void screenOffAppliesTheSyncedSettingsAndTheIdlePeriodOpensTheScreensaver() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        ContentResolver cr = app.getContentResolver();
        // Seeds values unlike the synced settings (brightness 200, 30 s timeout, automatic mode,
        // music volume 0), so each check after screen-off proves a write.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 15000));
        // the idle timer set at the start, before any content, has its one second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity removes what it returns, so this loop drains what is already
        // started and later peeks see only new starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // already opened
        }
        // Drops earlier broadcasts, so the clear found at the end can only come from the idle
        // period below.
        shadowOf(app).clearBroadcastIntents();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Resources system = Resources.getSystem();
        // Reads the platform's brightness range from system resources by name, because the
        // expected value is scaled into that range.
        int max = system.getInteger(system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android"));
        int min = system.getInteger(system.getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android"));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // A 50 percent setting maps to min + (max - min) * 50 / 100; for a range of 1 to 255 that
        // is 1 + 12700 / 100 = 128 in integer arithmetic.
        assertEquals(min + (max - min) * 50 / 100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        // The timeout is stored in milliseconds, so 600 s becomes 600000.
        assertEquals(600 * 1000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));

        // the screen coming on within the idle period takes back the screensaver and the wipe
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // 30 s before and 60 s after screen-on add up to 90 s, well past the 60 s period, so the
        // null peek shows that screen-on cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // A fresh screen-off restarts the idle period from zero.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        // screensaver_free_period is 60 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        // At 59 s nothing has started; the next second crosses the 60 s boundary.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent screensaver = shadowOf(app).getNextStartedActivity();
        assertNotNull(screensaver);
        assertEquals(ScreenSaverActivity.class.getName(), screensaver.getComponent().getClassName());
        // The false default makes a missing extra fail.
        assertTrue(screensaver.getBooleanExtra("ScreenSaverRunnable", false));
        // and the demo device is wiped (not MIUI here: the task manager's clear goes out)
        boolean cleared = false;
        // Scans every broadcast sent since the clear; |= stays true once any one matches.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            cleared |= "com.android.systemui.taskmanager.Clear".equals(sent.getAction());
        }
        assertTrue(cleared);
    }

    /**
     * Waits for the answer to the sync the start asked for: the start uploads and clears the
     * sync's earlier timing, the answer records its own.
     */
    private static boolean syncs(MiHomeApp app) throws InterruptedException {
        // The empty default makes a missing preference count as not yet answered.
        return AppRunner.waitFor(() -> !Preference.getStringPref(app, "app/syncmobile", "").isEmpty(), 15000);
    }
}
