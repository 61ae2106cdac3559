/*
 * Follows the phone home page flow with the pad path and the pad cache key. The host comes from
 * the region flag and the device parameters from modelParams, and the request is sent on the io
 * scheduler. On the main thread a success stores the JSON reply in preferences and then publishes
 * it. Failures and errors are only logged. modelParams is package-private, so MainViewModel sends
 * an identical parameter map.
 */
package com.xiaomi.mihomemanager.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.model4.PadMainPageData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Logger;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the pad home page data and caches the reply under "main_selling_pad_local_data".
 */
public class PadMainViewModel extends ViewModel {
    private static final String TAG = PadMainViewModel.class.getSimpleName();

    private final MutableLiveData<PadMainPageData> mPadMainPageData = new MutableLiveData<>();

    /**
     * The same model parameters that SplashActivity sends for the model detail.
     */
    static Map<String, String> modelParams() {
        // A new map is built on every call, so a caller may change it without touching other
        // requests.
        Map<String, String> params = new HashMap<>();
        params.put("model", Device.MODEL);
        params.put("imei", Device.IMEI);
        params.put("store_ip", Device.getLocalIpAddress());
        // Language and country are joined with a hyphen and lowercased, e.g. "en" and "US" give
        // "en-us".
        params.put("lang", (Device.LANGUAGE + "-" + Device.COUNTRY).toLowerCase());
        return params;
    }

    public LiveData<PadMainPageData> getPadMainPageData() {
        return mPadMainPageData;
    }

    public LiveData<PadMainPageData> loadData() {
        String baseUrl = MiConfig.sIsOverSea ? Constant.OVERSEAS_MISHOW_BASE_NEW_API : Constant.MISHOW_BASE_NEW_API;
        // Each call starts a new request but returns the same LiveData as getPadMainPageData, so
        // repeated calls do not hand out a new stream.
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .getPadMainPageData(baseUrl + Constant.PAD_SYNC_CONTENT, modelParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<PadMainPageData>, PadMainPageData>(Constant.PAD_SYNC_CONTENT) {
                    @Override
                    public void onSuccess(PadMainPageData data) {
                        // The preference is written before setValue, so the cached JSON already
                        // matches what observers receive.
                        Preference.setStringPref(MiHomeApp.getContext(), Constant.MAIN_SELLING_PAD_LOCAL_DATA, GsonUtils.GsonString(data));
                        mPadMainPageData.setValue(data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        Logger.e(TAG, msg);
                    }

                    @Override
                    public void onError(String msg) {
                        Logger.e(TAG, msg);
                    }
                });
        return mPadMainPageData;
    }
}
