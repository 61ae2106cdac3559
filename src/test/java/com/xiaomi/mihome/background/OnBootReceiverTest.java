/*
 * Drives boot-time scheduling through broadcasts and checks what it leaves behind: started
 * services, stored behaviour records, alarms held by the shadow AlarmManager, the power-on log
 * file and the wake-up fields of the "security" system service. Each test starts the app with
 * BackgroundRunner and seeds the stored power times as preferences. It then sends a broadcast or
 * calls a receiver directly, and idles the main looper so the queued work runs before anything is
 * asserted. The first test fires the recorded power-off alarm through to the shutdown request. The
 * second builds its times relative to now with minute and hhmm, and the third feeds one location
 * fix through the shadow LocationManager.
 */
package com.xiaomi.mihome.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.BackgroundRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.log.WriteLogManager;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.AppBehaviorData;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DateUtils;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OnBootReceiverTest {

    @Test
    public void bootStartsTheServiceOnceAndSetsThePowerOffWhichAsksForShutdown() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        // Service starts from app startup are dropped here, so the getNextStartedService calls
        // below only see what the broadcasts start.
        shadowOf(app).clearStartedServices();
        // the times an earlier sync stored
        Preference.setStringPref(app, "power_on_time", "09:00");
        Preference.setStringPref(app, "power_off_time", "22:00");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast delivery is queued on the main looper, so nothing runs until it is idled; each
        // later idle serves the same purpose.
        shadowOf(Looper.getMainLooper()).idle();
        // isFirstSet is static on the receiver, so it outlives this one broadcast and stays
        // visible to the later ones in this test.
        assertTrue(OnBootReceiver.isFirstSet);
        assertStarted(app, MiHomeManagerService.class);
        assertTrue(Preference.getStringPref(app, AppBehaviorData.BEHAVIOR_POWER_ON_KEY, "").contains("\"power_on\""));
        // The alarm is looked up by the receiver class it targets; a null result would mean no
        // power-off was scheduled.
        ShadowAlarmManager.ScheduledAlarm powerOff = BackgroundRunner.alarmFor(app, PowerOffReceiver.class);
        assertNotNull(powerOff);
        assertEquals(AlarmManager.RTC_WAKEUP, powerOff.type);
        // The stored "22:00" must come back as 22:00 local time on a future instant: run after
        // 22:00, the trigger has to be tomorrow's, which the last check covers.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(powerOff.triggerAtTime);
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(powerOff.triggerAtTime > System.currentTimeMillis());

        // the launch code sends the same broadcast: the service is not started twice
        new LaunchCmdReceiver().onReceive(app, new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://9343")));
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means no service start was recorded after the one that assertStarted consumed
        // above.
        assertNull(shadowOf(app).getNextStartedService());
        // the service's alarm target starts it again
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertStarted(app, MiHomeManagerService.class);

        // at the power-off time the system is asked to shut down, without asking the user
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .fireAlarm(BackgroundRunner.alarmFor(app, PowerOffReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shutdown = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", shutdown.getAction());
        // The default is true, so this passes only when the extra is present and set to false.
        assertFalse(shutdown.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
        assertTrue(Preference.getBooleanPref(app, AppBehaviorData.IS_POWER_OFF_KEY, false));
        assertTrue(Preference.getStringPref(app, AppBehaviorData.BEHAVIOR_POWER_OFF_KEY, "").contains("\"power_off\""));
    }

    @Test
    public void powerTimesAreTheNextOnesAndThePowerOnWaitsForTheShowingDate() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        FileUtils.delLogInfo();
        // Enables the power-on log that is read below; the finally block turns it off again so
        // later tests run without it.
        WriteLogManager.setSpLogPowerOn(true);
        try {
            // All three times are on the whole minute so that millisecond comparisons match; e.g.
            // at 14:23:45, earlier is 13:23:00, later is 15:23:00, and showing is 15:23:00 ten
            // days on.
            Calendar earlier = minute(-60);
            Calendar later = minute(60);
            Calendar showing = minute(60);
            showing.add(Calendar.DAY_OF_MONTH, 10);
            String showingDate = new SimpleDateFormat("yyyy-MM-dd").format(showing.getTime());
            Preference.setStringPref(app, "power_off_time", hhmm(earlier));
            Preference.setStringPref(app, "power_on_time", hhmm(later));
            Preference.setStringPref(app, "power_on_date", showingDate);

            // as the sync sends it when a power-on date arrives
            app.sendBroadcast(new Intent(app, OnBootReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();

            // a time already past today is tomorrow's
            earlier.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(earlier.getTimeInMillis(), BackgroundRunner.alarmFor(app, PowerOffReceiver.class).triggerAtTime);
            // the power on is on the showing's first day
            String log = new String(Files.readAllBytes(new File(Constant.PATH + "mishow/"
                    + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/poweron.db").toPath()), StandardCharsets.UTF_8);
            // The log text is the failure message, so a mismatch shows the whole file; the
            // expected entry reads "on = HH:mm date -> date HH:mm:ss".
            assertTrue(log, log.contains("on = " + hhmm(later) + " " + showingDate + " -> "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(showing.getTime())));
            // and the device's power-on scheduler has it
            miui.security.SecurityManager security = (miui.security.SecurityManager) app.getSystemService("security");
            assertEquals(app.getPackageName(), security.wakeUpPackage);
            // The wake-up is the time of later on the showing date, not the next occurrence of
            // that time.
            assertEquals(showing.getTimeInMillis(), security.wakeUpTime);

            // a showing date in another format is not a start date
            Preference.setStringPref(app, "power_on_date", showingDate.replace('-', '/'));
            // isStartDate reads the stored date and does not accept the slash form, even though it
            // names the same day.
            assertFalse(DateUtils.isStartDate());
        } finally {
            WriteLogManager.setSpLogPowerOn(false);
        }
    }

    @Test
    public void powerOnAndOffWithoutAFixBothStopListeningAtTheFirstFix() throws Exception {
        MiHomeApp app = BackgroundRunner.startApp("M2007J3SG", "us");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // no fix yet: the power on and then the power off each ask for updates
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Called directly with an empty intent while no fix exists yet, so the power off also asks
        // for updates.
        new PowerOffReceiver().onReceive(app, new Intent());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.5);
        fix.setLatitude(39.5);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(Preference.getStringPref(app, AppBehaviorData.BEHAVIOR_POWER_ON_KEY, "").contains("116.5"));
        // One fix is enough for both the power-on and power-off requests to remove their
        // listeners.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /** Now plus the minutes, on the minute. */
    private static Calendar minute(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        // Seconds and milliseconds are cleared so values built here equal times parsed back from
        // "HH:mm" strings.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String hhmm(Calendar c) {
        // Zero-padded 24-hour form, e.g. 9:05 in the evening gives "21:05".
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static void assertStarted(MiHomeApp app, Class<?> service) {
        // Consumes the next recorded service start, so successive calls check successive starts.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(service.getName(), started.getComponent().getClassName());
    }
}
