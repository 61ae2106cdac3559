// Stand-in for the vendor's OneTrack analytics SDK: takes the calls and records nothing.
package com.xiaomi.onetrack;

import android.content.Context;

import java.util.Map;

public class OneTrack {

    public enum Mode {
        APP
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack();
    }

    public static void setDebugMode(boolean debug) {
    }

    public void track(String eventName, Map<String, Object> params) {
    }

    private OneTrack() {
    }
}
