/*
 * Finds the app's distribution channel by opening the installed APK as a zip archive and looking
 * for an entry named META-INF/michannel_ followed by a channel name. It tries the names in the
 * order of the CHANNELS array and returns the first one whose entry exists. If no entry matches,
 * or reading the archive fails, it returns "mihome".
 */
package com.xiaomi.mihomemanager.utils;

import com.xiaomi.mihomemanager.MiHomeApp;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    public final static String BP = "bp";
    public final static String BPTV = "bptv";
    public final static String OFF_LINE = "offline";
    public final static String MI_HOME = "mihome";
    public final static String SUNING = "suning";//苏宁
    public final static String XD = "xd";
    public final static String AGENT = "agent";
    public final static String EXP = "exp";
    public final static String OP = "op";
    public final static String IN_OFF = "inoff";
    public final static String PAD_PACKAGE = "padpackage";//平板套机
    public final static String PLYYS = "plyys";
    public final static String JPYYS = "jpyys";

    /**
     * The order matters because getChannel returns the first match: an APK carrying both a
     * michannel_xd and a michannel_bp entry reports "xd".
     */
    private final static String[] CHANNELS = {MI_HOME, SUNING, XD, AGENT,
            EXP, OP, IN_OFF, OFF_LINE, PAD_PACKAGE, BP, BPTV, PLYYS, JPYYS};

    public static String getChannel() {
        ZipFile appZipFile = null;
        try {
            //获取当前Apk的路径
            String appSourceDir = MiHomeApp.getContext().getApplicationInfo().sourceDir;
            appZipFile = new ZipFile(appSourceDir);
            for (int i = 0; i < CHANNELS.length; i++) {
                ZipEntry entry = appZipFile.getEntry("META-INF/michannel_" + CHANNELS[i]);
                if (entry != null) {
                    return CHANNELS[i];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != appZipFile) {
                try {
                    // Closing in finally releases the archive on every path, including the early
                    // return from inside the loop.
                    appZipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no marker entry exists or an IOException was caught.
        return MI_HOME;
    }

}
