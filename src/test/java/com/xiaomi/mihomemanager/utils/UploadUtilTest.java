/*
 * Checks that request times saved through UploadUtil are uploaded once the background service
 * starts, and that the stored value is then cleared. The test saves a time under a key, captures
 * the stored string, connects Wi-Fi, starts the service and polls the uploads to
 * /us/app/requesttime for that url and data. A second round waits for the sync to store its own
 * time, sends the alarm broadcast and starts the service again to see that time uploaded too. The
 * expected url is the "us" region given to startApp followed by the key, so "cart/add" becomes
 * "uscart/add".
 */
package com.xiaomi.mihomemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.xiaomi.mihome.background.OnAlarmReceiver;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadUtilTest {

    /**
     * JUnit runs this after every test, pass or fail, so a service started by
     * BackgroundRunner.startService does not outlive the test.
     */
    @After
    public void tearDown() {
        BackgroundRunner.stopService();
    }

    @Test
    public void requestTimesAreUploadedUnderTheirKeysWhenTheServiceStarts() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        // as the pad shop keeps the time of its cart call
        long stamp = System.currentTimeMillis();
        UploadUtil.saveRequestTime(app, "cart/add", 120, stamp);
        // Read before the service starts because the assertion below expects the service to clear
        // this key; the captured string is what the upload's data must equal.
        String cartAdd = Preference.getStringPref(app, "cart/add", "");
        AppRunner.wifiConnected(app);
        BackgroundRunner.startService();
        assertEquals("", Preference.getStringPref(app, "cart/add", ""));
        // The upload lands asynchronously, so waitFor keeps retrying the check for up to 15000 ms
        // rather than asserting once.
        assertTrue(AppRunner.waitFor(() -> uploaded("uscart/add", cartAdd), 15000));

        // the sync times itself; the next start uploads that
        assertTrue(AppRunner.waitFor(() -> !Preference.getStringPref(app, "app/syncmobile", "").isEmpty(), 15000));
        // Read only after the wait above has seen a non-empty value, so the expected data is the
        // time the sync itself stored.
        String sync = Preference.getStringPref(app, "app/syncmobile", "");
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver
        // before the service is started again.
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundRunner.startService();
        assertTrue(AppRunner.waitFor(() -> uploaded("usapp/syncmobile", sync), 15000));
    }

    private static boolean uploaded(String url, String data) {
        try {
            // Scans what BackgroundRunner.uploads returns for this path and url, and succeeds on
            // the first entry whose "data" string equals the captured value.
            for (JsonObject upload : BackgroundRunner.uploads("/us/app/requesttime", "url", url)) {
                if (data.equals(upload.get("data").getAsString())) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            // A failure to read the uploads fails the test outright instead of counting as not
            // uploaded.
            throw new AssertionError(e);
        }
    }
}
