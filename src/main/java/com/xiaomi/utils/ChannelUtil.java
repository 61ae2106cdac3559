/*
 * Reads the distribution channel from marker entries inside the app's own installed package
 * archive, and falls back to "cn" when none is found.
 */
package com.xiaomi.utils;

import android.content.pm.ApplicationInfo;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    /**
     * Codes are checked in this order and the first whose META-INF/michannel_<code> entry exists
     * wins, so an archive holding both the tw and in markers yields "tw".
     */
    private static final String[] CHANNELS = new String[] { "cn", "tw", "hk", "za", "in" ,"suning"};

    public static String getChannel() {
        String channel = null;
        ApplicationInfo info = MiHomeApp.getInstance().getApplicationInfo();
        String path = info.sourceDir;
        ZipFile zip = null;
        try {
            zip = new ZipFile(path);
            for (int i = 0; i < CHANNELS.length; i++) {
                String name = "META-INF/michannel_" + CHANNELS[i];
                ZipEntry entry = zip.getEntry(name);
                if (entry != null) {
                    channel = CHANNELS[i];
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The archive is closed on every path, including after a read error.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel == null ? "cn" : channel;
    }
}
