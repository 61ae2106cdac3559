/*
 * Wraps FirebaseAnalytics and adds a fixed set of device and app parameters to each logged event.
 * Every user id, user property and event call is checked against the open flag first. Callers use
 * event(name, map), which copies the map into a Bundle; the private event(name, bundle) then adds
 * the public parameters and logs. init must run before setOpen or any logging, because analytics
 * is created there. The static userMark is shared by all instances and links the events of one
 * launch until refreshUUID replaces it.
 */
package com.xiaomi.mihomemanager.firebase;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.xiaomi.mihomemanager.firebase.content.EventContent;
import com.xiaomi.mihomemanager.firebase.content.EventContent.PublicParameter;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.MiConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class FirebaseUtils {

    private FirebaseAnalytics analytics;
    private boolean open;
    //对于一次启动，所有事件都使用同一个标志uuid，此处保存当前的标志值。
    public static String userMark;
    /**
     * Scratch map reused by event(String, Map); it is cleared on each call, so it holds only the
     * last event's entries.
     */
    private Map<String, String> map;

    public FirebaseUtils() {
        // Copies the global default EventContent.isOpen once, at construction; later changes to
        // that field do not affect this instance.
        this.open = EventContent.isOpen;
        this.map = new HashMap<>();
    }

    /**
     * 初始化方法
     */
    public FirebaseAnalytics init(Application application) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(application);
        }
        return analytics;
    }


    public void setOpen(boolean open) {
        this.open = open;
        analytics.setAnalyticsCollectionEnabled(open);
    }

    /**
     * 设置用户的唯一表示ID
     *
     * @param id id
     */
    public void setUserId(String id) {
        // While collection is off, user ids are dropped, not queued.
        if (!open) {
            return;
        }
        analytics.setUserId(id);
    }


    /**
     * 触发事件
     *
     * @param eventName 事件名称
     * @param key       key
     * @param value     value
     */
    public void event(String eventName, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        event(eventName, bundle);
    }

    public void event(String eventName, Map<String, String> trackMap) {
        // A null or empty map logs nothing, not even the public parameters.
        if (null == trackMap || trackMap.size() <= 0) {
            return;
        }
        Bundle bundle = new Bundle();
        map.clear();
        map.putAll(trackMap);
        Set<String> keys = map.keySet();
        for (String key : keys) {
            bundle.putString(key, map.get(key));
        }
        event(eventName, bundle);
    }

    private void event(String eventName, Bundle bundle) {
        if (!open) {
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        //公共参数
        bundle.putString(PublicParameter.PRODUCT_CODE, Device.MODEL);
        bundle.putString(PublicParameter.MARKET_NAME, Device.MARKET_NAME);
        bundle.putString(PublicParameter.LOCATION, Device.COUNTRY);
        bundle.putString(PublicParameter.LANGUAGE, Device.LANGUAGE);
        bundle.putString(PublicParameter.CHANNEL, Device.CHANNEL_ID);
        bundle.putString(PublicParameter.IP, Device.getLocalIpAddress());
        bundle.putString(PublicParameter.APP_VERSION, Device.PACKAGE_VERSION_STRING);
        bundle.putString(PublicParameter.ANDROID_VERSION, Device.RELEASE);
        bundle.putString(PublicParameter.MIUI_VERSION, Device.SYSTEM_VERSION);
        bundle.putString(PublicParameter.IMEI, Device.IMEI);
        bundle.putString(PublicParameter.SN, Device.SN);
        // A time already in the map is kept instead of the current time, for example one set by
        // Track.Builder.setUploadTime for an offline event.
        if (!bundle.containsKey(PublicParameter.UPLOAD_TIME)) {
            bundle.putString(PublicParameter.UPLOAD_TIME, String.valueOf(System.currentTimeMillis()));
        }
        // Creates the mark lazily when no launch has refreshed it yet, so the first events still
        // share one value.
        if (TextUtils.isEmpty(userMark)) {
            userMark = UUID.randomUUID().toString();
        }
        bundle.putString(PublicParameter.EXP_MARK, userMark);

        // MiConfig.sIsPad chooses between the two device type labels.
        bundle.putString(PublicParameter.DEVICES, MiConfig.sIsPad ? "pad" : "phone");

        analytics.logEvent(eventName, bundle);
    }

    /**
     * 统计用户的数据参数
     */
    public void setUserProperty(String key, String value) {
        if (!open) {
            return;
        }
        // An empty key is ignored; the value is passed on as given.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        analytics.setUserProperty(key, value);
    }

    /**
     * 刷新用户标志UUID
     */
    public void refreshUUID() {
        userMark = UUID.randomUUID().toString();
    }

}
