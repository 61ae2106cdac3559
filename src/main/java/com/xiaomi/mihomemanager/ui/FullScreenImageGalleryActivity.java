/*
 * Shows the image paths passed in the extra_demo_images list in a full-screen pager, with a circle
 * indicator below it. onCreate binds the pager, reads the list and calls setUpViewPager, which
 * attaches the adapter, the page listener and the indicator. onDestroy removes that listener
 * again. If the extra is absent, the list is null and setup returns before creating the adapter or
 * the indicator.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.FullScreenImageGalleryAdapter;
import com.xiaomi.mihomemanager.widget.CustomViewPager;
import com.xiaomi.mihomemanager.widget.vpi.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to handle actual Activity where the images are displayed.
 */
public class FullScreenImageGalleryActivity extends BaseActivity {

    private CustomViewPager viewPager;

    private List<String> images = new ArrayList<>(); // Store the path of the image

    /**
     * Not assigned in this class, so the pager always opens at its first page.
     */
    private int position; // start position

    private CirclePageIndicator mPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();

        Intent intent = getIntent();
        // Replaces the default empty list and may be null when the extra is absent; setUpViewPager
        // checks for that.
        images = intent.getStringArrayListExtra("extra_demo_images");


        setUpViewPager();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_full_screen_image_gallery, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bindViews in onCreate has set viewPager, and removing a listener that was never added is
        // harmless.
        removeListeners();
    }

    /**
     * Bind views from layout.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.vp);
    }

    /**
     * Setup ViewPager
     */
    private void setUpViewPager() {
        if (images == null) return;

        // Gives the adapter its own ArrayList rather than the list object taken from the intent.
        ArrayList<String> list = new ArrayList<>();
        list.addAll(images);
        FullScreenImageGalleryAdapter fullScreenImageAdapter = new FullScreenImageGalleryAdapter(list);
        viewPager.setAdapter(fullScreenImageAdapter);
        viewPager.addOnPageChangeListener(viewPagerOnPageChangeListener);
        viewPager.setCurrentItem(position);

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.vp_indicator);
        mPageIndicator.setViewPager(viewPager);
        // The indicator gets the real image count, so three images give three dots.
        mPageIndicator.setRealCount(images.size());
        mPageIndicator.setSnap(true);
        mPageIndicator.setCentered(true);
        // White for the selected dot, dark grey for the other pages, and a fully transparent
        // stroke.
        mPageIndicator.setFillColor(0xFFFFFFFF);
        mPageIndicator.setPageColor(0xFF313233);
        mPageIndicator.setStrokeColor(0x00000000);
    }

    /**
     * ViewPager Listener to know, which image is being shown to the user at the moment.
     */
    private final ViewPager.OnPageChangeListener viewPagerOnPageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (viewPager != null) {
                        // Sets the pager's current item to the page that was just selected.
                        viewPager.setCurrentItem(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

    /**
     * Remove all listeners which were set previously.
     */
    private void removeListeners() {
        viewPager.removeOnPageChangeListener(viewPagerOnPageChangeListener);
    }
}
