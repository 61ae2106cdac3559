/*
 * Shows a horizontally paged image carousel with a dot indicator under it. After the base class
 * setup, onCreate runs the empty initData and then initView, which gives the pager an ImageAdapter
 * and binds a CirclePageIndicator to that pager.
 */
package com.xiaomi.mihomemanager.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.ImageAdapter;
import com.xiaomi.mihomemanager.widget.CustomViewPager;
import com.xiaomi.mihomemanager.widget.vpi.CirclePageIndicator;

public class ImageActivity extends BaseActivity {
    private CustomViewPager mViewPager; //轮播图容器
    private CirclePageIndicator mPageIndicator;
    private ImageAdapter mImageAdapter;

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_image, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
    }

    /**
     * The adapter is created and attached before the indicator is configured, because setRealCount
     * reads the number of dots from mImageAdapter.getCount().
     */
    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        mImageAdapter = new ImageAdapter(this);
        mViewPager.setAdapter(mImageAdapter);

        //图片轮播部分
        mPageIndicator = findViewById(R.id.indicator);
        mPageIndicator.setViewPager(mViewPager);
        mPageIndicator.setRealCount(mImageAdapter.getCount());
        mPageIndicator.setSnap(true);
        mPageIndicator.setCentered(true);
        // The current page's dot is filled white, other dots use the opaque ARGB colour below, and
        // the transparent stroke leaves the dots with no outline.
        mPageIndicator.setFillColor(Color.WHITE);
        mPageIndicator.setPageColor(0xFF313233);
        mPageIndicator.setStrokeColor(Color.TRANSPARENT);
    }
}
