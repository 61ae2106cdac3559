/*
 * Makes the app install from a temporary copy of its APK that carries one extra, empty zip entry
 * naming the channel, swapped in before the base context is attached.
 */
package com.xiaomi.mihomemanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * MiHomeApp installed from a channel build, as a device would be set up (the host's part): the
 * app's APK (ApplicationInfo.sourceDir) is a copy of the built one that carries the marker entry
 * META-INF/michannel_CHANNEL. Used with @Config(application = ChannelApp.class); sChannel is set
 * before the app starts.
 */
public class ChannelApp extends MiHomeApp {

    /** The channel of the next app to start; null keeps the built APK as it is. */
    public static String sChannel;

    @Override
    protected void attachBaseContext(Context base) {
        if (sChannel != null) {
            ApplicationInfo info = base.getApplicationInfo();
            // This happens before super.attachBaseContext, so the superclass's attach step already
            // runs with the copy in place.
            info.sourceDir = channelApk(info.sourceDir, sChannel);
        }
        super.attachBaseContext(base);
    }

    private static String channelApk(String builtApk, String channel) {
        try {
            // For example, channel "abc" gives a file named like channel-abc…apk in the temp
            // directory, which is deleted when the JVM exits.
            Path apk = Files.createTempFile("channel-" + channel, ".apk");
            apk.toFile().deleteOnExit();
            // REPLACE_EXISTING is needed because createTempFile has already created the file.
            Files.copy(Paths.get(builtApk), apk, StandardCopyOption.REPLACE_EXISTING);
            // The entry is written through a zip file system over the copy, and its changes reach
            // the file when that file system closes at the end of the try.
            try (FileSystem zip = FileSystems.newFileSystem(apk)) {
                Files.createDirectories(zip.getPath("META-INF"));
                Files.write(zip.getPath("META-INF/michannel_" + channel), new byte[0]);
            }
            return apk.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
