/*
 * Date helpers built on SimpleDateFormat and Calendar in the device's default time zone:
 * isStartDate compares now with the power_on_date preference, and the rest format the current time
 * or a millisecond value as text.
 */
package com.xiaomi.mihomemanager.utils;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static boolean isStartDate(){
        String powerOnDate = Preference.getStringPref(MiHomeApp.getContext(), "power_on_date", "");

        FileUtils.writeLogInfo2File("poweron", "powerOnDate： " + powerOnDate);

        // An empty preference, or text that does not parse as yyyy-MM-dd, returns false.
        if (!TextUtils.isEmpty(powerOnDate)){
            //创建一个格式化类
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date powerOnDateFormat = null;
            try {
                powerOnDateFormat = format.parse(powerOnDate);
            } catch (ParseException e) {
                Log.e("DateUtils", e.toString());
                return false;
            }

            Date nowDate = Calendar.getInstance().getTime();

            Calendar powerOn = Calendar.getInstance();
            Calendar now = Calendar.getInstance();

            powerOn.setTimeZone(TimeZone.getDefault());
            // The parsed date has no time part, so powerOn is 00:00 local time on that day.
            powerOn.setTime(powerOnDateFormat);

            now.setTimeZone(TimeZone.getDefault());
            now.setTime(nowDate);

            FileUtils.writeLogInfo2File("poweron", "powerOnDateFormat： "+ powerOn.toString() + "    __    nowDateFormat："
                    + now.toString() + "   ____  isStart = " + now.before(powerOn));

            // True when now is on or after that midnight: any moment of the stored day itself
            // already counts as started, and every earlier day returns false.
            return !now.before(powerOn);
        }
        return false;
    }

    public static String millis2String() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new java.util.Date());
    }

    public static String millis2yyyyMMddString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new java.util.Date());
    }

    /**
     * 根据输入的毫秒值按自定义的格式转换成字符串
     * 如：2017-01-02 17:30:01
     * y 表示年的字母
     * M 表示月份的字母
     * d 表示日期的字母
     * H 表示24小时的字母
     * h 表示12小时的字母
     * m 表示分钟的字母
     * s 表示秒的字母
     *
     * @param Millis 毫秒数
     * @return 时间字符串
     */
    public static String dateFormat(long Millis) {
        Date date = new Date(Millis);
        // A new formatter is built on each call, since SimpleDateFormat instances keep mutable
        // state and are not safe to share between threads.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simple.format(date);
    }
}
