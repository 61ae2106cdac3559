/*
 * Drives three home items end to end: the drawer's Interaction row loading a web page and passing
 * key events into it as a JavaScript call, the twelve-press fingerprint enrolment followed by its
 * unlock screen, and an item that launches another installed app or toasts when that app is
 * missing. Each test starts the home with ContentFlow.startHome, opens an item through
 * Router.startActivity and picks up the screen it starts with ContentFlow.next. The press helper
 * spaces touches by just over a second, and clipUri rebuilds the resource URI that each video step
 * is expected to load.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.Router;
import com.xiaomi.mihomemanager.widget.MutedVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The interaction web page (type 10), the fingerprint demo (type 11) and another installed app
 * (type 5).
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class InteractionFingerprintTest {

    @Test
    public void interactionRowOfTheDrawerLoadsItsPageAndPassesScreenKeysToIt() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        // the settings' "display activity" switch shows the row in the drawers built from then on
        Preference.setBooleanPref(home, "extra_display_activity", true);
        // Opening Sound leads to a MutiVideoActivity, whose menu button holds the drawer; the
        // preference is set before this so the drawer is built with the Interaction row in it.
        Router.startActivity(home, ContentFlow.item("Sound"));
        MutiVideoActivity videos = ContentFlow.next(MutiVideoActivity.class);
        videos.findViewById(R.id.iv_menu).performClick();
        // Frames run for a second so the drawer has opened and laid out its rows before
        // viewWithText searches them.
        ContentFlow.frames(videos, 1000);
        ContentFlow.viewWithText(videos.findViewById(R.id.drawer_content), "Interaction").performClick();
        InteractionWebViewActivity page = ContentFlow.next(InteractionWebViewActivity.class);

        WebView webView = page.findViewById(R.id.interaction_webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://api.mishow.mi.com/media/page.html", shadow.getLastLoadedUrl());
        // The shadow WebView never finishes a load by itself, so onPageFinished is called by hand;
        // the key event is sent only after this, which is the order this test relies on.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        // Key code 701 comes back as screen_state 701 in the JSON passed to slideCallback,
        // together with the model given to startHome; the device_imei value between the checked
        // start and end is not checked.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 701));
        assertTrue(shadow.getLastEvaluatedJavascript(), shadow.getLastEvaluatedJavascript().startsWith(
                "javascript:slideCallback('{\"silde_num\":1,\"device_imei\":"));
        assertTrue(shadow.getLastEvaluatedJavascript().endsWith("\"device_model\":\"M2003J15SG\",\"screen_state\":701}')"));
    }

    @Test
    public void fingerprintDemoRecordsTwelveStepsThenUnlocks() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        Router.startActivity(home, ContentFlow.item("Fingerprint"));
        FingerprintInputActivity input = ContentFlow.next(FingerprintInputActivity.class);
        MutedVideoView clip = input.findViewById(R.id.new_fingerprint_step_video);
        View sensor = input.findViewById(R.id.gxzw_new_fingerprint_icon);
        assertEquals("Add fingerprint", text(input, R.id.new_fingerprint_top_title));

        // Each press must switch the clip to core_scan_output_NN_dark, with the step zero-padded
        // to two digits, e.g. step 6 gives core_scan_output_06_dark and step 12 gives
        // core_scan_output_12_dark.
        for (int step = 1; step <= 12; step++) {
            press(sensor);
            assertEquals(clipUri(input, String.format("core_scan_output_%02d_dark", step)), shadowOf(clip).getVideoURIString());
            if (step == 6) {
                // the sixth clip ends: the pause that asks to move the finger
                shadowOf(clip).getOnCompletionListener().onCompletion(null);
                assertEquals("Adjust your finger", text(input, R.id.new_fingerprint_top_title));
                // Continue must make the sensor visible again, or the six presses that follow
                // would not reach it.
                input.findViewById(R.id.gxzw_new_fingerprint_continue).performClick();
                assertEquals(View.VISIBLE, sensor.getVisibility());
            }
        }
        // one press too many during the last clip changes nothing
        press(sensor);
        // The end of the twelfth clip, not a press, moves the screen to its finished title and the
        // scan_finish_output_dark clip.
        shadowOf(clip).getOnCompletionListener().onCompletion(null);
        assertEquals("Fingerprint added", text(input, R.id.new_fingerprint_top_title));
        assertEquals(clipUri(input, "scan_finish_output_dark"), shadowOf(clip).getVideoURIString());
        // The test button closes enrolment; the unlock screen it starts is taken next.
        input.findViewById(R.id.gxzw_new_fingerprint_test).performClick();
        assertTrue(input.isFinishing());

        FingerprintUnlockActivity unlock = ContentFlow.next(FingerprintUnlockActivity.class);
        press(unlock.findViewById(R.id.gxzw_new_fingerprint_icon));
        // A single press on the unlock screen must close it within two seconds.
        assertTrue(AppRunner.waitFor(unlock::isFinishing, 2000));
    }

    @Test
    public void appItemOpensTheInstalledAppOrTellsToInstallIt() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        Router.startActivity(home, ContentFlow.item("Settings app"));
        // With no launchable com.android.settings installed, the item only shows a toast.
        assertEquals("Please install this app first", ShadowToast.getTextOfLatestToast());

        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the Settings activity with a MAIN and LAUNCHER filter makes it a launchable
        // activity of that package for the second tap.
        shadowOf(MiHomeApp.getContext().getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(MiHomeApp.getContext().getPackageManager()).addIntentFilterForActivity(settings, launcher);
        Router.startActivity(home, ContentFlow.item("Settings app"));
        Intent started;
        // The tap may start other screens as well, so started intents are drained until the
        // Settings component appears; if none matches, started ends as null and the assertion
        // below throws.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !settings.equals(started.getComponent()));
        assertEquals(settings, started.getComponent());
    }

    /** A finger on the sensor and off again; the sensor takes the next press a second later. */
    private static void press(View view) throws InterruptedException {
        // Down and up share the same down time, with the up 50 ms later, both at 5,5 inside the
        // view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // A condition that is never true makes waitFor just run the app for 1100 ms, a little past
        // the second the sensor needs before it takes the next press.
        AppRunner.waitFor(() -> false, 1100);
    }

    private static String clipUri(Activity activity, String name) {
        return "android.resource://" + activity.getPackageName() + "/"
                + activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
    }

    /**
     * The id must belong to a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
