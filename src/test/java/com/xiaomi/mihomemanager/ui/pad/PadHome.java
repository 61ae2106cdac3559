/*
 * Shared helpers for the pad home tests, which must be called in order. open configures the device
 * and launches SplashActivity, then takes whatever activity starts next as the home. secondPage
 * and tap then work on views of that home. tap reports the screen a row starts through the
 * application shadow's queue of started intents.
 */
package com.xiaomi.mihomemanager.ui.pad;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.MiConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.StandInServer;

/**
 * Steps shared by the pad home tests: the stand-in pad (21051182G, "Showcase Pad 5") started from
 * the launcher up to its home, and the rows of the home's second page.
 */
public final class PadHome {

    private PadHome() {
    }

    /**
     * Starts the pad as AppRunner.startApp does but without creating the services the app starts
     * (the showcase service opens its screensaver over every screen after one second of idle
     * time), launches SplashActivity and builds the pad home it opens. overSea false takes the
     * home-market branch, which MiHomeApp never selects.
     */
    public static PadMainActivity open(boolean overSea) throws Exception {
        // The server is started before the application exists or any activity launches.
        StandInServer.start();
        ShadowBuild.setModel("21051182G");
        ShadowSystemProperties.override("ro.product.vendor.marketname", "Showcase Pad 5");
        ShadowSystemProperties.override("ro.miui.region", "us");
        // With LazyApplication on, this call creates the application, after the build model and
        // system properties are set so that it sees them.
        RuntimeEnvironment.getApplication();
        // Gives the app a large landscape screen at mdpi.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        // The flag is set after the application is created and before SplashActivity launches, so
        // the launch and the home it opens see this value.
        MiConfig.sIsOverSea = overSea;
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Waits up to thirty seconds for the activity the splash starts. Anything other than
        // PadMainActivity fails with its string form in the message.
        Activity home = AppRunner.waitForNext(30000);
        assertTrue(String.valueOf(home), home instanceof PadMainActivity);
        return (PadMainActivity) home;
    }

    /** Turns the home to its second page and waits until its list has laid out count rows. */
    public static RecyclerView secondPage(PadMainActivity home, int count) throws InterruptedException {
        ViewPager2 pager = home.findViewById(R.id.pad_main_viewpager2);
        assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null && home.findViewById(R.id.main_recyclerview) != null, 30000));
        // Passing false jumps to the second page without animation.
        pager.setCurrentItem(1, false);
        RecyclerView list = home.findViewById(R.id.main_recyclerview);
        // The count must match exactly, so an extra or missing row keeps the wait going until it
        // fails after ten seconds.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == count, 10000));
        return list;
    }

    /** Scrolls the row into view, taps it and returns the intent of the screen it starts, or null. */
    public static Intent tap(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        // A view holder exists only once layout has bound the row, so it is polled after the
        // scroll.
        assertTrue(AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10000));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        row.itemView.performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, and
        // returns null when the tap started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
