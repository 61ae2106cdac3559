/*
 * Helpers for the phone home tests. start sets a phone model, market name and region and starts
 * the local server; launch goes from the launcher entry through SplashActivity to the next screen.
 * open chains both with secondPage and returns a home whose second page holds a given number of
 * rows. tap and texts then work on that list, and each waits with AppRunner.waitFor for a row's
 * view holder, because RecyclerView only creates holders for rows that have been laid out.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.StandInServer;

/**
 * Steps shared by the phone home tests: a phone started from the launcher up to its home, the
 * rows of the home's second page, and the texts a list shows from its top to its end.
 */
final class PhoneHome {

    private PhoneHome() {
    }

    /**
     * Starts a phone as AppRunner.startApp does but without creating the services the app starts
     * (the showcase service opens its screensaver over every screen after a short idle time).
     */
    static void start(String model) throws Exception {
        StandInServer.start();
        ShadowBuild.setModel(model);
        ShadowSystemProperties.override("ro.product.vendor.marketname", "Showcase Phone 11");
        ShadowSystemProperties.override("ro.miui.region", "us");
        // With lazy loading the application is created on first access, so reading it here builds
        // it after the model and region are overridden.
        RuntimeEnvironment.getApplication();
        // Gives a phone-sized portrait screen for the layouts that follow.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-xhdpi");
    }

    /** Launches SplashActivity and builds the screen it opens. */
    static Activity launch() throws Exception {
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return AppRunner.waitForNext(30000);
    }

    /** The stand-in phone's home, once its second page has laid out count rows. */
    static MainActivity open(int count) throws Exception {
        start("M2101K9G");
        Activity home = launch();
        // The message is the screen that opened, so a failure names it.
        assertTrue(String.valueOf(home), home instanceof MainActivity);
        secondPage((MainActivity) home, count);
        return (MainActivity) home;
    }

    /** Turns the home to its second page and waits until its list holds count rows. */
    static RecyclerView secondPage(MainActivity home, int count) throws InterruptedException {
        // Waits up to 30 s for both the pager's adapter and the list view to exist before turning
        // the page.
        assertTrue(AppRunner.waitFor(() -> home.viewPager2.getAdapter() != null
                && home.findViewById(R.id.main_recyclerview) != null, 30000));
        // Passing false turns the page without the scroll animation, so page 1 is current at once.
        home.viewPager2.setCurrentItem(1, false);
        RecyclerView list = home.findViewById(R.id.main_recyclerview);
        // Requires exactly count rows; any other number fails after 10 s.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == count, 10000));
        return list;
    }

    /** Taps the row at position, as the user does, once it is laid out. */
    static void tap(RecyclerView list, int position) throws InterruptedException {
        // Scrolling first gives an off-screen row its view holder.
        list.scrollToPosition(position);
        assertTrue(AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 10000));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Whether the image view was given the image at url to show. */
    static boolean shows(SimpleDraweeView view, String url) {
        // isSameImageRequest exists only on PipelineDraweeController, so the instanceof check
        // comes first; it also makes a view without a controller return false.
        return view.getController() instanceof PipelineDraweeController && ((PipelineDraweeController) view.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(url).build());
    }

    /** The visible texts of the screen while the list scrolls from its first row to its last. */
    static String texts(Activity activity, RecyclerView list) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // An effectively final copy of i, which the lambda needs.
            int position = i;
            list.scrollToPosition(position);
            AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
            // The whole screen's texts are appended at every position, so a row visible at several
            // positions appears more than once.
            out.append(AppRunner.texts(activity));
        }
        return out.toString();
    }
}
