package com.xiaomi.mihomemanager.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device administrator component that DeviceMethod activates and acts through.
 */
public class DeviceReceiver extends DeviceAdminReceiver {
}
