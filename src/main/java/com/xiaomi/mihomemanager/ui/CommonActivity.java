/*
 * Shows a grid menu built from JSON passed in the intent extra "extra_data_30", over a background
 * image chosen by orientation, and opens the next page through Router when an entry with children
 * is tapped. onCreate creates one of two adapters, depending on Device.IS_FOLD_DEVICE, before
 * initUI binds whichever one exists to the list. The layout comes from
 * MiHomeManagerService.sInfo.is_landscape: "0" locks portrait, "1" locks landscape, and any other
 * value or a missing sInfo follows the current configuration. With "2", each configuration change
 * also swaps the layout. initUI also walks the home and menu trees and starts downloads of
 * level-3, type-6 sources that are not yet stored under Constant.RESOURCE_PATH.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.CommonActivityAdapter;
import com.xiaomi.mihomemanager.adapter.FoldImageAdapter;
import com.xiaomi.mihomemanager.model.model3.DataContent;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.Router;
import com.xiaomi.mihomemanager.widget.GridRecyclerView;
import com.xiaomi.mihomemanager.widget.GridSpacingItemDecoration;

/**
 * 通用跳转页面功能
 */
public class CommonActivity extends BaseActivity {

    /**
     * True when the landscape layout is in use; it picks the horizontal background URL and a
     * two-column grid instead of one.
     */
    private boolean isHorizontal;
    /**
     * Set only on fold devices, where adapter stays null; on other devices it is the reverse.
     * initUI relies on this pairing.
     */
    private FoldImageAdapter aniAdapter;
    /**
     * Parsed again from the intent on every initUI call, so each configuration change re-reads and
     * re-downloads from the same extra.
     */
    private DataContent dataContent;
    private CommonActivityAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the system from auto-darkening this window's views.
        getWindow().getDecorView().setForceDarkAllowed(false);
        if (Device.IS_FOLD_DEVICE) {
            aniAdapter = new FoldImageAdapter(this);
            aniAdapter.setOnItemClickCallback(new FoldImageAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(int pos, DataItem item, View view) {
                    // Entries without children have no page to open, so taps on them do nothing.
                    if(item.dataItemList != null && item.dataItemList.size() != 0) {
                        Router.startActivity(CommonActivity.this, item);
                    }
                }
            });
        } else {
            adapter = new CommonActivityAdapter(this);
            adapter.setOnItemClickCallback(new FoldImageAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(int pos, DataItem item, View view) {
                    if(item.dataItemList != null && item.dataItemList.size() != 0) {
                        Router.startActivity(CommonActivity.this, item);
                        // Stores "true" only when the device supports shoulder keys and the first
                        // entry (pos 0) was tapped; any other tap stores an empty string under the
                        // same key.
                        String shoulderKeyNeedVisibile = Device.isSupportShoulderKey(CommonActivity.this) && pos == 0 ? "true" : "";
                        Preference.setStringPref(MiHomeApp.getContext(), "shoulder_key_visibile", shoulderKeyNeedVisibile);
                    }
                }
            });
        }

        initUI();
    }

    @Override
    protected View setCustomContentView() {
        if (MiHomeManagerService.sInfo != null) {
            if (MiHomeManagerService.sInfo.is_landscape.equals("0")) {
                isHorizontal = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return LayoutInflater.from(this).inflate(R.layout.activity_vertical_common, null);
            } else if (MiHomeManagerService.sInfo.is_landscape.equals("1")) {
                isHorizontal = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return LayoutInflater.from(this).inflate(R.layout.activity_horizontal_common, null);
            }
        }

        // Reached when sInfo is null or is_landscape is neither "0" nor "1". No orientation is
        // requested, so the layout follows the current configuration.
        isHorizontal = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isHorizontal) {
            return LayoutInflater.from(this).inflate(R.layout.activity_horizontal_common, null);
        } else {
            return LayoutInflater.from(this).inflate(R.layout.activity_vertical_common, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only mode "2" swaps layouts on rotation. In the locked modes the layout stays, but
        // initUI below still runs again.
        if (MiHomeManagerService.sInfo != null && MiHomeManagerService.sInfo.is_landscape.equals("2")) {
            isHorizontal = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (isHorizontal) {
                setContentView(R.layout.activity_horizontal_common);
            } else {
                setContentView(R.layout.activity_vertical_common);
            }
        }
        // Runs on every configuration change, so initUI must tolerate repeated calls on the same
        // views. The firstBind check keeps decorations and scroll listeners from stacking.
        initUI();
    }

    private void initUI() {
        if (MiHomeManagerService.sInfo != null) {
            SimpleDraweeView draweeView = findViewById(R.id.bg);
            // The background URL matches isHorizontal, so it must already be set for the current
            // layout.
            draweeView.setImageURI(isHorizontal ? MiHomeManagerService.sInfo.horizontal_pic_url : MiHomeManagerService.sInfo.vertical_pic_url);
        }

        // A missing or empty extra leaves the list unbound and starts no downloads.
        String mDataContent = getIntent().getStringExtra("extra_data_30");
        if (!TextUtils.isEmpty(mDataContent)) {
            dataContent = GsonUtils.getInstance().fromJson(mDataContent, DataContent.class);
            // Runs before the null check below, which is harmless because downloadVideoTemp
            // returns early on the same null cases.
            downloadVideoTemp(dataContent);
            if (dataContent == null || dataContent.dataContentItem == null) {
                return;
            }

            int space = DensityUtil.dip2px(12f);
            // Landscape gets two columns and portrait one. The same count goes to the spacing
            // decoration, together with 12dp converted to pixels.
            int grid = isHorizontal ? 2 : 1;
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, grid);
            GridRecyclerView mRecyclerView = findViewById(R.id.menu_con);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // Only this method decorates the list, so a list without a decoration is bound for the
            // first time.
            boolean firstBind = mRecyclerView.getItemDecorationCount() == 0;
            if (firstBind) {
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(grid, space, false));
            }

            if (Device.IS_FOLD_DEVICE) {
                mRecyclerView.setAdapter(aniAdapter);
                aniAdapter.setDatas(dataContent.dataContentItem.home);
            } else {
                mRecyclerView.setAdapter(adapter);
                Point outSize = new Point();
                getWindowManager().getDefaultDisplay().getSize(outSize);
                adapter.setDatas(dataContent.dataContentItem.home);
                // The down arrow starts visible. The listener below hides it once a scroll state
                // change finds that the list cannot scroll further down (canScrollVertically(1) is
                // false).
                findViewById(R.id.down_icon).setVisibility(View.VISIBLE);
                if (firstBind) {
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        findViewById(R.id.down_icon).setVisibility(recyclerView.canScrollVertically(1) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });
                }
            }
        }
    }

    /**
     * Visits home entries first, then menu entries; either list may be null and is then skipped.
     */
    private void downloadVideoTemp(DataContent dataContent) {
        if (dataContent == null || dataContent.dataContentItem == null) {
            return;
        }

        if (dataContent.dataContentItem.home != null) {
            for (DataItem dataItem : dataContent.dataContentItem.home) {
                downloadVideoFile(dataItem);
            }
        }

        if (dataContent.dataContentItem.menu != null) {
            for (DataItem dataItem : dataContent.dataContentItem.menu) {
                downloadVideoFile(dataItem);
            }
        }
    }

    /**
     * Recurses through dataItemList. An item with level "3", type "6" and a non-empty source is
     * downloaded and its children are not visited. Any other item descends into its children, so
     * depth is bounded only by the data; null items are skipped.
     */
    private void downloadVideoFile(DataItem dataItem) {
        if (dataItem == null) {
            return;
        }
        if ("3".equals(dataItem.level) && "6".equals(dataItem.type) && !TextUtils.isEmpty(dataItem.source)) {
            downloadVideo(dataItem.source);
        } else {
            if (dataItem.dataItemList != null) {
                for (DataItem dataItem1 : dataItem.dataItemList) {
                    downloadVideoFile(dataItem1);
                }
            }
        }
    }

    /**
     * 如果网络视频资源没有下载就提前下载到本地
     */
    private void downloadVideo(String url) {
        // The local name is everything after the last "/": "a/b/clip.mp4" gives "clip.mp4", and a
        // URL without a slash gives the whole URL (-1 + 1 = 0). Files are keyed by name alone, so
        // a second URL ending in the same name is not fetched once that file exists.
        int temp = url.lastIndexOf("/");
        String fileName = url.substring(temp + 1);
        if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + fileName)) {
            NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH, fileName, url, 0);
        }
    }

    /**
     * Its View parameter fits the signature of a layout onClick handler; it just closes the page.
     */
    public void closeFun(View v) {
        finish();
    }
}
