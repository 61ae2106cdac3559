/*
 * Decides which screen the app opens at launch, then closes itself. A saved device SKU or the pad
 * channel skips the rest of the launch logic. Otherwise getInfo asks the server whether the model
 * uses the new version: a yes fetches the model details and opens the main screen, while a no or
 * any error falls back to loadData, which requests tab content and passes it to
 * startTargetActivity. Replies are cached in Preference, so the next launch can open a screen from
 * the cache at once while the network calls still run to refresh it. mPhoneData and mData30 hold
 * those cached strings and tell the callbacks whether a screen was already opened.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonObject;
import com.xiaomi.mihome.background.OnBootReceiver;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.model.model4.MiPhoneInfo;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.pad.PadMainActivity;
import com.xiaomi.mihomemanager.utils.ApiTrackEventUtils;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.Logger;
import com.xiaomi.mihomemanager.utils.LoginManager;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.utils.UploadUtil;
import com.xiaomi.passport.data.XMPassportInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity implements LoginManager.AccountListener {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Static main-thread handler, used in this class only to post the content request's timeout
     * check. Since this activity never removes its tasks, a posted check can still run after the
     * activity finishes.
     */
    private static android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Cached model-details JSON, read in onCreate only on the new-version path and otherwise left
     * null. A non-empty value means the main screen was already opened from it, so getInfo's
     * callbacks only refresh the cache.
     */
    private String mPhoneData;
    /**
     * Cached tab-content JSON read by loadData. A non-empty value means startTargetActivity
     * already ran with it, so the content request's callbacks skip opening a screen.
     */
    private String mData30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // While OnBootReceiver.isFirstSet is false, a line is written to the poweron log and an
        // explicit broadcast is sent to that receiver.
        if (!OnBootReceiver.isFirstSet) {
            FileUtils.writeLogInfo2File("poweron", "【 sendBroadcast OnBootReceiver 】 SplashActivity");
            Intent onBootIntent = new Intent(MiHomeApp.getContext(), OnBootReceiver.class);
            MiHomeApp.getContext().sendBroadcast(onBootIntent);
        }

        // The orientation is requested before super.onCreate: landscape for pads, portrait
        // otherwise.
        if (MiConfig.sIsPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setBackViewVisible(View.GONE);

        FirebaseManager.getInstance().launchEvent(new Track.Builder().setTip("ms_active").build());

        // A saved SKU takes priority over every other route. The product detail screen opens with
        // that SKU, and onCreate returns before any network request is made.
        String showMijiaId = Preference.getStringPref(MiHomeApp.getContext(), "pref_show_mj_device_sku", "");
        if (!TextUtils.isEmpty(showMijiaId)) {
            Intent detailIntent = new Intent(SplashActivity.this, ProductDetailActivity.class);
            detailIntent.putExtra("pref_show_mj_device_sku", showMijiaId);
            startActivity(detailIntent);
            finish();
            return;
        }

        // The pad shop channel registers this activity as a LoginManager listener and opens
        // PadShopMainActivity straight away. This is the only place the listener is registered, so
        // onLogin, onInvalidAuthorToken and onLogout at the end of the class belong to this path.
        if (TextUtils.equals("padpackage", Device.CHANNEL_ID)) {
            LoginManager.getInstance().addLocalAccount(this);
            LoginManager.getInstance().addLoginListener(this);
            Intent intent = new Intent(this, PadShopMainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The last server answer to the version check is reused here, so a cached model-details
        // string can open the main screen before getInfo replies. If the flag is false or nothing
        // is cached, the activity stays on the loading layout until the callbacks decide where to
        // go.
        MiConfig.sIsNewVersion = Preference.getBooleanPref(SplashActivity.this, "pref_new_version", false);

        if (MiConfig.sIsNewVersion) {
            // 新版本：若有本地缓存的机型数据，直接进入主页
            mPhoneData = Preference.getStringPref(SplashActivity.this, "main_phone_local_data", "");
            if (!TextUtils.isEmpty(mPhoneData)) {
                // The cached JSON also restores MiConfig.sMiPhoneInfo for the main screen. The
                // flag and fade transition are the same as on the route in getInfo's onSuccess.
                MiConfig.sMiPhoneInfo = GsonUtils.getInstance().fromJson(mPhoneData, MiPhoneInfo.class);
                Intent intent;
                if (MiConfig.sIsPad) {
                    intent = new Intent(SplashActivity.this, PadMainActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }
        // getInfo runs even after the finish() above, so the version flag and model details are
        // refreshed for the next launch. The non-empty mPhoneData then keeps its callbacks from
        // opening a second screen.
        getInfo();
    }

    @Override
    protected View setCustomContentView() {
        // The loading layout stays visible while the requests below decide where to go.
        return LayoutInflater.from(this).inflate(R.layout.loading_layout, null);
    }

    private void loadData() {
        // A cached content string opens the target screen at once. load30Data still runs so that
        // the newer reply replaces the cache, and its onSuccess opens a screen only when this
        // cache was empty.
        mData30 = Preference.getStringPref(SplashActivity.this, "main_tab_local_data", "");
        if (!TextUtils.isEmpty(mData30)) {
            startTargetActivity(mData30);
        }
        load30Data();
    }

    private void load30Data() {
        // 请求开始的时间戳
        final long time = System.currentTimeMillis();
        // 请求时间
        final long[] duration = {0L};
        // One-element arrays let the anonymous observer and the delayed lambda change values
        // captured from this method. isTimeOut starts true and only onSuccess and onError clear
        // it, so a request that ends in onFailure, or has not answered when the delayed check
        // runs, is recorded with UploadUtil.TIME_OUT.
        final boolean[] isTimeOut = {true};
        Map<String, String> parameters = new HashMap<>();
        // A product chosen in SwitchContentActivity is stored under SMART_PRODUCT_MODEL and
        // replaces the device's own model in this request. With nothing stored, Device.MODEL is
        // sent.
        String model_old = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_MODEL, "");
        parameters.put("model", StringUtils.isEmpty(model_old) ? Device.MODEL : model_old);

        String url = Constant.MISHOW_BASE_API + "app/MobileContent";
        // Both subscription and delivery use the IO scheduler, so the callbacks, the Preference
        // writes and the startTargetActivity calls below all run off the main thread.
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).getContent3(url, parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("app/MobileContent") {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        try {
                            // 已收到返回，不再按超时记录
                            isTimeOut[0] = false;
                            // 计算请求所使用的时间
                            duration[0] = System.currentTimeMillis() - time;
                            UploadUtil.saveRequestTime(SplashActivity.this, "app/MobileContent", duration[0], time);
                            // A null body leaves result30 empty, so an empty string is cached and,
                            // when there was no earlier cache, the target opens with no content.
                            String result30 = "";
                            if (jsonObject != null) {
                                result30 = GsonUtils.GsonString(jsonObject);
                            }

                            Preference.setStringPref(SplashActivity.this, "main_tab_local_data", result30);
                            if (TextUtils.isEmpty(mData30)) {
                                startTargetActivity(result30);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Preference.setStringPref(SplashActivity.this, "main_tab_local_data", "");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Logger.d(TAG, message);
                        // Without a cache nothing is open yet: the target opens without content,
                        // as for a null body.
                        if (TextUtils.isEmpty(mData30)) {
                            startTargetActivity("");
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Logger.d(TAG, message);
                        // 请求出错，同样记录本次请求时长
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(SplashActivity.this, "app/MobileContent", duration[0], time);
                        if (TextUtils.isEmpty(mData30)) {
                            startTargetActivity("");
                        }
                    }
                });

        // 30 秒内无响应则按超时记录
        mHandler.postDelayed(() -> {
            if (isTimeOut[0]) {
                UploadUtil.saveRequestTime(SplashActivity.this, "app/MobileContent", UploadUtil.TIME_OUT, time);
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * Asks whether this model uses the new version. If it does, fetches the model details and
     * opens the main screen. Otherwise the chain ends with an error and the content flow starts.
     * When onCreate has opened the main screen from the cache, the reply only refreshes the cache.
     */
    private void getInfo() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("model", Device.MODEL);
        parameters.put("lang", Device.LANGUAGE);
        String url;
        if (MiConfig.sIsPad) {
            url = "pad/models/check";
        } else {
            url = "phone/models/check";
        }

        // The overseas flag picks the base address, and the same base serves both this check and
        // the detail request built in flatMap.
        String baseUrl = MiConfig.sIsOverSea ? Constant.OVERSEAS_MISHOW_BASE_NEW_API : Constant.MISHOW_BASE_NEW_API;
        MiShowApi api = NetworkService.getInstance().getRetrofit().create(MiShowApi.class);
        api.getShowVersion(baseUrl + url, parameters)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<BaseResult<String>, ObservableSource<BaseResult<MiPhoneInfo>>>() {
                    @Override
                    public ObservableSource<BaseResult<MiPhoneInfo>> apply(BaseResult<String> result) throws Exception {
                        // Only a 200 reply updates the flag and its saved copy, and parseBoolean
                        // yields true only for "true" in any case, so null data reads as false.
                        // Any other code keeps the value onCreate read. For example, code 500 with
                        // a saved true still goes on to the detail request.
                        if (result.code == 200) {
                            MiConfig.sIsNewVersion = Boolean.parseBoolean(result.data);
                            Preference.setBooleanPref(MiHomeApp.getContext(), "pref_new_version", MiConfig.sIsNewVersion);
                        }

                        // Every check reply is tracked, whatever its code.
                        ApiTrackEventUtils.trackEvent(url, result.code, result.data, result.msg);

                        if (MiConfig.sIsNewVersion) {
                            Map<String, String> params = new HashMap<>();
                            params.put("model", Device.MODEL);
                            params.put("imei", Device.IMEI);
                            params.put("store_ip", Device.getLocalIpAddress());
                            // The language and country are joined by a hyphen and lowercased, so
                            // language en and country US are sent as en-us.
                            params.put("lang", (Device.LANGUAGE + "-" + Device.COUNTRY).toLowerCase());
                            return api.getPhoneInfo(baseUrl + (MiConfig.sIsPad ? "pad/models/detail" : "phone/models/detail"), params);
                        } else {
                            // The RuntimeException only ends the chain. It is delivered to onError
                            // below, which starts the content flow.
                            return Observable.error(new RuntimeException(result.msg));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<MiPhoneInfo>, MiPhoneInfo>(MiConfig.sIsPad ? "pad/models/detail" : "phone/models/detail") {
                    @Override
                    public void onSuccess(MiPhoneInfo info) {
                        // Every successful detail reply replaces the in-memory info and its cached
                        // JSON, which onCreate reads on the next launch.
                        MiConfig.sMiPhoneInfo = info;
                        Preference.setStringPref(MiHomeApp.getContext(), "main_phone_local_data", GsonUtils.GsonString(info));
                        // A non-empty mPhoneData means onCreate already opened the main screen
                        // from the cache.
                        if (!TextUtils.isEmpty(mPhoneData)) {
                            return;
                        }
                        Intent intent;
                        if (MiConfig.sIsPad) {
                            intent = new Intent(SplashActivity.this, PadMainActivity.class);
                        } else {
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        Logger.d(TAG, message);
                        // A failed reply is handled like an error, so both reach the fallback
                        // below.
                        onError(message);
                    }

                    @Override
                    public void onError(String message) {
                        // Any error, including the old-version branch above, falls back to the
                        // content flow, unless onCreate already opened the main screen from the
                        // cache.
                        if (TextUtils.isEmpty(mPhoneData)) {
                            loadData();
                        }
                    }
                });
    }

    private void startTargetActivity(String result) {
        // openActivity reads MiHomeManagerService.sInfo to pick the target. Until sInfo is set, a
        // Timer polls every 500 ms, starting 500 ms after this call, and stops once the value is
        // present. There is no limit on the wait, and openActivity then runs on the Timer's
        // thread. For example, if sInfo is set 1.2 s after this call, it is seen on the poll at
        // 1.5 s.
        if (MiHomeManagerService.sInfo == null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (MiHomeManagerService.sInfo != null) {
                        timer.cancel();
                        openActivity(result);
                    }
                }
            }, 500, 500);
        } else {
            openActivity(result);
        }
    }

    private void openActivity(String result) {
        // A mishow_version of 4 opens CommonActivity; any other value opens MainTabActivity. Both
        // receive the content string, which may be empty, under extra_data_30, and both close the
        // splash.
        if (MiHomeManagerService.sInfo.mishow_version == 4) {
            Intent intent = new Intent(SplashActivity.this, CommonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_data_30", result);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        } else {
            Intent intent = new Intent(SplashActivity.this, MainTabActivity.class);
            intent.putExtra("extra_data_30", result);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    }

    /**
     * A login reported to the pad-channel listener reopens PadShopMainActivity and closes this
     * screen.
     */
    @Override
    public void onLogin(XMPassportInfo passportInfo) {
        Intent intent = new Intent(this, PadShopMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * An invalid token shows a toast, removes the account through LoginManager and closes this
     * screen.
     */
    @Override
    public void onInvalidAuthorToken() {
        ToastUtils.show(SplashActivity.this, "Login error, Please login again");
        LoginManager.getInstance().removeAccount();
        finish();
    }

    @Override
    public void onLogout(boolean success) {
        finish();
    }
}
