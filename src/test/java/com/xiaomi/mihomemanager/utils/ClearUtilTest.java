/*
 * Robolectric test of the idle wipe. After the service has synced its content and settings, a
 * screen-off followed by the idle period starts the screensaver and removes the recorded second
 * user. A few seconds later it broadcasts the device clear and uninstalls apps outside the
 * whitelist. Everything runs by moving the main looper's clock, so the order of idleFor calls
 * matters: one second for the start-up idle timer, sixty after screen-off for the wipe, and six
 * more for the clear. The helpers install packages into the shadow package manager and find a sent
 * broadcast by its action.
 */
package com.xiaomi.mihomemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.UserInfo;
import android.os.Looper;
import android.os.UserManager;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.screensaver.ScreenSaverActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ClearUtilTest {

    @After
    public void tearDown() {
        // Stops the service BackgroundRunner started, so it does not keep running into the next
        // test.
        BackgroundRunner.stopService();
    }

    @Test
    public void idleWipeOnMiuiRemovesTheRecordedSecondUserThenClearsTheDevice() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        // a MIUI device (there com.miui.cloudservice is a system app)
        Device.IS_MIUI = true;
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null && MiHomeManagerService.sSettingInfo != null, 15000));
        // the idle timer set at the start, before any content, has its one second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // getNextStartedActivity removes each intent, so this empty loop drains every start so
        // far. Only starts made after this point are seen below.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // already opened
        }

        // during the day a visitor installs a game and uses a second user, which the system records
        install(app, "com.example.game");
        // The settings package is installed as well, as the app expected to survive the wipe. The
        // uninstall check at the end contrasts it with the game.
        install(app, "com.android.settings");
        UserManager users = (UserManager) app.getSystemService(Context.USER_SERVICE);
        shadowOf(users).addUser(10, "visitor", 0);
        // Records user 10 under second_user_id for user 0. The wipe reads this record to find the
        // user to remove.
        MihomeActivityManager.getInstance().putIntForUser("second_user_id", 10, 0);
        // Dropping the broadcasts recorded so far means sent() finds only those the wipe sends.
        shadowOf(app).clearBroadcastIntents();

        // screen off, then the synced idle period (60 s)
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Intent screensaver = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenSaverActivity.class.getName(), screensaver.getComponent().getClassName());
        // back on user 0, the recorded user is removed and the record cleared
        List<Integer> ids = new ArrayList<>();
        for (UserInfo user : users.getUsers()) {
            ids.add(user.id);
        }
        // Only user 0 remains, so user 10 was removed.
        assertEquals(Arrays.asList(0), ids);
        // The record no longer reads back as the 10 stored above.
        assertEquals(-10000, MihomeActivityManager.getInstance().getIntForUser("second_user_id", 0, 0));
        // No clear has been sent yet; it comes only after the further six seconds below.
        assertNull(sent(app, "com.android.systemui.taskmanager.Clear"));

        // the device is cleared once the switch back has settled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(sent(app, "xiaomi.intent.action.SHOW_SECURE_KEYGUARD"));
        Intent clear = sent(app, "com.android.systemui.taskmanager.Clear");
        // The clear carries the packages to keep, in this exact order. Changing that list changes
        // this assertion.
        assertEquals(Arrays.asList("com.xiaomi.mihomemanager", "com.android.updater", "com.miui.cit"),
                clear.getStringArrayListExtra("protected_pkgnames"));
        // The home-clearing broadcast is addressed to one package rather than sent to every
        // receiver.
        assertEquals("com.miui.home", sent(app, "com.xiaomi.mihomemanager.clearMiuiHome").getPackage());
        // apps outside the synced whitelist are removed
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        // A status receiver recorded for a package means an uninstall was requested for it, so the
        // game was asked to go and settings was not.
        assertNotNull(shadowOf(installer).getLastUninstalledStatusReceiver("com.example.game"));
        assertNull(shadowOf(installer).getLastUninstalledStatusReceiver("com.android.settings"));
    }

    private static void install(MiHomeApp app, String packageName) {
        // Only the package name is filled in, on both the PackageInfo and its ApplicationInfo, so
        // the installed app reports the same name either way.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Intent sent(MiHomeApp app, String action) {
        // Returns the first recorded broadcast with the action, or null. An earlier match hides
        // any later one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
