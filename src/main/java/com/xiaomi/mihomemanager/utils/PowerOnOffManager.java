/*
 * Reads the stored times, turns each into its next moment in milliseconds with nextTime, and hands
 * the power on to SchedulePowerOn and the power off to AlarmManager. It then writes the outcome to
 * the "poweron" log. The power off alarm uses a fixed request code, so each call replaces the one
 * set before. Alarms do not survive a reboot, so this must run again at boot, which is what isBoot
 * marks.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mihome.background.PowerOffReceiver;
import com.xiaomi.mihomemanager.MiHomeApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Sets the scheduled power on and off from the stored prefs: "power_on_time" and
 * "power_off_time" (HH:mm), "power_on_date" (yyyy-MM-dd, the first day of the showing) and
 * "loop_power_on" (power on every day, on by default). The power on is a wake-up time handed to
 * the system (SchedulePowerOn), the power off an alarm to PowerOffReceiver.
 */
public class PowerOnOffManager {
    private static final String TAG = "PowerOnOffManager";
    /**
     * Together with FLAG_UPDATE_CURRENT, this request code makes a later call update the same
     * PendingIntent, so it does not add a second alarm.
     */
    private static final int REQUEST_POWER_OFF = 2;
    private static PowerOnOffManager sInstance;

    private PowerOnOffManager() {
    }

    public static synchronized PowerOnOffManager getInstance() {
        if (sInstance == null) {
            sInstance = new PowerOnOffManager();
        }
        return sInstance;
    }

    /**
     * Sets the next power on and power off. Before power_on_date the power on is on that day.
     * At boot (isBoot) the daily power on is set again only while loop_power_on is on; new times
     * (isBoot false) always set it.
     */
    public void setPowerOnOff(boolean isBoot) {
        Context context = MiHomeApp.getContext();
        String powerOnTime = Preference.getStringPref(context, "power_on_time", "");
        String powerOffTime = Preference.getStringPref(context, "power_off_time", "");
        String powerOnDate = Preference.getStringPref(context, "power_on_date", "");
        // An unset loop_power_on counts as on.
        boolean loopPowerOn = Preference.getBooleanPref(context, "loop_power_on", true);

        long powerOn = nextTime(powerOnTime, powerOnDate);
        // For example, at boot with loop_power_on off the power on is skipped, while a call with
        // isBoot false sets it whatever the loop setting.
        if (powerOn > 0 && (!isBoot || loopPowerOn)) {
            SchedulePowerOn.setWakeUpTime(context, Device.PACKAGE, powerOn);
        }
        // Power off takes no date, so it always falls within the next 24 hours.
        long powerOff = nextTime(powerOffTime, "");
        // 0 means the time is unset or invalid. Nothing is scheduled then, and an alarm set
        // earlier is not cancelled here.
        if (powerOff > 0) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_POWER_OFF,
                    new Intent(context, PowerOffReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Exact and allowed while idle, so the power off fires on its minute even when the
            // device is dozing.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, powerOff, pendingIntent);
        }
        // Written only while the "poweron" log switch is on.
        FileUtils.writeLogInfo2File("poweron", "【 setPowerOnOff 】 boot = " + isBoot + ", loop = " + loopPowerOn
                + ", on = " + powerOnTime + " " + powerOnDate + " -> " + DateUtils.dateFormat(powerOn)
                + ", off = " + powerOffTime + " -> " + DateUtils.dateFormat(powerOff));
    }

    /**
     * The next moment at time ("HH:mm"), not before date ("yyyy-MM-dd", may be empty), in
     * milliseconds; 0 when time is not given or not valid.
     */
    private static long nextTime(String time, String date) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        // "7:30" splits into hour 7 and minute 30. "7" gives minute 0. ":30" fails to parse and
        // yields 0.
        String[] parts = time.trim().split(":");
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        try {
            if (!TextUtils.isEmpty(date)) {
                // Parses to local midnight of that day.
                Date day = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                // A date of today or earlier is not after now, so it is ignored and the day stays
                // today. A later date moves the day to it.
                if (day.after(now.getTime())) {
                    next.setTime(day);
                }
            }
            // Calendar is lenient, so an hour such as 25 rolls over to 01:00 of the following day
            // and does not fail.
            next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            next.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        } catch (ParseException | NumberFormatException e) {
            Log.e(TAG, time + " " + date + ": " + e);
            return 0;
        }
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // Example: at 22:00 with "07:30" and no date, today 07:30 is not after now, so the result
        // is tomorrow at 07:30. A date three days ahead is already after now and stays unchanged.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next.getTimeInMillis();
    }
}
