/*
 * Records a power-on and a power-off through their broadcasts and reads the occurrence times
 * stored for them. It then sends the upload receiver's broadcast and waits until StandInServer has
 * received both behaviors with those times. Finally it checks the device fields of the power-on
 * upload.
 */
package com.xiaomi.mihomemanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mihome.background.PowerOffReceiver;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.utils.AppBehaviorData;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.util.List;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AlarmBroadcastReceiverTest {

    @Test
    public void uploadAlarmSendsTheRecordedPowerOnAndPowerOff() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(app, PowerOffReceiver.class));
        // Idling runs both receivers before their stored records are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each record is stored as a JSON string, and its occurrence_time is what identifies its
        // upload below.
        String powerOn = time(Preference.getStringPref(app, AppBehaviorData.BEHAVIOR_POWER_ON_KEY, ""));
        String powerOff = time(Preference.getStringPref(app, AppBehaviorData.BEHAVIOR_POWER_OFF_KEY, ""));

        app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class));
        // This is polled for up to 15 seconds, re-reading the server's uploads on each check.
        assertTrue(AppRunner.waitFor(() -> uploaded(powerOn, "power_on") != null && uploaded(powerOff, "power_off") != null, 15000));
        JsonObject upload = uploaded(powerOn, "power_on");
        assertEquals(Device.IMEI, upload.get("imei").getAsString());
        assertEquals("M2007J3SG", upload.get("model").getAsString());
    }

    /**
     * Takes occurrence_time, as a string, from one stored behavior record.
     */
    private static String time(String behavior) {
        return JsonParser.parseString(behavior).getAsJsonObject().get("occurrence_time").getAsString();
    }

    /**
     * Finds the upload at the behavior sync path with that occurrence_time whose behavior field
     * matches, or returns null. An IOException is rethrown as an AssertionError, so callers need
     * no throws clause.
     */
    private static JsonObject uploaded(String time, String behavior) {
        try {
            List<JsonObject> uploads = BackgroundRunner.uploads("/us/sync/behavior", "occurrence_time", time);
            for (JsonObject upload : uploads) {
                if (behavior.equals(upload.get("behavior").getAsString())) {
                    return upload;
                }
            }
            return null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
