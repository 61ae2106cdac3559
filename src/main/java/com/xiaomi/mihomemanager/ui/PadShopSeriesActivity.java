/*
 * Lists the items of one series from the server and puts a tapped item into a shared cart before
 * opening the cart screen. onCreate reads the series id and name from the intent and sets up the
 * list, then loadData fetches the series and swaps the result into the adapter. A tap goes through
 * createCardId first when the static ShoppingCartActivity.sCartId is empty, which stores the new
 * id and then chains into add2Cart; otherwise it goes straight to add2Cart. isDataUpdating is
 * raised while a cart request is pending and lowered when the chain ends or fails, so taps in
 * between are dropped. Each request reports its duration through UploadUtil.saveRequestTime, or
 * reports UploadUtil.TIME_OUT if no callback has run by then.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.SeriesDetailAdapter;
import com.xiaomi.mihomemanager.model.CartData;
import com.xiaomi.mihomemanager.model.SeriesDetailModel;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.utils.UploadUtil;
import com.xiaomi.mihomemanager.widget.OxygenTextView;
import com.xiaomi.mihomemanager.widget.SpacesItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PadShopSeriesActivity extends BasePadShopingActivity {
    private static final String TAG = "PadShopSeriesActivity";
    @BindView(R.id.series_icon)
    SimpleDraweeView mSeriesIcon;
    @BindView(R.id.series_title)
    OxygenTextView mSeriesTitle;
    @BindView(R.id.series_detail_list)
    RecyclerView mSeriesDetailList;

    private SeriesDetailAdapter mAdapter;
    /**
     * Starts empty and is later replaced by the server's list. The click handler indexes into this
     * field, so it must stay the same list the adapter shows.
     */
    private List<SeriesDetailModel.DetailInfo> mDataList = new ArrayList<>();
    /**
     * Sent as the "sId" parameter of the series request.
     */
    private String mSeriesId;
    /**
     * Shown as the title and also forwarded to the cart screen.
     */
    private String mSeriesName;
    // true while a cart request is in flight, so item clicks are ignored
    private boolean isDataUpdating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setBackViewVisible(View.VISIBLE);
        setBackText(MiHomeApp.getContext().getString(R.string.select_other_system));

        // initView must run before loadData, because loadData reads mSeriesId, which initView
        // copies from the intent.
        initView();
        loadData();
    }

    private void initView() {
        Intent intent = getIntent();
        mSeriesId = intent.getStringExtra("extra_data_series_id");
        mSeriesName = intent.getStringExtra("extra_data_series_name");
        mSeriesTitle.setText(mSeriesName);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSeriesDetailList.setLayoutManager(layoutManager);
        mSeriesDetailList.addItemDecoration(new SpacesItemDecoration(10));
        mAdapter = new SeriesDetailAdapter(R.layout.series_detail_item, mDataList);
        // position comes from the adapter, so it matches an index in mDataList as long as both
        // hold the same list.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (isDataUpdating) return;
            // sCartId is static and shared with the cart screen. Null or empty means no cart
            // exists yet, so one is created before the item is added.
            if (TextUtils.isEmpty(ShoppingCartActivity.sCartId)) {
                createCardId(mDataList.get(position));
            } else {
                add2Cart(mDataList.get(position));
            }
        });

        mSeriesDetailList.setAdapter(mAdapter);
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("sId", mSeriesId);
        // The start time is the base for every duration reported below. duration and isTimeOut are
        // one-element arrays so the anonymous callbacks can write to them, since captured locals
        // must be effectively final.
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};
        NetworkService
                .getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getSuitSeries(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<SeriesDetailModel>, SeriesDetailModel>("series/getSuitList") {
                    @Override
                    public void onSuccess(SeriesDetailModel seriesDetailModel) {
                        // Clearing the flag stops the delayed check from also recording a timeout
                        // for this request.
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "series/getSuitList", duration[0], time);
                        mSeriesIcon.setImageURI(seriesDetailModel.titleInfo.iconUrl);
                        // The field is pointed at the new list so later clicks index the same
                        // items the adapter now shows.
                        mDataList = seriesDetailModel.detailList;
                        mAdapter.replaceData(mDataList);
                    }

                    @Override
                    public void onFailure(String msg) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "series/getSuitList", duration[0], time);
                        ToastUtils.show(PadShopSeriesActivity.this, MiHomeApp.getContext().getString(R.string.data_analysis_error) + msg);
                    }

                    @Override
                    public void onError(String error) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "series/getSuitList", duration[0], time);
                        ToastUtils.show(PadShopSeriesActivity.this, error);
                    }
                });
        // The Handler is created on the main thread and runs the check there after
        // UploadUtil.TIME_OUT milliseconds. If the response arrives after that delay, the check
        // runs first and records TIME_OUT, and then the callback records the real duration, so
        // both entries are saved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "series/getSuitList", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * Asks the server for a new cart with fixed orgId and source values. On success it goes on to
     * add2Cart with the same item, so one tap both creates the cart and fills it.
     */
    private void createCardId(SeriesDetailModel.DetailInfo detailInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("orgId", "MI0102");
        params.put("source", "mipad");
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};
        NetworkService
                .getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .cartCreate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("cart/create") {
                    @Override
                    public void onSuccess(JsonObject data) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/create", duration[0], time);
                        // Reads cartInfo.cartId from the response into the shared static field, so
                        // later taps skip creation. isDataUpdating stays raised here because
                        // add2Cart raises it again and lowers it when it ends.
                        ShoppingCartActivity.sCartId = data.getAsJsonObject("cartInfo").get("cartId").getAsString();
                        add2Cart(detailInfo);
                    }

                    @Override
                    public void onFailure(String msg) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/create", duration[0], time);
                        // Lowering the flag on failure lets the user tap again.
                        isDataUpdating = false;
                        ToastUtils.show(PadShopSeriesActivity.this, MiHomeApp.getContext().getString(R.string.data_analysis_error) + msg);

                    }

                    @Override
                    public void onError(String error) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/create", duration[0], time);
                        isDataUpdating = false;
                        ToastUtils.show(PadShopSeriesActivity.this, error);

                    }
                });
        // The callbacks are delivered on the main thread, which is still busy running this method.
        // That means this flag is set before any callback can lower it, even though it comes after
        // subscribe.
        isDataUpdating = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/create", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * Adds the item to the cart named by sCartId. On success it opens ShoppingCartActivity with
     * the series name, the item name and the returned CartData.
     */
    private void add2Cart(SeriesDetailModel.DetailInfo detailInfo) {
        Map<String, String> params = new HashMap<>();
        // This relies on sCartId having been set, either earlier or by createCardId just before.
        params.put("cartId", ShoppingCartActivity.sCartId);
        params.put("source", "mipad");
        // The item's addInfo string is passed to the server unchanged.
        params.put("addInfo", detailInfo.addInfo);
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};
        NetworkService
                .getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .cartAdd(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CartData>, CartData>("cart/add") {
                    @Override
                    public void onSuccess(CartData cartData) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/add", duration[0], time);
                        // The flag is lowered before the cart screen starts, so taps work again
                        // when the user comes back.
                        isDataUpdating = false;
                        Intent intent = new Intent(PadShopSeriesActivity.this, ShoppingCartActivity.class);
                        intent.putExtra("extra_data_series_name", mSeriesName);
                        intent.putExtra("extra_data_series_detail_name", detailInfo.name);
                        intent.putExtra("extra_data_series_detail_info", cartData);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String msg) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/add", duration[0], time);
                        isDataUpdating = false;
                        ToastUtils.show(PadShopSeriesActivity.this, MiHomeApp.getContext().getString(R.string.data_analysis_error) + msg);

                    }

                    @Override
                    public void onError(String error) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/add", duration[0], time);
                        isDataUpdating = false;
                        ToastUtils.show(PadShopSeriesActivity.this, error);
                    }
                });
        isDataUpdating = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(PadShopSeriesActivity.this, "cart/add", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    @Override
    protected View setCustomContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_pad_shop_series, null);
        return contentView;
    }
}
