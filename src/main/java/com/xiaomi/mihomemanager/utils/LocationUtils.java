/*
 * Reads the device's last known location from the network or GPS provider and, when none is
 * cached, asks the system for a fresh fix. That fix goes to a listener registered beforehand.
 * State lives in two static fields: the callback set through setLocationChangListener and the
 * latest result of getLocation. Callers must therefore register the listener before calling
 * getLocation if they want the asynchronous fix. setLocationMode writes the system location mode,
 * broadcasts the change and then reruns getLocation.
 */
package com.xiaomi.mihomemanager.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class LocationUtils {

    /**
     * One-shot callback for the asynchronous fix. It is cleared after it fires, so it must be set
     * again before each request that should report back.
     */
    private static LocationChangListener locationListener;
    /**
     * Reset at the start of every getLocation call; holds that call's return value.
     */
    private static Location location;

    /**
     * 获取位置（需要考虑手机是否开启定位功能）
     */
    public static Location getLocation(Context context) {
        location = null;
        //获取地理位置管理器
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed. Network is preferred over GPS, and the provider is
        // null when neither is enabled.
        List<String> list = locationManager.getProviders(true);
        String locationProvider = LocationManager.NETWORK_PROVIDER;
        if (list.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (list.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            Log.d("fzg", "没有打开定位服务！");
            locationProvider = null;
        }

        // Without fine or coarse location permission, the method returns null here, because
        // location was cleared above, and no provider is queried.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat
                        .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return location;
        }
        if (TextUtils.isEmpty(locationProvider)) {
            Log.d("fzg", "-----locationProvider is empty");
            return location;
        }
        // Returns the cached fix at once, which may be null. A fresh fix then arrives only through
        // the listener.
        location = locationManager.getLastKnownLocation(locationProvider);
        // An update request is made only when a listener is registered to receive it.
        if (location == null && locationListener != null) {
            Log.d("fzg", "-----拿不到定位数据，请求系统马上更新数据!");

            LocationListener locationListener1 = new LocationListener() {
                public void onLocationChanged(Location location) {
                    // This is a one-shot request. After the first fix the updates are
                    // unregistered, even when another request's fix has cleared the static
                    // listener, so each registered listener is called at most once.
                    locationManager.removeUpdates(this);
                    if (locationListener != null) {
                        locationListener.onLocationChanged(location);
                        locationListener = null;
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };
            // Asks for updates no more often than every 3000 ms or 1 m of movement. The listener
            // above unregisters itself on the first update.
            locationManager
                    .requestLocationUpdates(locationProvider, 3000, 1, locationListener1);

        }

        return location;
    }

    /**
     * 修改系统定位模式并重新获取位置
     */
    private static void setLocationMode(Context context, int mode) {
        Intent mIntent = new Intent("com.android.settings.location.MODE_CHANGING");
        // 之前的状态 the current mode
        int currentMode = android.provider.Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        mIntent.putExtra("CURRENT_MODE", currentMode);
        // 新的状态 the new mode
        mIntent.putExtra("NEW_MODE", mode);
        Log.d("fzg", "currentMode= " + currentMode + " newmode= " + mode);
        context.sendBroadcast(mIntent, "android.permission.WRITE_SECURE_SETTINGS");
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
        getLocation(context);
    }

    public interface LocationChangListener {
        void onLocationChanged(Location location);
    }

    /**
     * Replaces any previous listener. Passing null stops the next asynchronous fix from being
     * reported and also stops getLocation from requesting updates.
     */
    public static void setLocationChangListener(LocationChangListener listener) {
        locationListener = listener;
    }

}
