/*
 * Resets the device theme by emptying the theme folder, pushing a theme change through the
 * platform configuration, removing a launcher clock backup and force-stopping the launcher. It
 * also reads the current theme id from the theme provider and can launch a view request for a
 * local resource. Platform-only classes are reached by reflection, and the Class and Method
 * objects it finds are kept in static fields after their first lookup.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 主题配置工具类
 * reset：用于重置主题
 */
public class ThemeUtil {
    /**
     * Reflection handles are looked up on first use and then reused; a lookup that throws leaves
     * its field null, so the next call tries again.
     */
    private static Class globalConfigurationClass;
    private static Class miuiConfigurationClass;
    private static Method getExtraConfigMethod;
    private static Method updateThemeMethod;
    private static Method updateMethod;
    private static Class shellClass;
    private static Method removeMethod;
    private static Method getMethod;
    public static final String THEME_DIR = "/data/system/theme";//主题信息存放的文件夹

    /**
     * 重置设置
     */
    public static void reset() {
        try {
            File fileDir = new File(THEME_DIR);
            // Runs only when the folder exists, can be listed and holds more than five entries;
            // for example, six entries trigger a reset and five do not, and listFiles returns null
            // when the folder can't be listed.
            if (fileDir.listFiles() != null && fileDir.listFiles().length > 5) {
                if (deleteDir(fileDir)) {
                    // The launcher cleanup and stop run only after every entry was removed; -1
                    // goes in as the theme id, and any id other than 0 triggers the update.
                    sendThemeConfigurationChangeMsg(-1);
                    ShellUtils.execCommand("LD_LIBRARY_PATH=/vendor/lib*:/system/lib* rm -r "
                            + ("data/data/com.miui.home/app_clock_bak/").replace(" ", "\\ ")
                            , false, true);
                    MihomeActivityManager.getInstance().forceStopPackage("com.miui.home");
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing reflected class, is printed and swallowed, so
            // callers can't tell whether the reset happened.
            e.printStackTrace();
        }
    }

    public static void sendThemeConfigurationChangeMsg(long themeId) throws Exception {
        // A theme id of 0 does nothing. Otherwise the global configuration is fetched, its extra
        // config takes the new id, and the global configuration is written back; update must come
        // last because it pushes the object just changed.
        if (themeId != 0) {
            if (globalConfigurationClass == null) {
                globalConfigurationClass = Class.forName("miui.content.res.GlobalConfiguration");
            }
            if (miuiConfigurationClass == null) {
                miuiConfigurationClass = Class.forName("android.content.res.MiuiConfiguration");
            }
            if (getMethod == null) {
                getMethod = globalConfigurationClass.getMethod("get");
            }
            Object globalConfiguration = getMethod.invoke(null);
            if (getExtraConfigMethod == null) {
                getExtraConfigMethod = globalConfigurationClass.getMethod("getExtraConfig", Configuration.class);
            }
            Object extraConfig = getExtraConfigMethod.invoke(null, globalConfiguration);
            if (updateThemeMethod == null) {
                updateThemeMethod = miuiConfigurationClass.getMethod("updateTheme", long.class);
            }
            updateThemeMethod.invoke(extraConfig, themeId);
            if (updateMethod == null) {
                updateMethod = globalConfigurationClass.getMethod("update", Configuration.class);
            }
            updateMethod.invoke(null, globalConfiguration);
        }
    }

    /**
     * 删除该文件夹下所有的文件和文件夹
     */
    private static boolean deleteDir(File dir) throws Exception {
        // Works depth-first, removing children before their parent; the first child that fails
        // returns false and leaves later siblings in place.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }

            // 目录此时为空，主题根目录本身保留
            if (dir.getAbsolutePath().equals("/data/system/theme")) {
                return true;
            }
        }

        // Files and nested folders reach this point, while the THEME_DIR root returns earlier and
        // is kept; removal goes through the reflected Shell remove, and its boolean result is
        // returned.
        if (shellClass == null) {
            shellClass = Class.forName("android.miui.Shell");
        }
        if (removeMethod == null) {
            removeMethod = shellClass.getMethod("remove", String.class);
        }
        Object r = removeMethod.invoke(null, dir.getAbsolutePath());
        System.out.println(1);
        return (boolean) r;
    }

    /**
     * 判断当前系统的主题是否是默认主题。
     *
     * @param context
     */
    public static boolean isDefaultSystemTheme(Context context) {
        String systemTheme = getSystemTheme(context);
        // A missing, empty or "0" local id all count as the default theme.
        return TextUtils.isEmpty(systemTheme) || TextUtils.equals("0", systemTheme);
    }

    public static String getSystemTheme(Context context) {
        String local_id = null;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = new String[]{"local_id"};
        Cursor cursor = null;
        try {
            // Reads the local_id column of the first row; the result stays null when the provider
            // is absent, returns no rows or throws.
            cursor = resolver.query(Uri.parse("content://com.android.thememanager.provider/theme"), projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getCount() != 0)
                    local_id = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return local_id;
    }

    /**
     * 直接重置当前主题为默认主题
     */
    public static void resetTheme(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK lets this start from a non-activity context; failures such as finding no
            // matching activity are only printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse("ViewLocalResource://view.local.resource#0"));
            intent.putExtra("REQUEST_APPLY_EVENT", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
