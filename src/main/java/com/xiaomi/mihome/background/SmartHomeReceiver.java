/*
 * Handles the smart-home "addToMiJia" broadcast by storing the id and model of the first listed
 * device in preferences. The keys are public constants, so other classes can read the stored pair
 * back.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.smarthome.device.api.DeviceStat;
import com.xiaomi.mihomemanager.utils.Preference;

import java.util.ArrayList;

public class SmartHomeReceiver extends BroadcastReceiver {
    private static final String SMART_HOME_CODE = "com.xiaomi.smarthome.addToMiJia";
    public static final String SMARTHOME_DEVICE_ID =  "smarthome_device_id";
    public static final String SMARTHOME_DEVICE_MODEL =  "smarthome_device_model";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), SMART_HOME_CODE)) {
            ArrayList<DeviceStat> deviceStatList = new ArrayList<>();
            // The empty list built on the line above is replaced at once. A missing extra gives
            // null, which the next check handles.
            deviceStatList = intent.getParcelableArrayListExtra("device_list");
            if (deviceStatList == null || deviceStatList.isEmpty()) {
                return;
            }
            // Only the first device is kept and later entries are ignored. Each broadcast
            // overwrites the previously stored pair.
            String dId = deviceStatList.get(0).did;
            String model = deviceStatList.get(0).model;
            Preference.setStringPref(context, SMARTHOME_DEVICE_ID, dId);
            Preference.setStringPref(context, SMARTHOME_DEVICE_MODEL, model);

        }
    }

}
