/*
 * Shows price details for the device model, fetched from a remote endpoint. onCreate only starts
 * the request. On a non-null result, the data is stored and turned into three list rows: title
 * with colors, versions, and services. The list and its statement footer are then built. On
 * failure or error, only the close button is wired, and that button ends the screen.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.ViewPriceAdapter;
import com.xiaomi.mihomemanager.model.ViewPriceData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.widget.RecyclerViewAtViewPager2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewPriceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ViewPriceActivity";
    /**
     * Set only by onSuccess; initData and initView read it, so they must run after it is assigned.
     */
    private ViewPriceData viewPriceData;
    /**
     * Rows shown by the adapter, in the order title, versions, services; the adapter holds this
     * same list.
     */
    private List<ViewPriceData.BaseData> dataList = new ArrayList<>();
    private RecyclerViewAtViewPager2 mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built only after the response arrives. On failure or error the screen stays
        // empty, but its close button still works.
        loadData();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_view_price, null);
    }

    /**
     * Runs only after a successful response. The statement layout is passed to the adapter as its
     * footer, then its title and content are filled from the response; they are the same view
     * objects, so the text still shows.
     */
    private void initView() {
        ((ImageView) findViewById(R.id.view_price_close)).setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ViewPriceAdapter viewPriceAdapter = new ViewPriceAdapter(this, dataList);
        mRecyclerView = findViewById(R.id.view_price_rv);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecyclerDividerDecoration(1, Integer.MIN_VALUE, DensityUtil.dip2px(0)));
        mRecyclerView.setAdapter(viewPriceAdapter);

        // 设置底部申明栏
        View commonBottomStatementLayout = LayoutInflater.from(this).inflate(R.layout.common_statement, null);
        viewPriceAdapter.setFooterView(commonBottomStatementLayout);
        TextView statementTitleTv = commonBottomStatementLayout.findViewById(R.id.statement_title_tv);
        statementTitleTv.setText(viewPriceData.statementTitle);
        TextView statementContentTv = commonBottomStatementLayout.findViewById(R.id.statement_content_tv);
        statementContentTv.setText(viewPriceData.statementContent);
    }

    private void loadData() {
        // Parameters identify the device and store: model, IMEI, local IP, and a lowercased
        // language tag, e.g. language "EN" and country "US" give "en-us".
        Map params = new HashMap<>();
        params.put("model", Device.MODEL);
        params.put("imei", Device.IMEI);
        params.put("store_ip", Device.getLocalIpAddress());
        params.put("lang", (Device.LANGUAGE + "-" + Device.COUNTRY).toLowerCase());
        String api = Constant.MISHOW_BASE_NEW_API + "phone/models/detail";
        // The API interface comes from the shared Retrofit instance; the request runs on the IO
        // scheduler and results arrive on the main thread, so the callbacks can touch views.
        MiShowApi homeApi = NetworkService.getInstance().getRetrofit().create(MiShowApi.class);
        homeApi.phoneDetailData(api, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<ViewPriceData>, ViewPriceData>("phone/models/detail") {
                    @Override
                    public void onSuccess(ViewPriceData viewPriceData) {
                        // A null result is ignored, which leaves the screen empty and the close
                        // button without a listener.
                        if (viewPriceData != null) {
                            ViewPriceActivity.this.viewPriceData = viewPriceData;
                            // initData must come first, because it fills the dataList that the
                            // adapter created in initView displays.
                            initData();
                            initView();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d("devlog", "onFailure: " + msg);
                        // initView, which also wires the close button, never runs on this path, so
                        // the button is wired here.
                        findViewById(R.id.view_price_close).setOnClickListener(ViewPriceActivity.this);
                    }

                    @Override
                    public void onError(String msg) {
                        Log.d("devlog", "onError: " + msg);
                        findViewById(R.id.view_price_close).setOnClickListener(ViewPriceActivity.this);
                    }
                });
    }

    /**
     * Each row type wraps one part of the response, and the response lists are assigned directly
     * rather than copied; each call appends three more rows.
     */
    private void initData() {
        ViewPriceData.TitleData titleData = new ViewPriceData.TitleData();
        titleData.titleImgUrl = viewPriceData.productNameUri;
        titleData.productColorDataList = viewPriceData.colorList;
        dataList.add(titleData);
        ViewPriceData.VersionDataList versionDataList = new ViewPriceData.VersionDataList();
        versionDataList.listData = viewPriceData.versionList;
        dataList.add(versionDataList);
        ViewPriceData.ServiceDataList serviceDataList = new ViewPriceData.ServiceDataList();
        serviceDataList.listData = viewPriceData.serviceList;
        dataList.add(serviceDataList);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_price_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
