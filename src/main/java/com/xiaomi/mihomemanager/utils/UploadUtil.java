/*
 * Keeps timing samples for each endpoint in preferences and sends them to the server.
 * saveRequestTime appends a cost and time pair to a JSON array stored under the endpoint key.
 * uploadAllResponseTime later walks the fixed key list, posts each non-empty array through
 * uploadRequestTime, and then blanks every key. The static fields are scratch state shared by
 * these methods.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传工具类
 * <p>
 * uploadRequestTime：单次接口上传
 * saveRequestTime：接口本地缓存
 * uploadAllResponseTime：批量接口上传
 */
public class UploadUtil {
    public static final String TAG = "UploadUtil";
    /**
     * These scratch values are overwritten by each save or bulk upload; jsonArray keeps the last
     * array built between calls.
     */
    private static String preString = "";
    private static JSONArray jsonArray;
    private static JSONObject itemJSONObj;
    /**
     * Preference keys that uploadAllResponseTime uploads and clears. A key passed to
     * saveRequestTime must match an entry exactly, or its data is never sent.
     */
    private static String[] urlList = {
            "app/getMishowVersion"
            , "app/content20"
            , "app/MobileContent"
            , "app/syncmobile"
            , "app/syncversion"
            , "app/synccompare"
            , "series/getList"
            , "series/getSuitList"
            , "cart/create"
            , "cart/add"
            , "cart/delete"
            , "cart/update"
            , "cart/info"
            , "cart/submit"
            , "cart/saveCustomer"
            , "cart/flush"
            , "cart/select"
    };
    public static final long TIME_OUT = 30 * 1000;


    /**
     * 上传请求的接口及其耗时数据
     *
     * @param data 上传的数据，json
     */
    public static void uploadRequestTime(final String infer, String data) {
        Map<String, String> params = new HashMap<>();
        // Example: region "CN" and infer "cart/add" send url "cncart/add".
        params.put("url", Device.getRegion().toLowerCase() + infer);
        params.put("data", data);
        String url = Constant.MISHOW_BASE_API + "/app/requesttime";

        // The request runs on an IO thread and its callbacks arrive on the main thread; the
        // outcome is only logged, so a failed upload is neither retried nor cached again.
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).appRequestTime(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<JSONObject>, JSONObject>("/app/requesttime") {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Log.d(TAG, infer + MiHomeApp.getContext().getString(R.string.interface_upload_success));
                    }

                    @Override
                    public void onFailure(String s) {
                        Log.d(TAG, infer + MiHomeApp.getContext().getString(R.string.interface_upload_fail) + s);
                    }

                    @Override
                    public void onError(String s) {
                        Log.d(TAG, infer + MiHomeApp.getContext().getString(R.string.interface_upload_fail) + s);
                    }
                });
    }

    /**
     * 本地缓存接口数据时间，存相关的时间信息：请求耗时、请求时间戳
     * 存入的数据是json数组，以接口名为键。
     * 存入的数据，不管上传是否成功都会清除。
     */
    public static void saveRequestTime(Context context, String url, long cost, long time) {
        // Loads the array already stored for this key; an empty string starts a new array.
        preString = Preference.getStringPref(context, url, "");
        try {
            if (!TextUtils.isEmpty(preString)) {
                jsonArray = new JSONArray(preString);
            } else {
                jsonArray = new JSONArray();
            }
            itemJSONObj = new JSONObject();
            itemJSONObj.put("request_cost", cost);
            itemJSONObj.put("request_time", time);
            // Appends one sample; for example, stored [{"request_cost":120,"request_time":1000}]
            // plus cost 80 and time 2000 becomes a two-element array.
            jsonArray.put(itemJSONObj);
            itemJSONObj = null;
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // jsonArray is null only if no array was ever assigned in this process; each save rewrites
        // the whole array under the key.
        if (jsonArray != null) {
            Preference.setStringPref(context, url, jsonArray.toString());
            Log.d(TAG, url + "：" + jsonArray.toString());
        }
    }

    /**
     * 上传多个接口的数据
     */
    public static void uploadAllResponseTime() {
        for (int i = 0; i < urlList.length; i++) {
            preString = Preference.getStringPref(MiHomeApp.getContext(), urlList[i], "");
            // Keys with nothing cached are skipped rather than sent empty.
            if (!(TextUtils.isEmpty(preString))) {//如果数据不为空
                Log.d(TAG, "preString" + preString);
                uploadRequestTime(urlList[i], preString);
            }
        }
        //发起上传后清除缓存
        for (int i = 0; i < urlList.length; i++) {
            Preference.setStringPref(MiHomeApp.getContext(), urlList[i], "");
            Log.d(TAG, "clearCache:" + i);
        }
    }
}
