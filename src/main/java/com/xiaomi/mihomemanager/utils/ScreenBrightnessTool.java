/*
 * Reads and writes the system screen brightness, brightness mode and screen-off timeout through
 * Settings.System, and previews brightness for a single window. Builder snapshots the current
 * settings into an instance, whose constructor also loads the platform's brightness range into
 * static fields. setBrightness and brightnessPreviewFromPercent both map a percentage onto that
 * range, so an instance must exist before the static preview helper is used.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

/**
 *
 * 设置屏幕的亮度
 */
public class ScreenBrightnessTool {

    private Context context;
    private int sysBrightness;
    private boolean sysAutomaticMode;
    private int screenOffTime;

    public static final int MAX_BRIGHTNESS = 100;
    public static final int MIN_BRIGHTNESS = 0;
    public static final int ACTIVITY_BRIGHTNESS_AUTOMATIC = -1;
    /**
     * 亮度模式为手动
     */
    public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
    /**
     * 亮度模式为自动
     */
    public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;
    /**
     * 默认的亮度值
     */
    public static final int SCREEN_BRIGHTNESS_DEFAULT = 75;

    /**
     * Platform brightness range read from the framework config resources, shared by all instances
     * and rewritten by each constructor call.
     */
    private static int mMaxBrighrness;
    private static int mMinBrighrness;

    private ScreenBrightnessTool(Context context, int sysBrightness,
                                 boolean sysAutomaticMode, int screenOffTime) {
        super();

        this.context = context;
        this.sysBrightness = sysBrightness;
        this.sysAutomaticMode = sysAutomaticMode;
        this.screenOffTime = screenOffTime;
        mMaxBrighrness =context.getResources().getInteger(context.getResources().getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android"));
        mMinBrighrness =context.getResources().getInteger(context.getResources().getIdentifier("config_screenBrightnessSettingMinimum", "integer", "android"));
    }

    /**
     * Returns null if any of the three settings is missing, so callers must check the result.
     */
    public static ScreenBrightnessTool Builder(Context context) {

        int sysBrightness;
        int screenOffTime;
        boolean sysAutomaticMode;
        try {
            sysBrightness = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            screenOffTime = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT);
            sysAutomaticMode = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE) == SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            return null;
        }

        ScreenBrightnessTool screenBrightnessTool = new ScreenBrightnessTool(
                context, sysBrightness, sysAutomaticMode, screenOffTime);

        return screenBrightnessTool;
    }

    /**
     * Reflects the mode at build time or the last setMode call on this instance.
     */
    public boolean getSystemAutomaticMode() {
        return sysAutomaticMode;
    }

    /**
     * Snapshot taken at build time; setBrightness does not update it.
     */
    public int getSystemBrightness() {
        return sysBrightness;
    }

    /**
     * 设置亮度模式
     *
     * @param state 亮度模式状态 值为0或者1 0对应手动,1表示自动
     */
    public void setMode(int state) {
        if (state != SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                && state != SCREEN_BRIGHTNESS_MODE_MANUAL) {
            return;
        }

        sysAutomaticMode = state == SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        ContentResolver cr = context.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE,
                state);
    }

    /**
     * Maps a 0–100 percentage linearly onto the platform range: with min 10 and max 255, 50 gives
     * 10 + 245 * 50 / 100 = 132.5, truncated to 132. Out-of-range input is clamped, e.g. 120 gives
     * 304, which is cut to 255.
     */
    public void setBrightness(int brightness) {

        int screen_brightness = (int) (mMinBrighrness + (float) (mMaxBrighrness - mMinBrighrness) * brightness / 100);
        FileUtils.writeLogInfo2File("voice", "\u3010 setBrightness \u3011 , brightness = " + brightness + ", mMaxBrighrness = " + mMaxBrighrness + ", mMinBrighrness = " + mMinBrighrness + ", MAX_BRIGHTNESS = " + MAX_BRIGHTNESS + ", MIN_BRIGHTNESS = " + MIN_BRIGHTNESS + ", screen_brightness = " + screen_brightness);
        if (screen_brightness > mMaxBrighrness) {
            screen_brightness = mMaxBrighrness;
        } else if (screen_brightness < mMinBrighrness) {
            screen_brightness = mMinBrighrness;
        }
        final ContentResolver cr = context.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, screen_brightness);
        Uri brightnessUri = Settings.System.getUriFor("screen_brightness");
        // Notifies observers of the brightness URI so listeners see the new value.
        cr.notifyChange(brightnessUri, null);
    }

    /**
     * 本进程预览亮度
     */
    public static void brightnessPreview(Activity activity, float brightness) {
        Window localWindow = activity.getWindow();
        WindowManager.LayoutParams params = localWindow.getAttributes();
        params.screenBrightness = brightness;
        localWindow.setAttributes(params);
    }

    /**
     * Maps percent 0..1 onto window brightness from min/max up to 1: with min 10, max 255 and
     * percent 0.5 the result is 0.5 + 0.5 * 0.039 ≈ 0.52. Before any instance is built both
     * statics are 0 and the ratio is NaN.
     */
    public static void brightnessPreviewFromPercent(Activity activity, float percent) {
        float brightness = percent + (1 - percent) * ((float) mMinBrighrness / mMaxBrighrness);
        brightnessPreview(activity, brightness);
    }


    /**
     * Writes the system screen-off timeout, which Settings.System stores in milliseconds.
     */
    public void setScreenOffTime(int time) {
        final ContentResolver cr = context.getContentResolver();
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, time);

    }
}
