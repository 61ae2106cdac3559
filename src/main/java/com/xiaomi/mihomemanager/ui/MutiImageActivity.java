/*
 * Full-screen pager of images from the selling-point data, with tabs and a close button. onCreate
 * binds views with ButterKnife. initData then takes the item list from dataItem and sets the
 * screen orientation from the first item, and initView builds the adapter and sets the tab strip
 * margins for that orientation. The close button finishes the activity.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.MutiImageAdapter;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.widget.CustomViewPager;
import com.xiaomi.mihomemanager.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MutiImageActivity extends BaseSellingPointActivity {
    @BindView(R.id.image_effect_viewpager)
    CustomViewPager imageEffectViewpager;
    @BindView(R.id.image_tab)
    PagerSlidingTabStrip imageTab;
    @BindView(R.id.effect_img_close)
    ImageView effectImgClose;
    private List<DataItem> dataList = new ArrayList<>();

    private boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @BindView fields, which initView then uses, so it has to run before initView.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_muti_image, null);
    }


    private void initData() {
        // dataItem comes from the base activity; when it is null, dataList keeps its initial empty
        // list.
        if (dataItem != null) {
            dataList = dataItem.dataItemList;
        }

        // A null or empty list only shows an error toast: the orientation is left as it is and
        // isLandscape stays false, so initView uses the portrait margins.
        if (dataList == null || dataList.size() == 0) {
            ToastUtils.show(this, R.string.data_error);
        } else {
            // "v" marks vertical images, anything else is shown in landscape
            if (TextUtils.equals(dataList.get(0).typeExt, "v")) {
                isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                isLandscape = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    private void initView() {
        MutiImageAdapter adapter = new MutiImageAdapter(this, dataList);
        imageEffectViewpager.setAdapter(adapter);
        imageEffectViewpager.setCurrentItem(0);
        FrameLayout.LayoutParams tabLayoutParams = (FrameLayout.LayoutParams) imageTab.getLayoutParams();
        // Landscape uses 120 dp side margins and portrait uses 30 dp, each with a 16 dp bottom
        // margin; dip2px converts them to pixels.
        if (isLandscape) {
            imageEffectViewpager.setScanScrollable(true);
            tabLayoutParams.setMargins(DensityUtil.dip2px(120), DensityUtil.dip2px(0), DensityUtil.dip2px(120), DensityUtil.dip2px(16));
        } else {
            imageEffectViewpager.setScanScrollable(true);
            tabLayoutParams.setMargins(DensityUtil.dip2px(30), DensityUtil.dip2px(0), DensityUtil.dip2px(30), DensityUtil.dip2px(16));
        }
        imageTab.setLayoutParams(tabLayoutParams);
        imageTab.setViewPager(imageEffectViewpager);
        // Tabs appear only when there is more than one image, so a single image hides the strip.
        if (dataList != null && dataList.size() > 1) {
            imageTab.setVisibility(View.VISIBLE);
        } else {
            imageTab.setVisibility(View.GONE);
        }
    }


    @OnClick(R.id.effect_img_close)
    public void onViewClicked() {
        finish();
    }
}
