/*
 * Keeps a running "experience time" total, in milliseconds, under the preference experience_time.
 * startClock records a start time, and endClock adds the elapsed time since then to the stored
 * total. The clearClock variants subtract from or zero that total. ifClearClock zeroes it once the
 * saved yyyy-MM-dd date differs from today's. startTime and endTime are static fields shared by
 * all callers and are not persisted.
 */
package com.xiaomi.mihomemanager.utils;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.text.SimpleDateFormat;

public class ClockingUtils {
    private static long startTime;
    private static long endTime;

    /**
     * The only change to this counter here is the decrease in clearClock(long, int).
     */
    public static volatile int  picupCount = 0;

    /**
     * Its output is the per-day key compared by ifClearClock.
     */
    public static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

    public static void startClock() {
        startTime = System.currentTimeMillis();
    }

    public static void endClock() {
        endTime = System.currentTimeMillis();
        long exp_time = Preference.getLongPref(MiHomeApp.getContext(),"experience_time",0);
        // The total grows only when a start was recorded and time moved forward. For example,
        // start 1000, end 4000 and a stored 500 give 3500.
        if(startTime != 0 && endTime > startTime) {
            exp_time += endTime-startTime;
            Preference.setLongPref(MiHomeApp.getContext(), "experience_time", exp_time);
        }
    }

    /**
     * Subtracts stime from the stored total, floored at zero: stored 5000 with stime 2000 gives
     * 3000, and with stime 6000 gives 0. An stime of 0 leaves the total unchanged.
     */
    public static void clearClock(long stime,int picup){
        startTime = 0;
        endTime = 0;
        if(stime != 0) {
            long exp_time = Preference.getLongPref(MiHomeApp.getContext(), "experience_time", 0);
            if(exp_time > stime) {
                exp_time -= stime;
                Preference.setLongPref(MiHomeApp.getContext(), "experience_time", exp_time);
            } else {
                Preference.setLongPref(MiHomeApp.getContext(), "experience_time", 0);
            }
        }
        // The counter is floored at zero the same way: 5 minus 2 is 3, and 2 minus 5 becomes 0.
        if( picupCount > picup )
            picupCount -= picup;
        else
            picupCount = 0;
    }

    public static void clearClock() {
        startTime = 0;
        endTime = 0;
        Preference.setLongPref(MiHomeApp.getContext(),"experience_time",0);
    }

    public static void ifClearClock() {
        long current=System.currentTimeMillis();
        String date = sf.format(current).trim();
        String savedDate = Preference.getStringPref(MiHomeApp.getContext(), "sysdata_time",null);
        // The first call only saves today's date. A later call on a different date zeroes the
        // total and then saves the new date.
        if(savedDate == null) {
            Preference.setStringPref(MiHomeApp.getContext(),"sysdata_time",date);
        } else if(!savedDate.equalsIgnoreCase(date.toString())) {
            clearClock();
            Preference.setStringPref(MiHomeApp.getContext(),"sysdata_time",date);
        }
    }

}
