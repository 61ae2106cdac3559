/*
 * Hosts an H5 page in a WebView and reports screen-state key events to it. initData parses the
 * DataItem JSON from the intent extra "extra_data_item" and takes its source as the URL that
 * initView loads. dispatchKeyEvent passes key codes 700 and 701 to loadJSFunction. Once
 * onPageFinished has set webViewLoadFinish, loadJSFunction builds a JSON payload and calls the
 * page's slideCallback function with it. hookWebView runs inside setCustomContentView before the
 * layout containing the WebView is inflated; under the system uid it fills WebViewFactory's cached
 * provider through reflection.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.MiShowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * H5交互页面
 */
public class InteractionWebViewActivity extends BaseSellingPointActivity {
    private static final String TAG = InteractionWebViewActivity.class.getSimpleName();
    /**
     * Key codes that dispatchKeyEvent intercepts; the same value is sent to the page as
     * screen_state.
     */
    private static final int SCREEN_OPEN = 700;
    private static final int SCREEN_CLOSE = 701;

    private WebView mWebView;
    /**
     * Set only in onPageFinished; until then loadJSFunction drops every event without counting it.
     */
    private boolean webViewLoadFinish = false;

    private String activityUrl;
    /**
     * Counts SCREEN_CLOSE events in pairs; the finally block in loadJSFunction resets it to 0 when
     * it reaches 2.
     */
    private int slide_count = 0;
    private int slideNum = 0;
    /**
     * Holds at most the one item parsed from the intent, and activityUrl is read from its first
     * entry.
     */
    private List<DataItem> dataList = new ArrayList<>();

    @Override
    protected View setCustomContentView() {
        hookWebView();
        return LayoutInflater.from(this).inflate(R.layout.activity_interaction_layout, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
        // A missing or empty extra returns early, so activityUrl stays null when initView loads
        // it.
        String mDataItem = getIntent().getStringExtra("extra_data_item");
        if (TextUtils.isEmpty(mDataItem)) {
            return;
        }
        // If parsing yields null, nothing is added and activityUrl stays unset.
        DataItem dataItem = GsonUtils.getInstance().fromJson(mDataItem, DataItem.class);
        if (dataItem != null) {
            dataList.add(dataItem);
            if (dataList != null && dataList.size() > 0) {
                activityUrl = dataList.get(0).source;
            }
        }
    }

    private void initView() {
        mWebView = findViewById(R.id.interaction_webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be enabled for the slideCallback calls made by loadJSFunction to run.
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);//支持缩放

        mWebView.loadUrl(activityUrl);

        // onPageFinished only flips the ready flag that gates loadJSFunction; no other page events
        // are handled.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webViewLoadFinish = true;
            }
        });
    }

    /**
     * Builds {"silde_num":1, "device_imei", "device_model", "screen_state": result} and passes its
     * text to slideCallback as a single-quoted JS string. Only SCREEN_CLOSE touches the counters.
     * For two closes in a row: the first takes slide_count 0→1 and slideNum 0→1; the second takes
     * slide_count 1→2 and leaves slideNum alone, then finally resets slide_count to 0. So slideNum
     * grows on every other close.
     */
    private void loadJSFunction(int result) {
        if (!webViewLoadFinish) {
            return;
        }
        try {
            final JSONObject jsonObject = new JSONObject();
            if (result == SCREEN_CLOSE) {
                // 滑动的次数
                slide_count++;
                if (slide_count == 1) {
                    slideNum++; // 真实的切换次数
                }
            }
            jsonObject.put("silde_num", 1);
            jsonObject.put("device_imei", Device.IMEI);
            jsonObject.put("device_model", Device.MODEL);
            jsonObject.put("screen_state", result);

            // On API levels above 18 the call goes through evaluateJavascript and its return value
            // is ignored. Older levels load the same code as a javascript: URL.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mWebView.evaluateJavascript("javascript:slideCallback" + "('" + jsonObject.toString() + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            } else {
                mWebView.loadUrl("javascript:slideCallback" + "('" + jsonObject.toString() + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Because this sits in finally, the pair counter is reset even when building the JSON
            // or calling the page throws.
            if (slide_count == 2) {
                slide_count = 0;
            }
        }
    }

    /**
     * Only key codes 700 and 701 trigger a page call. Every event, including those two, still goes
     * to super, so normal key handling is unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case SCREEN_OPEN:
                loadJSFunction(SCREEN_OPEN);
                break;
            case SCREEN_CLOSE:
                loadJSFunction(SCREEN_CLOSE);
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 在系统uid下通过反射预先创建WebView provider实例
     */
    public static void hookWebView() {
        // Only a process running as the system uid continues; for any other uid this method does
        // nothing.
        if (android.os.Process.myUid() != android.os.Process.SYSTEM_UID) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field sProviderInstance = factoryClass.getDeclaredField("sProviderInstance");
            sProviderInstance.setAccessible(true);
            // This is a static field, so it is read with a null receiver; a non-null value means a
            // provider already exists and nothing is replaced.
            Object sProviderInstanceObject = sProviderInstance.get(null);
            if (sProviderInstanceObject != null) {
                return;
            }
            Method getProviderClassMethod;
            // API levels above 22 look up getProviderClass and level 22 looks up getFactoryClass.
            // Below 22 the method returns without hooking.
            if (sdkInt > Build.VERSION_CODES.LOLLIPOP_MR1) {    // 22
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == Build.VERSION_CODES.LOLLIPOP_MR1) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // getProviderClass/getFactoryClass is static, so the argument passed as the receiver
            // is ignored and the provider class is returned.
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            // Below API 26 the provider is built by its constructor taking a WebViewDelegate. From
            // 26 on it comes from the static factory method named in
            // CHROMIUM_WEBVIEW_FACTORY_METHOD, falling back to "create" when that field is null.
            if (sdkInt < Build.VERSION_CODES.O) {   // 26
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                if (providerConstructor != null) {
                    providerConstructor.setAccessible(true);
                    sProviderInstanceObject = providerConstructor.newInstance(delegateConstructor.newInstance());
                }
            } else {
                Field chromiumMethodName = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                chromiumMethodName.setAccessible(true);
                String chromiumMethodNameStr = (String) chromiumMethodName.get(null);
                if (chromiumMethodNameStr == null) {
                    chromiumMethodNameStr = "create";
                }
                Method staticFactory = providerClass.getMethod(chromiumMethodNameStr, delegateClass);
                if (staticFactory != null) {
                    sProviderInstanceObject = staticFactory.invoke(null, delegateConstructor.newInstance());
                }
            }
            // Storing the instance in WebViewFactory's static cache is what the earlier null check
            // reads, so a later call finds it set and returns early.
            if (sProviderInstanceObject != null) {
                sProviderInstance.set("sProviderInstance", sProviderInstanceObject);
            } else {
                MiShowLog.e(TAG, "Hook failed!");
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or method, is only logged with an
            // empty tag, and the activity carries on inflating its layout.
            MiShowLog.e("", e.getMessage());
        }
    }
}
