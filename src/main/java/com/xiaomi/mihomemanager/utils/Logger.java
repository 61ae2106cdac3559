/*
 * Writes error and debug log messages, splitting long text into pieces of at most 3072 characters,
 * each logged as its own entry. A null or empty tag or message is dropped without logging. e and d
 * share the same logic at different log levels.
 */
package com.xiaomi.mihomemanager.utils;

import android.util.Log;

public class Logger {
    public static void e(String tag, String content) {
        if (tag == null || tag.length() == 0
                || content == null || content.length() == 0)
            return;

        int segmentSize = 3 * 1024;
        long length = content.length();

        if (length <= segmentSize) {
            Log.e(tag, content);
        } else {
            // For example, a 7000-character message is logged as 3072 characters, then 3072, and
            // the remaining 856 after the loop.
            while (content.length() > segmentSize) {
                String logContent = content.substring(0, segmentSize);
                content = content.substring(segmentSize);
                Log.e(tag, logContent);
            }
            Log.e(tag, content);
        }
    }
    public static void d(String tag, String content) {
        if (tag == null || tag.length() == 0
                || content == null || content.length() == 0)
            return;

        int segmentSize = 3 * 1024;
        long length = content.length();

        if (length <= segmentSize) {
            Log.d(tag, content);
        } else {
            // Same splitting as e: each pass logs the first 3072 characters and keeps the rest for
            // the next pass.
            while (content.length() > segmentSize) {
                String logContent = content.substring(0, segmentSize);
                content = content.substring(segmentSize);
                Log.d(tag, logContent);
            }
            Log.d(tag, content);
        }
    }
}
