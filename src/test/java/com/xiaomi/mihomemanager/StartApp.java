/*
 * Runs the app as a manual walk-through. It configures the device from system properties and
 * launches the splash screen from a launcher intent. Then, for each screen up to a count, it lets
 * the screen settle, dumps its texts and a PNG, starts the queued services, and waits for the next
 * activity.
 */
package com.xiaomi.mihomemanager;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start command (not part of the test run; README says how to run it): starts the app as a
 * device with the given identity would, then shows SplashActivity and each screen it leads to,
 * printing each screen's class and visible texts and saving a PNG of it under target/start/.
 * Options (system properties): start.model, start.marketName, start.region, start.qualifiers,
 * start.sku (a bound device's SKU), start.channel (the channel marker that the app's APK carries), start.server (false: no stand-in
 * server), start.screens.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = ChannelApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This is set first because ChannelApp reads it when the application is attached, which
        // with lazy loading happens on the application's first use.
        ChannelApp.sChannel = System.getProperty("start.channel");
        AppRunner.startApp(System.getProperty("start.model", "M2101K9G"),
                System.getProperty("start.marketName", "Phone 11T"),
                System.getProperty("start.region", "us"),
                Boolean.parseBoolean(System.getProperty("start.server", "true")));
        RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w411dp-h891dp-port-xhdpi"));
        // frames come as time passes, as on a display, so endless animations cannot hold the looper
        ShadowChoreographer.setPaused(true);
        if (System.getProperty("start.sku") != null) {
            // a device bound earlier in the device settings
            Preference.setStringPref(RuntimeEnvironment.getApplication(), "pref_show_mj_device_sku", System.getProperty("start.sku"));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = AppRunner.launch(SplashActivity.class, launcher);
        // With the default of 3, screens 1 to 3 are dumped, with a wait for the next activity only
        // after screens 1 and 2. When n equals screens, activity is set to null, which ends the
        // loop.
        int screens = Integer.getInteger("start.screens", 3);
        for (int n = 1; activity != null && n <= screens; n++) {
            // The condition never holds, so this always waits the full 3000 ms before the screen
            // is read.
            AppRunner.waitFor(() -> false, 3000);
            System.out.println("== screen " + n + ": " + activity.getClass().getName());
            System.out.print(AppRunner.texts(activity));
            System.out.println("   PNG: " + AppRunner.screenshot(activity, n + "-" + activity.getClass().getSimpleName()));
            // Services queued by this screen are started before the wait for the next one.
            AppRunner.startServices();
            // A null from waitForNext also ends the loop early.
            activity = n < screens ? AppRunner.waitForNext(20000) : null;
        }
    }
}
