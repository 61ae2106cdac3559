/*
 * Shows a vertical pager of detail pages passed in through the intent, opened at the given index,
 * with an arrow that points up on the last page and down elsewhere. Closing logs an exit event
 * with the URL and position kept in SpDetailAdapter's static fields. Those fields are reset when
 * this view is built.
 */
package com.xiaomi.mihomemanager.ui.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.SpDetailAdapter;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.model.model4.SpdataWrapper;
import com.xiaomi.mihomemanager.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PadSpDetailActivity extends BaseActivity {
    private List<SpdataWrapper> spDataList = new ArrayList<>();
    private int index;
    private ViewPager2 spViewPager;
    private ImageView arrowImage;
    private SpDetailAdapter spDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();

    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.pad_activity_sp_detail, null);
    }

    private void initData() {
        // initData must run before initView, which hands this list and index to the pager; the
        // index defaults to 0.
        spDataList = getIntent().getParcelableArrayListExtra("extra_detail_data");
        index = getIntent().getIntExtra("extra_detail_index", 0);

    }

    private void initView() {
        AppCompatImageView close = findViewById(R.id.sp_detail_close);
        // The fields are static and so shared across screens; they are reset so values left by an
        // earlier screen are not reported.
        SpDetailAdapter.brfPosition = -1;
        SpDetailAdapter.brfUrl = null;
        close.setOnClickListener(v -> {
            // The position is logged one-based, so the reset value -1 is reported as "0".
            FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_kspdetailexit")
                    .setLink(SpDetailAdapter.brfUrl).setKeyValue("ms_b_position", String.valueOf(SpDetailAdapter.brfPosition + 1))
                    .build());
            finish();
        });
        spViewPager = findViewById(R.id.sp_detail_viewpager);
        arrowImage = findViewById(R.id.sp_detail_arrow);
        spDetailAdapter = new SpDetailAdapter(spDataList, false);
        spViewPager.setAdapter(spDetailAdapter);
        spViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // Jumps straight to the start page without a scroll animation.
        spViewPager.setCurrentItem(index, false);
        spViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // isLastScrolling is true only while the pager is settling. For example, with 5
                // pages the arrow turns up when item 4 is current and the pager is idle or being
                // dragged.
                boolean isLastScrolling =  (state != ViewPager2.SCROLL_STATE_DRAGGING && state == ViewPager2.SCROLL_STATE_SETTLING);
                if (spViewPager.getCurrentItem() == spViewPager.getAdapter().getItemCount() - 1 && !isLastScrolling) {
                    arrowImage.setImageResource(R.drawable.view_arrow_up);
                } else {
                    arrowImage.setImageResource(R.drawable.view_arrow_down);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The adapter is detached before the base class tears down the activity.
        spViewPager.setAdapter(null);
        spDetailAdapter = null;
        super.onDestroy();
    }

}
