/*
 * Shows the phone and the bound device, and opens either the phone settings screen or the device
 * settings screen with the device's details as extras. The device name, image, sku and did start
 * from string preferences. EventBus bind and unbind events then update the first three fields and
 * their labels, and the device button reads the fields when it is clicked. A price lookup started
 * before super.onCreate may later set phoneImg; until it succeeds, that extra is null.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ChangeMjDeviceEvent;
import com.xiaomi.mihomemanager.model.ProductPriceData;
import com.xiaomi.mihomemanager.model.UnBindMjDeviceEvent;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择设置的 activity
 */
public class SettingSelectActvity extends BaseActivity {
    private static final String TAG = "SettingSelectActvity";
    private TextView currentDevice;
    private TextView bindedDevice;
    private TextView bindedSku;
    private String phoneImg;
    private String deviceName;
    private String deviceImg;
    private String deviceSku;
    private String deviceDid;

    public static final String MIOT_DEVICE_NAME = "miot_device_name";
    public static final String MIOT_DEVICE_IMG = "miot_device_img";
    public static final String MIOT_DEVICE_DID = "miot_device_did";
    public static final String DEFAULT_PHONE_IMG = "default_phone_img";

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and touches only the phoneImg field, so it needs no views;
        // the response can arrive at any time afterwards.
        getPhoneInfo();
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setBackViewVisible(View.GONE);
        initView();
    }

    private void initView() {
        // All four keys default to empty, and the checks below read empty as no device bound.
        deviceName = Preference.getStringPref(MiHomeApp.getContext(),
                "pref_show_mj_device_name", "");
        deviceImg = Preference.getStringPref(MiHomeApp.getContext(),
                "pref_show_mj_device_img", "");
        deviceSku = Preference.getStringPref(MiHomeApp.getContext(),
                "pref_show_mj_device_sku", "");
        deviceDid = Preference.getStringPref(MiHomeApp.getContext(),
                "pref_show_mj_device_did", "");

        View currentPhone = findViewById(R.id.current_phone_info);
        View currentBind = findViewById(R.id.current_device_info);
        TextView ElementGroup = currentPhone.findViewById(R.id.current_phone_name);
        ElementGroup.setText(TextUtils.isEmpty(Device.MARKET_NAME) ? Device.MODEL : Device.MARKET_NAME);

        // Both included views use the same child ids, so every lookup is scoped to its parent.
        // Inside currentBind, the phone-name and phone-tv ids hold the bound device and its title,
        // and the device ids hold the sku.
        TextView currentPhoneTv = currentPhone.findViewById(R.id.current_phone_tv); // 当前手机
        TextView currentBindedDeviceTv = currentBind.findViewById(R.id.current_phone_tv); // 当前绑定的米家设备
        TextView currentShowDeviceTv = currentPhone.findViewById(R.id.current_device_tv); // 当前显示的米家设备
        TextView currentDeviceSkuTv = currentBind.findViewById(R.id.current_device_tv); // 当前设备 sku

        currentDevice = currentPhone.findViewById(R.id.current_device_name);
        currentDevice.setSelected(true);
        bindedDevice = currentBind.findViewById(R.id.current_phone_name);
        bindedDevice.setSelected(true);
        bindedSku = currentBind.findViewById(R.id.current_device_name);
        bindedSku.setSelected(true);

        currentPhoneTv.setText(R.string.current_phone_title);
        currentBindedDeviceTv.setText(R.string.current_binded_device);
        currentShowDeviceTv.setText(R.string.current_show_device);
        currentDeviceSkuTv.setText(R.string.current_device_sku);

        // Example: with no stored name, the shown-device line falls back to the phone's own name
        // and the bound line shows no_miot_device_binded. The sku line is decided separately
        // below.
        if (!TextUtils.isEmpty(deviceName)) {
            currentDevice.setText(deviceName);
            bindedDevice.setText(deviceName);
        } else {
            currentDevice.setText(TextUtils.isEmpty(Device.MARKET_NAME) ? Device.MODEL : Device.MARKET_NAME);
            bindedDevice.setText(R.string.no_miot_device_binded);
        }

        if (!TextUtils.isEmpty(deviceSku)) {
            bindedSku.setText(deviceSku);
        } else {
            bindedSku.setText(R.string.no_device_sku);
        }
        findViewById(R.id.phone_setting_btn).setOnClickListener(v -> {
            Intent intent = new Intent(SettingSelectActvity.this, SettingsActivity.class);
            startActivity(intent);
        });
        // The extras are read from the fields at click time. phoneImg picks up a late network
        // result, and the event handlers below keep the device fields current.
        findViewById(R.id.device_settting_btn).setOnClickListener(v -> {
            Intent intent = new Intent(SettingSelectActvity.this, MjDeviceSettingsActivity.class);
            intent.putExtra(MIOT_DEVICE_NAME, deviceName);
            intent.putExtra(MIOT_DEVICE_IMG, deviceImg);
            // The bind stores the did only after it posts ChangeMjDeviceEvent, so it is read here.
            deviceDid = Preference.getStringPref(MiHomeApp.getContext(),
                    "pref_show_mj_device_did", "");
            intent.putExtra(MIOT_DEVICE_DID, deviceDid);
            intent.putExtra(DEFAULT_PHONE_IMG, phoneImg);
            startActivity(intent);
        });
    }

    private void getPhoneInfo() {
        // The model sent is the SMART_PRODUCT_MODEL preference when it is set, otherwise
        // Device.MODEL, and it is the only entry of the request map.
        Map<String, String> request = new HashMap<>();
        String model = Preference.getStringPref(MiHomeApp.getContext(),
                SettingsActivity.SMART_PRODUCT_MODEL, "");
        if (StringUtils.isEmpty(model)) {
            model = Device.MODEL;
        }
        request.put("model", model);
        // Only subscribeOn is applied, so the callbacks are not moved to the main thread here.
        // Failure and error only log, leaving phoneImg as it was, which is null if no success ever
        // came.
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .getMobilePrice(Constant.MISHOW_BASE_API+"app/mobileprice", request)
                .subscribeOn(Schedulers.io())
                .subscribe(new SimpleObserver<BaseResult<ProductPriceData>, ProductPriceData>("app/mobileprice") {
                    @Override public void onSuccess(ProductPriceData data) {
                        phoneImg = data.picUrl;
                    }

                    @Override public void onFailure(String msg) {
                        Log.d(TAG, msg);
                    }

                    @Override public void onError(String msg) {
                        Log.d(TAG, msg);
                    }
                });
    }

    /**
     * The layout is inflated with no parent, so its root's layout_ attributes are not applied at
     * inflation.
     */
    @Override protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_setting_select_actvity, null);
    }

    @Override protected void onDestroy() {
        // Unregistered before super.onDestroy, so events posted afterwards no longer reach
        // handlers that write to this screen's views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * These handlers use EventBus's default posting mode, so they run on the thread that posts the
     * event and set view text there.
     */
    @Subscribe public void onEvent(ChangeMjDeviceEvent event) {
        if (event != null) {
            deviceName = event.getName();
            deviceSku = event.getSku();
            // Posted before the bind stores its prefs, so the image comes from the event.
            deviceImg = event.getImgUrl();
            bindedSku.setText(event.getSku());
            bindedDevice.setText(event.getName());
            currentDevice.setText(event.getName());
        }
    }

    @Subscribe public void onEvent(UnBindMjDeviceEvent event) {
        if (event != null) {
            // Clears the three fields so that a later device-button click passes an empty name and
            // image, and restores the labels that initView shows when nothing is stored.
            deviceName = "";
            deviceImg = "";
            deviceSku = "";
            bindedSku.setText(R.string.no_device_sku);
            bindedDevice.setText(R.string.no_miot_device_binded);
            currentDevice.setText(TextUtils.isEmpty(Device.MARKET_NAME) ? Device.MODEL : Device.MARKET_NAME);
        }
    }
}
