/*
 * Wi-Fi helpers: a connectivity check, a formatter for the int addresses in DhcpInfo fields, and
 * one shared WifiAdmin built lazily from the application context. WifiAdmin's reconnect step uses
 * isWifiConnected, and the fields from its getDhcpInfo are what intToIp formats.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.xiaomi.mihomemanager.MiHomeApp;

public class WifiUtils {
    private static WifiAdmin sWifiAdmin;

    /**
     * synchronized, so two threads racing on the first call still share one WifiAdmin.
     */
    public static synchronized WifiAdmin getWifiAdmin() {
        if (sWifiAdmin == null) {
            sWifiAdmin = new WifiAdmin(MiHomeApp.getContext());
        }
        return sWifiAdmin;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo gives null when the device has no Wi-Fi network type, and that counts as
        // not connected.
        return info != null && info.isConnected();
    }

    /**
     * An address packed into an int as DhcpInfo holds it (lowest byte first) as dotted text, e.g.
     * 0x0101A8C0 gives "192.168.1.1".
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    /**
     * Turns the Wi-Fi radio on and off and reconnects it to the saved networks.
     */
    public static class WifiAdmin {
        private final Context mContext;
        private final WifiManager mWifiManager;

        WifiAdmin(Context context) {
            // With the application context, the shared static instance can outlive any Activity
            // without holding on to it.
            mContext = context.getApplicationContext();
            mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        }

        /**
         * Whether the Wi-Fi radio is on.
         */
        public boolean getWifiState() {
            return mWifiManager.isWifiEnabled();
        }

        public void changeWifiState(boolean enabled) {
            // The result of setWifiEnabled is not returned, so getWifiState is how a caller sees
            // whether the radio changed.
            mWifiManager.setWifiEnabled(enabled);
        }

        /**
         * With the radio on but no connection, asks it to reconnect to a saved network.
         */
        public void ifConnectWifi() {
            if (mWifiManager.isWifiEnabled() && !isWifiConnected(mContext)) {
                mWifiManager.reconnect();
            }
        }

        public DhcpInfo getDhcpInfo() {
            return mWifiManager.getDhcpInfo();
        }
    }
}
