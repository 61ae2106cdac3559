/*
 * Keeps a running total of experience time in a stored preference. startClock records a start
 * moment, endClock adds the elapsed milliseconds to the total, and the clearing methods lower or
 * zero it. ifClearClock stores today's date and zeroes the total once the stored date differs, so
 * the total covers a single calendar day.
 */
package com.xiaomi.utils;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.text.SimpleDateFormat;

public class ClockingUtils {

    private static long startTime;
    private static long endTime;

    public static final String EXPERICE_TIME = "experience_time";
    public static final String SYSDATE_TIME  = "sysdata_time";

    public  static SimpleDateFormat  sf = new  SimpleDateFormat("yyyy-MM-dd");     

    public static void startClock() {
        startTime = System.currentTimeMillis();
    }

    public static void endClock() {
        endTime = System.currentTimeMillis();
        long mExperienceTime = Preference.getLongPref(MiHomeApp.getContext(),EXPERICE_TIME,0l);
        // Nothing is added unless startClock has run since the last clear and the clock has moved
        // forward.
        if (startTime != 0 && endTime > startTime) {
            mExperienceTime += endTime - startTime;
            Preference.setLongPref(MiHomeApp.getContext(),EXPERICE_TIME,mExperienceTime);
        }
    }

    public static void clearClock(long expericeTime) {
        startTime = 0l;
        endTime = 0l;
        if (expericeTime != 0l) {
            long mExperienceTime = Preference.getLongPref(MiHomeApp.getContext(),EXPERICE_TIME,0l);
            // Subtracts the given amount but floors at zero: a stored 5000 minus 3000 leaves 2000,
            // while minus 7000 leaves 0.
            if (mExperienceTime > expericeTime) {
                Preference.setLongPref(MiHomeApp.getContext(),EXPERICE_TIME,mExperienceTime - expericeTime);
            } else {
                Preference.setLongPref(MiHomeApp.getContext(),EXPERICE_TIME,0l);
            }
        }
    }

    public static void clearClock() {
        startTime = 0;
        endTime = 0;
        Preference.setLongPref(MiHomeApp.getContext(),EXPERICE_TIME,0l);
    }

    /**
     * 日期变化后清零累计的体验时间
     */
    public static void ifClearClock(){
        long timeMillis = System.currentTimeMillis();
        String current_time =  sf.format(timeMillis).trim();
        String temp_data =  Preference.getStringPref(MiHomeApp.getContext(),SYSDATE_TIME,null);
        // On the first call only the date is recorded and the total is left alone.
        if(temp_data == null){
            Preference.setStringPref(MiHomeApp.getContext(),SYSDATE_TIME,current_time);
        }else{
            if(!temp_data.equalsIgnoreCase(current_time.toString())){
                ClockingUtils.clearClock();;
                Preference.setStringPref(MiHomeApp.getContext(),SYSDATE_TIME,current_time);
            }
        }
    }
}
