/*
 * Records device power-on and power-off events and uploads them to the backend. Each event is
 * built as a BehaviorModel holding a device id, a behavior tag, longitude and latitude strings and
 * a timestamp in seconds, and is stored as JSON in Preference under its own key.
 * uploadBehaviorData later reads both stored records back and sends each one through uploadData. A
 * failed or errored request calls retryUploadData after 20 seconds, with a separate retry budget
 * for each behavior, and a successful one cancels the repeating alarm that retryUpload set up. One
 * shared instance is reached through getInstance.
 */
package com.xiaomi.mihomemanager.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.BehaviorModel;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.receiver.AlarmBroadcastReceiver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class AppBehaviorData {

    public static final String BEHAVIOR_POWER_ON_KEY = "behavior_power_on";
    public static final String BEHAVIOR_POWER_OFF_KEY = "behavior_power_off";
    /**
     * Cleared when a power-on record is saved and set after a power-off record is stored, so it
     * tells which of the two events was recorded last.
     */
    public static final String IS_POWER_OFF_KEY = "is_power_off";
    public static final String BEHAVIOR_POWER_ON = "power_on";
    public static final String BEHAVIOR_POWER_OFF = "power_off";
    /**
     * Reassigned from Holder on every getInstance call, so it always points at the single Holder
     * instance.
     */
    private static AppBehaviorData instance;

    private BehaviorModel mPowerOn;
    private BehaviorModel mPowerOff;
    /**
     * Filled from the stored JSON in uploadBehaviorData, unlike mPowerOn and mPowerOff, which are
     * the records built in this process.
     */
    private BehaviorModel mLastPowerOn;
    private BehaviorModel mLastPowerOff;

    /**
     * Also serves as the "alarm already scheduled" marker checked in retryUpload; pendingIntent is
     * kept so that a successful upload can cancel the same alarm.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;

    /**
     * Each retryUploadData call for that behavior uses one unit, and once it reaches zero a failed
     * upload is not retried again; 3 means up to four requests for one record.
     */
    private int mPowerOnUploadCount = 3; // 开机行为上传重试次数
    private int mPowerOffUploadCount = 3; // 关机行为上传重试次数

    private AppBehaviorData(){

    }


    /**
     * The holder class is initialized on first access, so the instance is created lazily and the
     * JVM's class initialization makes the creation thread-safe.
     */
    public static AppBehaviorData getInstance() {
        instance = Holder.appBehaviorData;
        return instance;
    }

    private static class Holder {
        private static AppBehaviorData appBehaviorData = new AppBehaviorData();
    }

    /**
     * 隐式 开机
     */
    public void setPower_on(){
        // The listener is registered before the one-off lookup, so each later location update
        // calls savePowerOnData again and replaces the stored record with new coordinates and a
        // new timestamp.
        LocationUtils.setLocationChangListener(powerOnLocationListener);
        Location location = LocationUtils.getLocation(MiHomeApp.getContext());
        if (location == null) {
            // With no location fix, empty strings are stored and uploadData later sends empty
            // longitude and latitude headers.
            savePowerOnData("","");
        }else {
            // String concatenation uses Double.toString, so a longitude of 116.3 becomes "116.3".
            savePowerOnData("" + location.getLongitude(), "" + location.getLatitude());
        }
    }

    private LocationUtils.LocationChangListener powerOnLocationListener = new LocationUtils.LocationChangListener() {

        @Override
        public void onLocationChanged(Location location) {
            savePowerOnData("" + location.getLongitude(), "" + location.getLatitude());
        }
    };

    /**
     * 保存开机信息
     * @param longitude 经度
     * @param latitude 纬度
     */
    private void savePowerOnData(String longitude,String latitude) {
        Preference.setBooleanPref(MiHomeApp.getContext(), IS_POWER_OFF_KEY, false);
        mPowerOn = new BehaviorModel();
        mPowerOn.imei = Device.IMEI;
        // Falls back to "SN" plus Device.SN when there is no IMEI, so a serial "ABC" gives the id
        // "SNABC".
        if (TextUtils.isEmpty(mPowerOn.imei)) {
            mPowerOn.imei = "SN" + Device.SN;
        }
        mPowerOn.behavior = BEHAVIOR_POWER_ON;
        mPowerOn.longitude = longitude;
        mPowerOn.latitude = latitude;
        // Milliseconds divided by 1000 with integer division, so 1234567890123 ms becomes
        // "1234567890".
        mPowerOn.occurrence_time = "" + System.currentTimeMillis() / 1000; // 转为秒级时间戳
        // Overwrites the previous power-on record, so only the latest one is kept for upload.
        Preference.setStringPref(MiHomeApp.getContext(), BEHAVIOR_POWER_ON_KEY, GsonUtils.GsonString(mPowerOn));
        MiShowLog.e("AppBehaviorData", GsonUtils.GsonString(mPowerOn));
    }

    /**
     * 隐式 关机
     */
    public void setPower_off(){
        // Unlike power-on, no listener is registered here, so the power-off record keeps the
        // coordinates from this single lookup.
        Location location = LocationUtils.getLocation(MiHomeApp.getContext());
        if (location == null) {
            savePowerOffData("","");
        }else {
            savePowerOffData("" + location.getLongitude(), "" + location.getLatitude());
        }
    }

    private void savePowerOffData(String longitude, String latitude) {
        mPowerOff = new BehaviorModel();
        mPowerOff.imei = Device.IMEI;
        if (TextUtils.isEmpty(mPowerOff.imei)) {
            mPowerOff.imei = "SN" + Device.SN;
        }
        mPowerOff.behavior = BEHAVIOR_POWER_OFF;
        mPowerOff.longitude = longitude;
        mPowerOff.latitude = latitude;
        mPowerOff.occurrence_time = "" + System.currentTimeMillis() / 1000; // 转为秒级时间戳
        Preference.setStringPref(MiHomeApp.getContext(), BEHAVIOR_POWER_OFF_KEY, GsonUtils.GsonString(mPowerOff));
        // The flag is set only after the power-off JSON has been written.
        Preference.setBooleanPref(MiHomeApp.getContext(), IS_POWER_OFF_KEY, true);
        MiShowLog.e("AppBehaviorData", GsonUtils.GsonString(mPowerOff));

    }

    /**
     * 通过定时闹钟重试上传
     */
    public void retryUpload(){
        // The guard means the alarm is scheduled only once; a successful upload cancels the alarm
        // but leaves this field set, so later calls still do nothing.
        if (alarmManager == null) {
            Intent intent = new Intent(MiHomeApp.getContext(),
                    AlarmBroadcastReceiver.class);
            // Android 12 (S) and later require a mutability flag on PendingIntents, so
            // FLAG_IMMUTABLE is added on those versions.
            pendingIntent = PendingIntent.getBroadcast(MiHomeApp.getContext(),
                    0, intent, android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager = (AlarmManager) MiHomeApp.getContext().getSystemService(Context.ALARM_SERVICE);
            // The first trigger is due now, with repeats about every two hours; inexact alarms may
            // be batched by the system, and the WAKEUP type wakes the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR * 2, pendingIntent);
        }
    }

    /**
     * 上传开机或者关机行为数据
     */
    public void uploadBehaviorData(){

        String temp = Preference.getStringPref(MiHomeApp.getContext(), BEHAVIOR_POWER_ON_KEY, "");
        // An empty default means no record was ever stored, and that upload is skipped.
        if (!TextUtils.isEmpty(temp)) {
            mLastPowerOn = GsonUtils.GsonToBean(temp, BehaviorModel.class);
            // Both records are uploaded independently, each with its own callbacks and retry path.
            uploadData(mLastPowerOn);
            MiShowLog.e("AppBehaviorData", "uploadPowerOn");
        }

        temp = Preference.getStringPref(MiHomeApp.getContext(), BEHAVIOR_POWER_OFF_KEY, "");
        if (!TextUtils.isEmpty(temp)) {
            mLastPowerOff = GsonUtils.GsonToBean(temp, BehaviorModel.class);
            uploadData(mLastPowerOff);
            MiShowLog.e("AppBehaviorData", "uploadPower0ff");
        }
    }

    /**
     * 上传开机或者关机行为数据
     */
    private void uploadData(final BehaviorModel model){
        if (model == null) return;
        // Every field goes into the map passed as the headers argument of the API call, not into a
        // request body.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("imei", model.imei);
        headers.put("behavior", model.behavior);
        // A null or empty coordinate is sent as "", so the longitude and latitude keys are always
        // present.
        if (!TextUtils.isEmpty(model.longitude)) {
            headers.put("longitude", model.longitude);
        }else {
            headers.put("longitude", "");
        }
        if (!TextUtils.isEmpty(model.latitude)) {
            headers.put("latitude", model.latitude);
        }else {
            headers.put("latitude", "");
        }
        headers.put("occurrence_time", model.occurrence_time);
        headers.put("model", Device.MODEL);
        headers.put("android_version", Device.RELEASE);

        final String baseUrl = Constant.MISHOW_BASE_API + "sync/behavior";

        // The request runs on the IO scheduler and the callbacks run on the main thread; the
        // Handlers created in the callbacks need that thread's Looper.
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .appBehaviorDataUpload(baseUrl, headers).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("sync/behavior") {
                    @Override
                    public void onSuccess(JsonObject o) {
                        // The null check covers the case where retryUpload was never called and no
                        // alarm exists.
                        if (alarmManager != null) {
                            alarmManager.cancel(pendingIntent);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // 隔指定时间去重新请求
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryUploadData(model);
                            }
                        }, 20000);
                    }

                    @Override
                    public void onError(String msg) {
                        // 隔指定时间去重新请求
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                retryUploadData(model);
                            }
                        }, 20000);
                    }
                });


    }

    /**
     * 开机或者关机行为数据上传进行重试
     * @param model
     */
    private void retryUploadData(BehaviorModel model){
        // Behavior matching ignores case; the return keeps a power-on record from falling through
        // to the power-off branch.
        if (BEHAVIOR_POWER_ON.equalsIgnoreCase(model.behavior)
                && mPowerOnUploadCount>0) {
            mPowerOnUploadCount--;
            uploadData(model);
            return;
        }
        // A record with any other behavior, or with an exhausted counter, is dropped without
        // retrying.
        if (BEHAVIOR_POWER_OFF.equalsIgnoreCase(model.behavior)
                && mPowerOffUploadCount>0) {
            mPowerOffUploadCount--;
            uploadData(model);
        }
    }

}
