/*
 * Fetches the phone home page from the region's content endpoint and publishes it through one
 * LiveData. The request runs on the io scheduler and its callbacks on the main thread, which
 * setValue requires. A success first stores the reply as JSON in preferences, then publishes it.
 * Failures and errors are only logged, so the LiveData keeps its last value, or none.
 */
package com.xiaomi.mihomemanager.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.model4.MainPageData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Logger;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the phone home page data and caches the reply under "main_selling_local_data".
 */
public class MainViewModel extends ViewModel {
    private static final String TAG = MainViewModel.class.getSimpleName();

    private final MutableLiveData<MainPageData> mMainPageData = new MutableLiveData<>();

    public LiveData<MainPageData> getMainPageData() {
        return mMainPageData;
    }

    public LiveData<MainPageData> loadData() {
        // sIsOverSea picks one of the two API hosts. The device parameters come from
        // PadMainViewModel.modelParams, so both home pages send the same map.
        String baseUrl = MiConfig.sIsOverSea ? Constant.OVERSEAS_MISHOW_BASE_NEW_API : Constant.MISHOW_BASE_NEW_API;
        // Each call starts a new request. The returned LiveData is the same object that
        // getMainPageData gives, so observers attached through either one receive the result.
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .getMainPageData(baseUrl + Constant.SYNC_CONTENT, PadMainViewModel.modelParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<MainPageData>, MainPageData>(Constant.SYNC_CONTENT) {
                    @Override
                    public void onSuccess(MainPageData data) {
                        // The JSON copy is written before setValue, so the preference already
                        // holds this reply when observers run.
                        Preference.setStringPref(MiHomeApp.getContext(), Constant.MAIN_SELLING_LOCAL_DATA, GsonUtils.GsonString(data));
                        mMainPageData.setValue(data);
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
        return mMainPageData;
    }
}
