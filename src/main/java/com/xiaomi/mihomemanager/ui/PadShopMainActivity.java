/*
 * Shows a banner and a two-column grid of product series, and opens the series screen for the
 * tapped one. onCreate binds views, sets up the grid over mDataList, then requests the series
 * list; a successful reply replaces both mDataList and the adapter's data. loadData also records
 * how long the request took, or a timeout when no callback arrives before UploadUtil.TIME_OUT.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.SeriesTypeAdapter;
import com.xiaomi.mihomemanager.model.PadHomeModel;
import com.xiaomi.mihomemanager.model.SeriesTypeModel;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.utils.UploadUtil;
import com.xiaomi.mihomemanager.widget.GridSpacingItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PadShopMainActivity extends BaseActivity {

    private static final String TAG = "PadShopMainActivity";

    @BindView(R.id.series_list)
    RecyclerView mSeriesList;

    @BindView(R.id.pad_banner)
    SimpleDraweeView mBanner;

    private SeriesTypeAdapter mAdapter;
    /**
     * The adapter and the click handler both read this list; each successful load reassigns it, so
     * adapter positions keep indexing the current data.
     */
    private List<SeriesTypeModel> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields, which initView uses right after.
        ButterKnife.bind(this);
        setBackViewVisible(View.GONE);
        initView();
        loadData();
    }

    private void initView() {
        // banner, center crop
        mBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mBanner.setImageResource(R.mipmap.pad_banner);
        // init recycler view
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mSeriesList.setLayoutManager(layoutManager);
        // The decoration is given 2 columns to match the layout manager's span count.
        mSeriesList.addItemDecoration(new GridSpacingItemDecoration(2, 10, false));
        mAdapter = new SeriesTypeAdapter(R.layout.series_type_item, mDataList);
        // Passes the tapped series' name and id to the series screen as extras.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(this, PadShopSeriesActivity.class);
            intent.putExtra("extra_data_series_name", mDataList.get(position).name);
            intent.putExtra("extra_data_series_id", mDataList.get(position).id);
            startActivity(intent);
        });
        mSeriesList.setAdapter(mAdapter);
    }

    @Override
    protected View setCustomContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_pad_package, null);
        return view;
    }

    private void loadData() {
        MiShowApi api = NetworkService.getInstance().getRetrofit().create(MiShowApi.class);
        // Start time is shared by the duration log and the timeout record.
        final long start = System.currentTimeMillis();
        // One-element arrays let the anonymous observer and Runnable change these values, since
        // captured locals must be effectively final.
        final long[] duration = new long[1];
        // Starts true; each observer callback sets it false.
        final boolean[] isTimeOut = {true};
        api.getSeries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<PadHomeModel>, PadHomeModel>("series/getList") {
                    @Override
                    public void onSuccess(PadHomeModel padHomeModel) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - start;
                        // The duration is the gap from start to the callback, so a request begun
                        // at 1000 ms and answered at 1350 ms records 350 ms.
                        UploadUtil.saveRequestTime(PadShopMainActivity.this, "series/getList", duration[0], start);
                        mDataList = padHomeModel.seriesList;
                        mAdapter.replaceData(mDataList);
                    }

                    @Override
                    public void onFailure(String message) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - start;
                        UploadUtil.saveRequestTime(PadShopMainActivity.this, "series/getList", duration[0], start);
                        // Failure shows the localized analysis-error text followed by the server's
                        // message.
                        ToastUtils.show(PadShopMainActivity.this, MiHomeApp.getContext().getString(R.string.data_analysis_error) + message);
                    }

                    @Override
                    public void onError(String message) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - start;
                        UploadUtil.saveRequestTime(PadShopMainActivity.this, "series/getList", duration[0], start);
                        // Errors show only the message, without the localized prefix.
                        ToastUtils.show(PadShopMainActivity.this, message);
                    }
                });

        // record a timeout if no response arrives within 30 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Still true only if no callback has come; the callbacks and this Runnable both
                // run on the main thread, so the check cannot fall in the middle of one.
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(PadShopMainActivity.this, "series/getList", UploadUtil.TIME_OUT, start);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

}
