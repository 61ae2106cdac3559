/*
 * Resets the device theme by emptying the theme directory, then notifying the theme configuration
 * of a change, removing a launcher backup folder by shell and force-stopping the launcher package.
 * Framework classes and methods are reached by reflection and cached in static fields after their
 * first lookup. Each file and subdirectory is removed through a reflected remove call per path,
 * while the theme directory itself stays in place.
 */
package com.xiaomi.utils;

import android.content.res.Configuration;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.File;
import java.lang.reflect.Method;

public class ThemeUtil {
    public static final String THEME_DIR      = "/data/system/theme";
    private static Class  globalConfigurationClass,miuiConfigurationClass,shellClass;
    private static Method getMethod,getExtraConfigMethod,updateMethod,updateThemeMethod,removeMethod;

    public static void reset(){
        try {
            File f = new File(THEME_DIR);
            File[] files = f.listFiles();
            // Runs only when the directory holds more than five entries; with five or fewer, or
            // when it cannot be listed, nothing changes.
            if(files!=null&&files.length>5){
                if (deleteDir(f)) {
                    // -1 is nonzero, so sendThemeConfigurationChangeMsg goes through with its
                    // update.
                    sendThemeConfigurationChangeMsg(-1);
                    // Spaces in the path are escaped with backslashes before the shell line is
                    // built.
                    ShellUtils.execCommand("LD_LIBRARY_PATH=/vendor/lib*:/system/lib* rm -r " + "data/data/com.miui.home/app_clock_bak/".replace(" ", "\\ "), false, true);
                    // A fresh manager is built here, so the constructor's reflective lookups run
                    // again on each reset.
                    MihomeActivityManager mihomeActivityManager=new MihomeActivityManager(MiHomeApp.getContext());
                    mihomeActivityManager.forceStopPackage("com.miui.home");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void sendThemeConfigurationChangeMsg(long changes) throws Exception {
        // A change mask of 0 skips the whole update.
        if (changes != 0) {
            if(globalConfigurationClass == null) {
                globalConfigurationClass = Class.forName("miui.content.res.GlobalConfiguration");
            }
            if(miuiConfigurationClass == null) {
                miuiConfigurationClass = Class.forName("android.content.res.MiuiConfiguration");
            }
            if(getMethod == null) {
                getMethod = globalConfigurationClass.getMethod("get");
            }

            Object configurationObject = getMethod.invoke(null);
            if(getExtraConfigMethod == null) {
                getExtraConfigMethod = globalConfigurationClass.getMethod("getExtraConfig", Configuration.class);
            }
            Object miuiConfigurationObject = getExtraConfigMethod.invoke(null, configurationObject);

            if(updateThemeMethod == null) {
                updateThemeMethod = miuiConfigurationClass.getMethod("updateTheme",long.class);
            }
            // The theme change is applied to the extra config taken from configurationObject
            // before update is called, so update receives a configuration that already holds it.
            updateThemeMethod.invoke(miuiConfigurationObject, changes);
            if(updateMethod == null) {
                updateMethod = globalConfigurationClass.getMethod("update", Configuration.class);
            }
            updateMethod.invoke(null, configurationObject);
        }
    }

    // 递归删除目录下的所有文件及子目录的函数
    private static boolean deleteDir(File dir) throws Exception {
        boolean isDeleted=true;
        // Depth-first: children are removed before their parent, and a directory that cannot be
        // listed is treated as empty.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if(children!=null){
                for (int i = 0; i < children.length; i++) {
                    // The first failure returns false at once, leaving any later siblings and the
                    // parent in place.
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false; // 删除失败就立即停止
                    }
                }
            }
            // 目录此时为空，可以删除
            if (THEME_DIR.equals(dir.getAbsolutePath())) {
                // The root theme directory is only emptied, never removed, and still counts as
                // success.
                isDeleted = true;
            } else {
                // Class and method lookups are shared with the file branch below through the same
                // static fields.
                if (shellClass == null) {
                    shellClass = Class.forName("android.miui.Shell");
                }

                if (removeMethod == null) {
                    removeMethod = shellClass.getMethod("remove", String.class);
                }

                isDeleted = (Boolean) removeMethod.invoke(null,
                        dir.getAbsolutePath());
                System.out.println(1);
            }
        } else {
            if (shellClass == null) {
                shellClass = Class.forName("android.miui.Shell");
            }

            if (removeMethod == null) {
                removeMethod = shellClass.getMethod("remove", String.class);
            }
            isDeleted = (Boolean) removeMethod.invoke(null,
                    dir.getAbsolutePath());
            System.out.println(1);
        }
        return isDeleted;
    }



}
