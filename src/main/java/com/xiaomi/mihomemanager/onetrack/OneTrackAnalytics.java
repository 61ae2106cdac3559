/*
 * Keeps one static OneTrack client. init builds it with this app id, the "xiaomi" channel, app
 * mode and exception catching, then turns on debug mode. track forwards events to that client, so
 * init must run before any track call.
 */
package com.xiaomi.mihomemanager.onetrack;

import android.content.Context;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.Map;

public class OneTrackAnalytics {

    private static final String app_id = "YOUR_ONETRACK_APP_ID";
    private static OneTrack sOneTrack;

    public OneTrackAnalytics() {
    }

    public static void init(Context context) {
        sOneTrack = OneTrack.createInstance(context,
                new Configuration.Builder()
                        .setAppId(app_id)
                        .setChannel("xiaomi")
                        .setMode(OneTrack.Mode.APP)
                        .setExceptionCatcherEnable(true).build());

        OneTrack.setDebugMode(true);
    }

    public static void track(String eventName, Map<String, Object> params) {
        sOneTrack.track(eventName, params);
    }
}
