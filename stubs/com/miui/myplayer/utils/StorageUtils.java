// Stand-in for com.miui.myplayer's StorageUtils: folder helper.
package com.miui.myplayer.utils;

import java.io.File;

public class StorageUtils {

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    private StorageUtils() {
    }
}
