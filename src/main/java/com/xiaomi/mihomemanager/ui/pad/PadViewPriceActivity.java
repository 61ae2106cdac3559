/*
 * Shows price details for this device. A single request sends the model, IMEI and local IP, and on
 * success initData flattens the response into rows: a title row, optional accessories, services
 * and an optional statement. The list view is built when the request finishes, whatever the
 * outcome, so a failed load shows an empty list.
 */
package com.xiaomi.mihomemanager.ui.pad;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.PadViewPriceAdapter;
import com.xiaomi.mihomemanager.model.PadViewPriceData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.ui.BaseActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.widget.RecyclerViewAtViewPager2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PadViewPriceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PadViewPriceActivity";
    private PadViewPriceData viewPriceData;
    /**
     * Filled only by initData, which runs before initView on success, so the adapter receives its
     * rows at construction.
     */
    private List<PadViewPriceData.BaseData> dataList = new ArrayList<>();
    private RecyclerViewAtViewPager2 mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built once the load finishes, whether or not it succeeds. Before that the
        // close button has no listener.
        loadData();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_pad_view_price, null);
    }

    private void initView() {
        ImageView close = findViewById(R.id.view_price_close);
        close.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(PadViewPriceActivity.this);
        // The adapter is given this same list instance.
        PadViewPriceAdapter adapter = new PadViewPriceAdapter(this, dataList);
        mRecyclerView = findViewById(R.id.view_price_rv);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new RecyclerDividerDecoration(1,
                Integer.MIN_VALUE, DensityUtil.dip2px(0)));
        mRecyclerView.setAdapter(adapter);
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("model", Device.MODEL);//设备model
        params.put("imei", Device.IMEI);//设备imei
        // Sends the device's local network IP address.
        params.put("store_ip", Device.getLocalIpAddress());//产品ip（局域网ip）
        String url = Constant.MISHOW_BASE_NEW_API + "pad/models/detail";  //接口地址
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .padDetailData(url, params)
                .subscribeOn(Schedulers.io())                   //一个被观察者的事件在io线程中执行
                .observeOn(AndroidSchedulers.mainThread())      //一个观察者的事件在主线程中处理
                .subscribe(new SimpleObserver<BaseResult<PadViewPriceData>, PadViewPriceData>("pad/models/detail") {
                    @Override
                    public void onSuccess(PadViewPriceData model) {
                        // A null result still builds the view, with no rows.
                        if (model != null) {
                            viewPriceData = model;
                            initData();
                            initView();
                        } else {
                            initView();
                        }
                    }

                    @Override
                    public void onFailure(String mesg) {
                        Log.d("fzg", "onFailure: " + mesg);
                        // After logging, the view is built with an empty list so the close button
                        // gets its listener.
                        initView();
                    }

                    @Override
                    public void onError(String exce) {
                        Log.d("fzg", "onError: " + exce);
                        // Same as a failure: log, then build the empty view.
                        initView();
                    }
                });
    }

    private void initData() {
        //add top title data
        PadViewPriceData.TitleData titleData = new PadViewPriceData.TitleData();
        // The title row is always added, even when these response fields are null.
        titleData.titleImgUrl = viewPriceData.productNameUri;
        titleData.productColorDataList = viewPriceData.colorList;
        titleData.versionDataList = viewPriceData.versionList;
        dataList.add(titleData);

        //add accessory data
        if (viewPriceData.accessoryList != null) {
            PadViewPriceData.AccessoryDataList accessoryDataList = new PadViewPriceData.AccessoryDataList();
            accessoryDataList.listData = viewPriceData.accessoryList;
            dataList.add(accessoryDataList);
        }

        //add service data
        PadViewPriceData.ServiceDataList serviceDataList = new PadViewPriceData.ServiceDataList();
        serviceDataList.listData = viewPriceData.serviceList;
        dataList.add(serviceDataList);

        //add statement data
        if (MiConfig.sMiPhoneInfo != null) {
            PadViewPriceData.StatementData statementData = new PadViewPriceData.StatementData();
            statementData.title = MiConfig.sMiPhoneInfo.statementTitle;
            statementData.content = MiConfig.sMiPhoneInfo.statementContent;
            dataList.add(statementData);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; other clicks do nothing.
        if (v.getId() == R.id.view_price_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
