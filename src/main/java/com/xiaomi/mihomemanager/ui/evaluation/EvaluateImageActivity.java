/*
 * Shows comment images full screen in a swipeable pager with a dot indicator, opened at a chosen
 * image. onCreate reads the start index and URL list from the intent, binds the pager and then
 * runs setUpViewPager. That method builds the adapter, selects the start page and configures the
 * indicator, and tapping any image closes the screen with a fade. The page change listener added
 * during setup is removed in onDestroy.
 */
package com.xiaomi.mihomemanager.ui.evaluation;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ui.BaseActivity;
import com.xiaomi.mihomemanager.widget.CustomViewPager;
import com.xiaomi.mihomemanager.widget.vpi.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class EvaluateImageActivity extends BaseActivity {

    private List<String> images = new ArrayList<>();
    private int currentIndex = 0;

    private CustomViewPager viewPager;
    private CirclePageIndicator mPageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackViewVisible(View.GONE);

        // These extra keys must match the ones EvaluateActivity puts in its intent. Without them
        // the index is 0 and images is null.
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        images = getIntent().getStringArrayListExtra("extra_demo_images");

        bindViews();

        setUpViewPager();
    }

    @Override protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_full_screen_image_gallery, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeListeners();
    }

    private void bindViews() {
        viewPager = findViewById(R.id.vp);
    }

    private void setUpViewPager() {
        // With no image list nothing is set up, so the pager stays empty and the indicator stays
        // unconfigured.
        if (images == null) {
            return;
        }
        ArrayList<String> mRealImages = new ArrayList<>();
        // The adapter gets its own copy of the URLs.
        mRealImages.addAll(images);

        EvaluateImageAdapter fullScreenImageAdapter = new EvaluateImageAdapter(mRealImages);
        viewPager.setAdapter(fullScreenImageAdapter);
        viewPager.addOnPageChangeListener(viewPagerOnPageChangeListener);

        // displaying selected image first
        viewPager.setCurrentItem(currentIndex);
        fullScreenImageAdapter.setOnImageClickCallback(() -> {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        mPageIndicator = (CirclePageIndicator) findViewById(R.id.vp_indicator);
        mPageIndicator.setViewPager(viewPager);
        mPageIndicator.setRealCount(images.size());
        mPageIndicator.setSnap(false);
        mPageIndicator.setCentered(true);
        // The pager is moved to the start page before the indicator is attached, and this call
        // brings the indicator to the same index.
        mPageIndicator.setCurrentItem(currentIndex);

        mPageIndicator.setFillColor(Color.WHITE);
        mPageIndicator.setPageColor(0xFF313233);
        // This stroke color has zero alpha, so the stroke is invisible.
        mPageIndicator.setStrokeColor(0x00000000);
    }

    private void removeListeners() {
        viewPager.removeOnPageChangeListener(viewPagerOnPageChangeListener);
    }

    /**
     * Field initializers run when the activity object is created, before onCreate, so this
     * listener already exists when setUpViewPager and onDestroy use it.
     */
    private final ViewPager.OnPageChangeListener viewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
