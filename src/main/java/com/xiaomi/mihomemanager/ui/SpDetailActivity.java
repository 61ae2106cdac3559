/*
 * Opens a full-screen detail pager for one item taken from a list passed in the launch intent.
 * initData must run before initView, because the adapter is built from the one-item list that
 * initData fills. Touch paging is turned off. The close button logs a click event carrying the
 * adapter's static brf values and then finishes, and onDestroy detaches the adapter.
 */
package com.xiaomi.mihomemanager.ui;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.SpDetailAdapter;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.model.model4.SpdataWrapper;

import java.util.ArrayList;
import java.util.List;

public class SpDetailActivity extends BaseActivity {

    private int index;
    private List<SpdataWrapper> spDataList = new ArrayList<>();
    private List<SpdataWrapper> spCurrentDataList = new ArrayList<>();
    private ViewPager2 spViewPager;
    private SpDetailAdapter spDetailAdapter;
    private boolean isVideo;
    private ObjectAnimator animator;
    private AppCompatImageView arrowImgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_sp_detail, null);
    }

    private void initData() {
        // The list extra must be present and index must lie inside it, or get(index) below throws;
        // index defaults to 0 and isVideo to false.
        spDataList = getIntent().getParcelableArrayListExtra("extra_detail_data");
        index = getIntent().getIntExtra("extra_detail_index", 0);
        isVideo = getIntent().getBooleanExtra("extra_detail_isvideo",false);
        spCurrentDataList.add(spDataList.get(index));
    }

    private void initView() {
        AppCompatImageView closeImgView = findViewById(R.id.sp_detail_close);
        // The adapter's static brfPosition and brfUrl are reset on each open so the exit event
        // does not carry values from an earlier screen. The position is sent one-based, so -1
        // reports as 0.
        SpDetailAdapter.brfPosition=-1;
        SpDetailAdapter.brfUrl=null;
        closeImgView.setOnClickListener(v -> {
            FirebaseManager.getInstance().clickEvent(new Track.Builder()
                    .setTip("ms_kspdetailexit")
                    .setLink(SpDetailAdapter.brfUrl)
                    .setKeyValue("ms_b_position",String.valueOf(SpDetailAdapter.brfPosition+1))
                    .build());
            finish();
        });
        spViewPager = findViewById(R.id.sp_detail_viewpager);
        spDetailAdapter = new SpDetailAdapter(spCurrentDataList,isVideo);
        spViewPager.setAdapter(spDetailAdapter);
        spViewPager.setOffscreenPageLimit(2);
        spViewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        spViewPager.setCurrentItem(index,false);

        spViewPager.setUserInputEnabled(false);
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter lets the pager release its item views before the activity is
        // destroyed.
        spViewPager.setAdapter(null);
        spDetailAdapter = null;
        super.onDestroy();
    }
}
