/*
 * Launches SplashActivity the way a launcher would, after AppRunner.startApp sets a model, a
 * device name, a region and a flag that is false in the test run without a server. Each test
 * checks which home screen the app reaches or what it stores. Waits are bounded: waitFor polls a
 * condition up to a limit in milliseconds, and reached follows successive started screens until
 * one of the wanted class appears.
 */
package com.xiaomi.mihomemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mihomemanager.ui.MainActivity;
import com.xiaomi.mihomemanager.ui.MainTabActivity;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void launcherStartsFromTheManifestAndFallsBackToTheContentRequestWithoutServer() throws Exception {
        MiHomeApp app = AppRunner.startApp("M2101K9G", "Phone", "us", false);
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // the models check fails, so SplashActivity requests the older content, which fails too
        // and is timed under its name
        assertTrue(AppRunner.waitFor(() -> !Preference.getStringPref(app, "app/MobileContent", "").isEmpty(), 15000));
    }

    @Test
    public void newVersionPhoneReachesThePhoneHome() throws Exception {
        AppRunner.startApp("M2101K9G", "Showcase Phone A", "us", true);
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // reached may return a screen of another class after its four tries, so the class is
        // checked again here.
        assertTrue(reached(MainActivity.class) instanceof MainActivity);
    }

    @Test
    public void olderContentModelReachesTheTabHomeWithTheServersContent() throws Exception {
        AppRunner.startApp("M2003J15SG", "Showcase Phone C", "us", true);
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity home = reached(MainTabActivity.class);
        // The device name must appear among the home's texts within 5000 ms.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(home).contains("Showcase Phone C"), 5000));
    }

    @Test
    public void cachedPhoneHomeOpensOnceWhileTheCheckRefreshesTheCache() throws Exception {
        MiHomeApp app = AppRunner.startApp("M2101K9G", "Showcase Phone A", "us", true);
        Preference.setBooleanPref(app, "pref_new_version", true);
        // "{}" is a seed that a refresh is expected to replace, so the wait below can tell when
        // the check has stored new data.
        Preference.setStringPref(app, "main_phone_local_data", "{}");
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue(AppRunner.waitFor(() -> !"{}".equals(Preference.getStringPref(app, "main_phone_local_data", "")), 15000));
        int homes = 0;
        Intent started;
        // Drains every recorded activity start and counts the MainActivity ones; exactly one means
        // the refresh did not open the home a second time.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents have no component, so they are skipped before the class name is
            // compared.
            if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                homes++;
            }
        }
        assertEquals(1, homes);
    }

    /** Follows the screens the app opens (the idle screensaver may come first) until one of the class. */
    private static Activity reached(Class<? extends Activity> target) throws Exception {
        Activity activity = null;
        // At most four screens are followed, and services are started before each wait; the loop
        // ends early once the target class is reached.
        for (int i = 0; i < 4 && !target.isInstance(activity); i++) {
            AppRunner.startServices();
            activity = AppRunner.waitForNext(20000);
        }
        // May be null or a screen of another class if the target never appeared.
        return activity;
    }
}
