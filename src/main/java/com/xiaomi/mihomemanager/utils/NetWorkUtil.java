/*
 * Issues the app's Retrofit calls to the MiShow backend: a device sync, a phone-info lookup, a
 * preinstall-protection flag and an update check. Each request method builds a parameter map from
 * Device, Preference and MiConfig state. It builds the URL from a Constant base plus a path,
 * subscribes on the io scheduler and handles the result on the main thread through a
 * SimpleObserver tagged with that path. Results are written to shared preferences, to static
 * fields on MiConfig and MiHomeManagerService, to a content provider and to EventBus, never
 * returned. Every call is asynchronous, so nothing has been updated yet when a method returns.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.model.ApkInfo;
import com.xiaomi.mihomemanager.model.GalleryFragmentEvent;
import com.xiaomi.mihomemanager.model.SyncInfo;
import com.xiaomi.mihomemanager.model.model4.MiPhoneInfo;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.provider.MiShowProvider;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.SettingsActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NetWorkUtil {

    private final static String TAG = "NetWorkUtil";

    /**
     * Sends a sync request with device identity, app and system versions, the last-modified
     * versions held by MiHomeManagerService, the experience time, the pickup count and, when
     * available, location. On success it caches the returned content and settings JSON and posts a
     * product-change event.
     */
    public static void initNetWork() {
        // Read once before the request so the same value is both sent to the server and later
        // passed to ClockingUtils.clearClock; defaults to 0 when never stored.
        final long expericeTime = Preference.getLongPref(MiHomeApp.getContext(),"experience_time", 0);

        final long time = System.currentTimeMillis();
        // Single-element arrays let the anonymous observer write to these captured locals, which
        // must be effectively final. For example, a request started at 1000 ms that succeeds at
        // 1350 ms leaves 350 in duration.
        final long[] duration = new long[1] ;
        final boolean[] isTimeOut = new boolean[1];
        isTimeOut[0] = true;

        Map <String, String> params = new HashMap<String, String>();
        params.put("app_version", Device.PACKAGE_VERSION_STRING);
        params.put("version_code", Device.PACKAGE_VERSION+"");
        params.put("miui_version", Device.SYSTEM_VERSION);
        // A model chosen in settings overrides the hardware model whenever it is non-empty.
        String productModel = Preference.getStringPref(MiHomeApp.getContext(),SettingsActivity.SMART_PRODUCT_MODEL,"");
        String model = StringUtils.isEmpty(productModel) ? Device.MODEL : productModel;
        params.put("model", model);
        params.put("content_last_modify", "" + MiHomeManagerService.sVersion);
        params.put("compare_last_modify", "" + MiHomeManagerService.sCompareVersion);
        params.put("setting_last_modify", "" + MiHomeManagerService.sSettingVersion);
        // IMEI priority: a value already stored in preferences wins, then the device IMEI, which
        // is also stored for next time. Only when both are empty is the serial number sent,
        // prefixed with SN.
        String imei = Device.IMEI;
        if(!TextUtils.isEmpty(Preference.getStringPref(MiHomeApp.getContext(), DataParserManager.DEVICE_IMEI,""))){
            imei = Preference.getStringPref(MiHomeApp.getContext(), DataParserManager.DEVICE_IMEI,"");
            params.put("imei", imei);
        }else {
            if (!TextUtils.isEmpty(imei)) {
                params.put("imei", imei);
                Preference.setStringPref(MiHomeApp.getContext(), DataParserManager.DEVICE_IMEI, imei);

            } else {
                params.put("imei", "SN" + Device.SN);
                Preference.setStringPref(MiHomeApp.getContext(), DataParserManager.DEVICE_IMEI, imei);
            }
        }
        // Only these two channel ids are forwarded; any other channel id sends no channel
        // parameter at all.
        if (TextUtils.equals("offline",Device.CHANNEL_ID)){
            params.put("channel", "offline");
        }else if (TextUtils.equals("padpackage",Device.CHANNEL_ID)){
            params.put("channel", "padpackage");
        }
        params.put("experience_time", ""+expericeTime);
        params.put("store_ip", Device.getLocalIpAddress());
        params.put("pickedup_count",""+ ClockingUtils.picupCount);
        // Coordinates are added only when a location is available, so the request may go out
        // without them.
        Location location = LocationUtils.getLocation(MiHomeApp.getContext());
        if (location != null) {
            params.put("longitude", "" + location.getLongitude());
            params.put("latitude", "" + location.getLatitude());
        }

        // This request always uses MISHOW_BASE_API, whatever MiConfig.sIsOverSea says, unlike the
        // other requests in this class.
        String siteHome = new StringBuilder(Constant.MISHOW_BASE_API)
                .append("app/syncmobile").toString();


        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).getSyncInfo(siteHome, params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<SyncInfo>, SyncInfo>("app/syncmobile") {
                    @Override
                    public void onSuccess(SyncInfo sMiShowData) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;

                        // Timing is recorded only for successful calls; failures and errors are
                        // just logged.
                        UploadUtil.saveRequestTime(MiHomeApp.getContext(),"app/syncmobile",duration[0],time);

                        // Passes the same experience time and pickup count that were sent with
                        // this request.
                        ClockingUtils.clearClock(expericeTime,ClockingUtils.picupCount);

                        JsonObject infoData = sMiShowData.contentJson;
                        JsonObject settingData = sMiShowData.settingJson;
                        // Content is parsed only when no info_data is cached yet; later syncs just
                        // overwrite the cached JSON here.
                        if (TextUtils.isEmpty(Preference.getStringPref(MiHomeApp.getContext(), "info_data", ""))){
                            DataParserManager.parseShowData(infoData);
                        }
                        Preference.setStringPref(MiHomeApp.getContext(), "info_data",GsonUtils.GsonString(infoData));

                        // Settings follow the same first-time rule and are also skipped when the
                        // serialized settings are empty.
                        if (TextUtils.isEmpty(Preference.getStringPref(MiHomeApp.getContext(), "settings_data", "")) && !TextUtils.isEmpty(GsonUtils.GsonString(settingData))){
                            DataParserManager.parseSettingData(settingData);
                        }
                        Preference.setStringPref(MiHomeApp.getContext(), "settings_data",GsonUtils.GsonString(settingData));
                        // Posted after both caches are written, so subscribers that read these
                        // preferences see this response.
                        EventBus.getDefault().post(new GalleryFragmentEvent("product_change"));
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("SyncMobile",msg);
                    }

                    @Override
                    public void onError(String msg){
                        Logger.d("SyncMobile",msg);
                    }
                });
    }

    /**
     * Fetches the model detail for this device from the overseas or domestic base and the pad or
     * phone path. It caches the result and applies it the same way setPhoneInfo does. On failure
     * it may mark the package uninstallable and clear the home.
     */
    public static void getPhoneInfo(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("model", Device.MODEL);
        params.put("imei", Device.IMEI);
        params.put("store_ip", Device.getLocalIpAddress());
        // Language and country joined by a hyphen and lowercased, e.g. "zh" and "CN" give "zh-cn".
        params.put("lang", (Device.LANGUAGE + "-" + Device.COUNTRY).toLowerCase());
        String siteHome = new StringBuilder(MiConfig.sIsOverSea? Constant.OVERSEAS_MISHOW_BASE_NEW_API :Constant.MISHOW_BASE_NEW_API)
                .append(MiConfig.sIsPad ? "pad/models/detail" : "phone/models/detail").toString();
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).getPhoneInfo(siteHome,params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<MiPhoneInfo>, MiPhoneInfo>(MiConfig.sIsPad ? "pad/models/detail" : "phone/models/detail") {
                    @Override
                    public void onSuccess(MiPhoneInfo sMiPhoneInfo) {
                        // A null payload leaves every preference and static untouched.
                        if (sMiPhoneInfo != null){
                            // The whole response is kept as JSON under main_phone_local_data, next
                            // to the in-memory copy in MiConfig.
                            Preference.setStringPref(MiHomeApp.getContext(), "main_phone_local_data", GsonUtils.GsonString(sMiPhoneInfo));
                            MiConfig.sMiPhoneInfo = sMiPhoneInfo;
                            if (!TextUtils.isEmpty(sMiPhoneInfo.powerOnTime))
                                Preference.setStringPref(MiHomeApp.getContext(), "power_on_time",sMiPhoneInfo.powerOnTime);
                            if (!TextUtils.isEmpty(sMiPhoneInfo.powerOffTime))
                                Preference.setStringPref(MiHomeApp.getContext(), "power_off_time",sMiPhoneInfo.powerOffTime);
                            // A power-on date is persisted, PowerOnOffManager is called with
                            // false, and Firebase is opened with true for debug builds or when
                            // DateUtils.isStartDate holds.
                            if (!TextUtils.isEmpty(sMiPhoneInfo.powerOnDate)) {
                                Preference.setStringPref(MiHomeApp.getContext(), "power_on_date", sMiPhoneInfo.powerOnDate);
                                PowerOnOffManager.getInstance().setPowerOnOff(false);
                                FirebaseManager.getInstance().open(AppUtils.isDebug(MiHomeApp.getContext()) || DateUtils.isStartDate());
                            }
                            // Package names go into MiShowProvider one row each, and only once,
                            // because PKG_INFO_EXIST is set after the loop. If Wi-Fi is off, the
                            // insert is skipped and tried again on a later call.
                            if (!Preference.getBooleanPref(MiHomeApp.getContext(),DataParserManager.PKG_INFO_EXIST, false)&& WifiUtils.getWifiAdmin().getWifiState()) {
                                for (int i = 0; i < MiConfig.sMiPhoneInfo.packages.size(); i++) {
                                    ContentResolver mContentResolver = MiHomeApp.getContext().getContentResolver();
                                    ContentValues cv = new ContentValues();
                                    cv.put("name", MiConfig.sMiPhoneInfo.packages.get(i));
                                    mContentResolver.insert(MiShowProvider.CONTENT_URI, cv);
                                }
                                Preference.setBooleanPref(MiHomeApp.getContext(), DataParserManager.PKG_INFO_EXIST, true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.d("SyncMobile",msg);
                        // Unless PackageUtils already reports the package as uninstallable,
                        // Device.PACKAGE is marked uninstallable for MIUI home and ClearUtil
                        // clears the home; onError does the same.
                        if (!PackageUtils.isMihomemanagerUninstallable()){
                            PackageUtils.setPackageUninstallForMiuiHome(Device.PACKAGE);
                            ClearUtil.clearHome(MiHomeApp.getContext());
                        }
                    }

                    @Override
                    public void onError(String msg){
                        Logger.d("SyncMobile",msg);
                        if (!PackageUtils.isMihomemanagerUninstallable()){
                            PackageUtils.setPackageUninstallForMiuiHome(Device.PACKAGE);
                            ClearUtil.clearHome(MiHomeApp.getContext());
                        }
                    }
                });
    }

    /**
     * Applies phone info the same way the getPhoneInfo success path does, except that it skips the
     * main_phone_local_data cache write. The argument must be non-null, since its fields are read
     * without a check.
     */
    public static void setPhoneInfo(MiPhoneInfo sMiPhoneInfo){
        MiConfig.sMiPhoneInfo = sMiPhoneInfo;
        if (!TextUtils.isEmpty(sMiPhoneInfo.powerOnTime))
            Preference.setStringPref(MiHomeApp.getContext(), "power_on_time",sMiPhoneInfo.powerOnTime);
        if (!TextUtils.isEmpty(sMiPhoneInfo.powerOffTime))
            Preference.setStringPref(MiHomeApp.getContext(), "power_off_time",sMiPhoneInfo.powerOffTime);
        if (!TextUtils.isEmpty(sMiPhoneInfo.powerOnDate)) {
            Preference.setStringPref(MiHomeApp.getContext(), "power_on_date", sMiPhoneInfo.powerOnDate);
            PowerOnOffManager.getInstance().setPowerOnOff(false);
            FirebaseManager.getInstance().open(AppUtils.isDebug(MiHomeApp.getContext()) || DateUtils.isStartDate());
        }
        // Same once-only, Wi-Fi-gated provider insert as in getPhoneInfo; packages must be
        // non-null whenever this branch runs.
        if (!Preference.getBooleanPref(MiHomeApp.getContext(),DataParserManager.PKG_INFO_EXIST, false)&& WifiUtils.getWifiAdmin().getWifiState()) {
            for (int i = 0; i < MiConfig.sMiPhoneInfo.packages.size(); i++) {
                ContentResolver mContentResolver = MiHomeApp.getContext().getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("name", MiConfig.sMiPhoneInfo.packages.get(i));
                mContentResolver.insert(MiShowProvider.CONTENT_URI, cv);
            }
            Preference.setBooleanPref(MiHomeApp.getContext(), DataParserManager.PKG_INFO_EXIST, true);
        }
    }

    /**
     * Asks the server whether preinstall protection is on for this model and hands the answer to
     * PreInstallUtils. Errors and failures are ignored, so PreInstallUtils is not called and keeps
     * its previous state.
     */
    public static void getIsPreInstall() {
        Map<String, String> map = new HashMap<>();
        map.put("model", Device.MODEL);
        String url = new StringBuilder(MiConfig.sIsOverSea ? Constant.OVERSEAS_MISHOW_BASE_NEW_API : Constant.MISHOW_BASE_NEW_API)
                .append("phone/models/ifOpenPreInstalledProtect").toString();
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).getIsPreInstall(url, map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<String>, String>("phone/models/ifOpenPreInstalledProtect") {
                    @Override
                    public void onSuccess(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                // Boolean.parseBoolean yields true only for "true" in any letter
                                // case; other non-empty text such as "1" or "yes" sets false.
                                PreInstallUtils.setPreInstall(Boolean.parseBoolean(data));
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
    }

    /**
     * Requests the latest version info for pad or phone, stores it in
     * MiHomeManagerService.sApkInfo and then calls DataParserManager.updateSystem. Errors and
     * failures leave sApkInfo unchanged.
     */
    public static void checkUpdate() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("model", Device.MODEL);
        params.put("version_code", Device.PACKAGE_VERSION + "");
        params.put("imei", Device.IMEI);
        params.put("store_ip", Device.getLocalIpAddress());
        params.put("lang", (Device.LANGUAGE + "-" + Device.COUNTRY).toLowerCase());
        String siteHome = new StringBuilder(MiConfig.sIsOverSea ? Constant.OVERSEAS_MISHOW_BASE_NEW_API : Constant.MISHOW_BASE_NEW_API)
                .append(MiConfig.sIsPad ? "pad/version/get-version" : "phone/version/get-version").toString();

        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).checkAppUpdate(siteHome, params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<ApkInfo>, ApkInfo>(MiConfig.sIsPad ? "pad/version/get-version" : "phone/version/get-version") {
                    @Override
                    public void onSuccess(ApkInfo sApkInfo) {
                        // Assigned before updateSystem is called, so anything that reads
                        // MiHomeManagerService during that call already sees this result.
                        MiHomeManagerService.sApkInfo = sApkInfo;
                        DataParserManager.updateSystem();
                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onFailure(String msg) {

                    }

                });
    }
}
