/*
 * Shows a pager of price and detail images for the product in MiHomeManagerService.sInfo, after
 * loading its price data. In the "cn" region, the mobile price request is chained into a
 * compare-with request that supplies a comparison product id; elsewhere only the price is fetched,
 * and any failure closes the activity. updateView fills the pager only once price data is present.
 * The left button opens the mall comparison when a comparison id is known in "cn", and the generic
 * comparison page otherwise. Without sInfo, the activity closes at once.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.utils.Logger;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.GalleryAdapter;
import com.xiaomi.mihomemanager.model.ProductPriceData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.ApiTrackEventUtils;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.widget.vpi.CirclePageIndicator;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GalleryActivity.class.getSimpleName();

    private ViewPager mViewPager;
    private GalleryAdapter mAdapter;
    private CirclePageIndicator indicator;
    private Button mLeftBtn;
    private ImageButton mRightBtn;
    /**
     * Stays 0 unless the compare-with response supplies an id; onClick only uses it when it is
     * greater than 0.
     */
    private long mCompareProductId;
    private ProductPriceData mProductPriceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager = findViewById(R.id.view_pager);
        mAdapter = new GalleryAdapter(this);
        mLeftBtn = findViewById(R.id.left_btn);
        mRightBtn = findViewById(R.id.right_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        // sInfo is read by updateView and setCompareBtnVisible, so the activity cannot continue
        // without it.
        if (MiHomeManagerService.sInfo == null) {
            finish();
            return;
        }
        getMobilePrice();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_gallery, null);
    }

    private void setCompareBtnVisible() {
        // Only the value 1 shows the compare button; any other value hides it.
        if (MiHomeManagerService.sInfo.show_compare == 1) {
            mLeftBtn.setVisibility(View.VISIBLE);
        } else {
            mLeftBtn.setVisibility(View.GONE);
        }
    }

    private void getMobilePrice() {

        final String model_device = Device.MODEL;

        Map<String, String> params = new HashMap<>();
        String mSmartProductModel = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_MODEL, "");
        // A stored smart product model, when non-empty, overrides the device model in the request.
        params.put("model", StringUtils.isEmpty(mSmartProductModel) ? model_device : mSmartProductModel);
        final String url1 = Constant.MISHOW_BASE_API + "app/mobileprice";
        final String url2 = Constant.MISHOW_BASE_API + "phone/comparewith";
        MiShowApi apiService = NetworkService.getInstance().getRetrofit().create(MiShowApi.class);

        if (TextUtils.equals(Device.getRegion().toLowerCase(), "cn")) {
            apiService.getMobilePrice(url1, params)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<BaseResult<ProductPriceData>, ObservableSource<BaseResult<JsonObject>>>() {
                        @Override
                        public ObservableSource<BaseResult<JsonObject>> apply(BaseResult<ProductPriceData> data) throws Exception {
                            // Every price response is tracked, whatever its code.
                            ApiTrackEventUtils.trackEvent("app/mobileprice", data.code, data.data, data.msg);
                            // Only code 200 continues, and its productId keys the compare request.
                            // Any other code shows the message and ends the chain with an error,
                            // so the second request never runs.
                            if (data.code == 200) {
                                mProductPriceData = data.data;
                                HashMap<String, String> params = new HashMap<>();
                                params.put("product_id", String.valueOf(mProductPriceData.productId));
                                return apiService.getPhoneCompareWith(url2, params);
                            } else {
                                ToastUtils.show(GalleryActivity.this, data.msg);
                                return Observable.error(new RuntimeException(data.msg));
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("phone/comparewith") {
                        @Override
                        public void onSuccess(JsonObject data) {
                            // The pager is built before the compare id is parsed; only the left
                            // button's later click reads mCompareProductId.
                            updateView();
                            if (data != null) {
                                // The response is keyed by the product id as a string: for
                                // {"12345": {"compare_product_id": 67890}} with productId 12345,
                                // mCompareProductId becomes 67890.
                                JsonObject priceData = data.getAsJsonObject(String.valueOf(mProductPriceData.productId));
                                if (priceData != null) {
                                    JsonElement product_id = priceData.get("compare_product_id");
                                    if (product_id != null) {
                                        mCompareProductId = product_id.getAsLong();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            // updateView still runs, so the gallery appears if the price step had
                            // already stored its data.
                            updateView();
                            Logger.e(TAG, message);
                        }

                        @Override
                        public void onError(String message) {
                            // The error only shows a toast; the pager is not built.
                            ToastUtils.show(GalleryActivity.this, message);
                        }
                    });
        } else {
            apiService.getMobilePrice( url1, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<BaseResult<ProductPriceData>, ProductPriceData>("app/mobileprice") {
                        @Override
                        public void onSuccess(ProductPriceData data) {
                            mProductPriceData = data;
                            updateView();
                        }

                        @Override
                        public void onFailure(String message) {
                            // Outside "cn", a failed price request leaves nothing to show, so the
                            // activity closes.
                            finish();
                        }

                        @Override
                        public void onError(String message) {
                            finish();
                        }
                    });
        }
    }

    private void updateView() {
        // The price picture comes first, followed by the comma-separated details: "a.jpg,b.jpg"
        // gives [price picture, a.jpg, b.jpg].
        ArrayList<String> imgs = new ArrayList<>();
        imgs.add(MiHomeManagerService.sInfo.price_pic_url);
        if (!TextUtils.isEmpty(MiHomeManagerService.sInfo.details)) {
            imgs.addAll(Arrays.asList(MiHomeManagerService.sInfo.details.split(",")));
        }
        // Nothing is shown until price data exists, whatever images are available.
        if (mProductPriceData == null) {
            return;
        }
        // A known product id forces the compare button to show, whatever show_compare says.
        if (mProductPriceData.productId > 0) {
            mLeftBtn.setVisibility(View.VISIBLE);
        } else {
            setCompareBtnVisible();
        }
        mAdapter.setData(imgs);
        mAdapter.setPriceData(mProductPriceData);
        mViewPager.setAdapter(mAdapter);
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
        indicator.setRealCount(mAdapter.getRealCount());
        indicator.setSnap(true);
        indicator.setCentered(true);
        indicator.setFillColor(0xFFFFFFFF);
        indicator.setPageColor(0xFF313233);
        indicator.setStrokeColor(0x00000000);
        // With a single page the indicator is hidden.
        if (mAdapter.getRealCount() < 2) {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_btn) {
            Intent intent = new Intent();
            // Both product ids go to the mall comparison; the generic page receives no extras.
            if (TextUtils.equals(Device.getRegion().toLowerCase(), "cn") && mCompareProductId > 0) {
                intent.setClass(this, MallPhoneCompareActivity.class);
                intent.putExtra("extra_product_id_1", mProductPriceData.productId);
                intent.putExtra("extra_product_id_2", mCompareProductId);
            } else {
                intent.setClass(this, PhoneCompareActivity.class);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.right_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
