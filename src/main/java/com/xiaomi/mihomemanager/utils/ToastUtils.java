/*
 * Shows toasts from literal text, string resources or format strings, short by default or with a
 * given duration; every overload ends in the CharSequence-and-duration version, which is the only
 * one that displays anything.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int resId) {
        show(context, context.getResources().getText(resId), Toast.LENGTH_SHORT);
    }

    /**
     * With two int arguments, Java picks this fixed-arity overload over the varargs format one, so
     * the second int is taken as a duration.
     */
    public static void show(Context context, int resId, int duration) {
        show(context, context.getResources().getText(resId), duration);
    }

    public static void show(Context context, CharSequence msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A null context is ignored here, but the resource and format overloads call
     * context.getResources() first, so they need a non-null context.
     */
    public static void show(Context context, CharSequence msg, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, duration).show();
    }

    public static void show(Context context, int msgFormatId, Object... formatArgs) {
        String format = context.getResources().getString(msgFormatId);
        String msg = String.format(format, formatArgs);
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msgFormat, Object... formatArgs) {
        show(context, String.format(msgFormat, formatArgs), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int msgFormatId, int duration, Object... formatArgs) {
        String format = context.getResources().getString(msgFormatId);
        String msg = String.format(format, formatArgs);
        show(context, msg, duration);
    }

    public static void show(Context context, String msgFormat, int duration, Object... formatArgs) {
        show(context, String.format(msgFormat, formatArgs), duration);
    }
}
