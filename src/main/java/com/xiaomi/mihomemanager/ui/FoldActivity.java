/*
 * Builds a vertical list screen from a JSON payload passed in the launching intent. initUI parses
 * the payload and starts background downloads of every qualifying video found anywhere under the
 * home and menu item trees. It then shows the device market name and hands the home items to the
 * adapter. Tapping an item that has children routes to the next screen through Router, while leaf
 * items do nothing.
 */
package com.xiaomi.mihomemanager.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.FoldImageAdapter;
import com.xiaomi.mihomemanager.model.model3.DataContent;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.utils.Router;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;

public class FoldActivity extends BaseActivity {
    private RecyclerView recyclerView;

    private FoldImageAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system's forced dark mode from recoloring this window.
        getWindow().getDecorView().setForceDarkAllowed(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new FoldImageAdapter(this);
        adapter.setOnItemClickCallback(new FoldImageAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int i, DataItem dataItem, View view) {
                if (dataItem.dataItemList == null || dataItem.dataItemList.size() == 0) {
                    return;
                }
                Router.startActivity(FoldActivity.this, dataItem);
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The divider color has alpha 00, so it is fully transparent.
        recyclerView.addItemDecoration(new RecyclerDividerDecoration(1, Color.parseColor("#00D5D5D5"), DensityUtil.dip2px(18.0F)));

        initUI();
    }

    @Override
    protected View setCustomContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_j18, null);
        return rootView;
    }

    private void initUI() {
        String data = getIntent().getStringExtra("extra_data_30");
        // With no payload the method returns before setting the title text or the list, leaving
        // both empty.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        DataContent dataContent = GsonUtils.getInstance().fromJson(data, DataContent.class);
        downloadVideoTemp(dataContent);

        TextView textView = findViewById(R.id.fold_name_txt);
        textView.setText(Device.MARKET_NAME);
        // Parsing may yield null, so the adapter is filled only when both the content and its item
        // holder exist. downloadVideoTemp guards the same case on its own.
        if (dataContent != null && dataContent.dataContentItem != null) {
            adapter.setDatas(dataContent.dataContentItem.home);
        }
    }

    private void downloadVideoTemp(DataContent dataContent) {
        if (dataContent == null || dataContent.dataContentItem == null) {
            return;
        }

        if (dataContent.dataContentItem.home != null) {
            for (DataItem datum : dataContent.dataContentItem.home) {
                downloadVideoFile(datum);
            }
        }

        if (dataContent.dataContentItem.menu != null) {
            for (DataItem dataItem : dataContent.dataContentItem.menu) {
                downloadVideoFile(dataItem);
            }
        }
    }

    /**
     * Walks one item tree depth first. An item with level "3", type "6" and a non-empty source is
     * downloaded, and its children are not visited. Any other item recurses into its children, if
     * it has any.
     */
    private void downloadVideoFile(DataItem dataItem) {
        if (dataItem == null) {
            return;
        }

        if ("3".equals(dataItem.level) && "6".equals(dataItem.type) && !TextUtils.isEmpty(dataItem.source)) {
            downloadVideo(dataItem.source);
            return;
        }

        if (dataItem.dataItemList == null) {
            return;
        }

        for (DataItem item : dataItem.dataItemList) {
            downloadVideoFile(item);
        }
    }

    private void downloadVideo(String url) {
        // Keeps the text after the last slash as the file name, so "media/v/clip.mp4" gives
        // "clip.mp4". A string with no slash gives lastIndexOf -1, so the whole string is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        // Skips the download when a file of that name is already in the resource folder, so
        // reopening the screen does not fetch it again.
        if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + fileName)) {
            // 下载条目资源
            NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH, fileName, url, 0);
        }

    }

    public void closeFun(View view) {
        finish();
    }
}
