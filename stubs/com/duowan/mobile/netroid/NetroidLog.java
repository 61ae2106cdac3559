// Stand-in for Netroid's NetroidLog: writes to the Android log under the tag "Netroid".
package com.duowan.mobile.netroid;

import android.util.Log;

public class NetroidLog {

    public static void e(String message) {
        Log.e("Netroid", message);
    }

    private NetroidLog() {
    }
}
