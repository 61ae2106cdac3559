/*
 * Reports an API call's outcome to FirebaseManager as an "ms_api" track holding the name, code and
 * message. Success codes are reported only in debug builds. The exception is a null-data success
 * from an endpoint outside the listed three, which is always reported, with its message replaced
 * by "api data is NULL".
 */
package com.xiaomi.mihomemanager.utils;

import android.text.TextUtils;

import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;

import java.util.HashMap;

public class ApiTrackEventUtils {

    public static void trackEvent(String apiName, int resultCode, Object data, String resultMsg) {
        // Both 200 and 0 count as success; every other code is reported with the caller's message
        // unchanged.
        if (resultCode == 200 || resultCode == 0) {
            if (data != null) {
                if (!AppUtils.isDebug(MiHomeApp.getContext())) {
                    return;
                } else {
                    resultMsg = "api success";
                }
            } else {
                // Null data from these three endpoints is handled like a success carrying data.
                if (TextUtils.equals(apiName, "sync/behavior")
                        || TextUtils.equals(apiName, "/app/requesttime")
                        || TextUtils.equals(apiName, "phone/version/get-version")) {
                    if (!AppUtils.isDebug(MiHomeApp.getContext())) {
                        return;
                    } else {
                        resultMsg = "api success";
                    }
                } else {
                    resultMsg = "api data is NULL";
                }
            }
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("ms_b_api_name", apiName);
        map.put("ms_b_api_code", String.valueOf(resultCode));
        map.put("ms_b_api_msg", resultMsg);

        FirebaseManager.getInstance().monitorEvent(
                new Track.Builder()
                        .setTip("ms_api")
                        .setMap(map)
                        .build()
        );
    }
}
