/*
 * Reads and writes a string set under a given key in the app's default shared preferences.
 */
package com.xiaomi.mihomelib.network.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/***
 * PreferenceUtils for setting shared preferences
 */
public class PreferenceUtils {

    /**
     * Returns null when context is null; otherwise returns the stored set, or the given default
     * when the key is absent. Android does not allow callers to modify the returned set.
     */
    public static Set<String> getSetPref(Context context, String key, HashSet<String> hashSet) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences == null ? hashSet : preferences.getStringSet(key, hashSet);
    }

    public static void setSetPref(Context context, String key, Set<String> hashSet) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putStringSet(key, hashSet);
                // commit writes to disk synchronously on the calling thread, and its boolean
                // result is not checked.
                editor.commit();
            }
        }
    }
}
