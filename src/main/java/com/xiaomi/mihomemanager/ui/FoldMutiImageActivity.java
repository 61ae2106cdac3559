/*
 * Shows the children of the selected data item as full-screen pages in a vertical list that snaps
 * one page at a time. The screen is locked to landscape when the item's typeExt is "h" and to
 * portrait otherwise. initData must run before initView, because it fills the list that initView
 * checks, hands to the adapter and uses to decide whether the bouncing down arrow appears. The
 * arrow loops between two offsets through startAnim until finish or onDestroy clears the animator.
 * Tapping a page with children opens the next screen through Router, and the close button
 * finishes.
 */
package com.xiaomi.mihomemanager.ui;

import android.animation.ValueAnimator;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.FoldMutiImageAdapter;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.receiver.ShoudlerKeyReceiver;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.Router;

import java.util.ArrayList;
import java.util.List;

public class FoldMutiImageActivity extends BaseSellingPointActivity {

    @BindView(R.id.fold_view_pager)
    RecyclerView viewPager;
    @BindView(R.id.effect_img_close)
    ImageView effectImgClose;
    @BindView(R.id.down_icon)
    ImageView downIcon;
    private FoldMutiImageAdapter adapter;

    private ShoudlerKeyReceiver shoudlerKeyReceiver;
    private ValueAnimator animator;
    /**
     * Y position of the arrow, read at setup. The bounce runs between this value and 15 px above
     * it.
     */
    private int iconY;
    private int space = 15;

    private List<DataItem> dataList = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    protected View setCustomContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_fold_muti_image, null);
        return rootView;
    }

    private void initData() {
        // dataItem is inherited from the base class. When it is null the list keeps its empty
        // default, so the error branch below runs.
        if (dataItem != null) {
            dataList = dataItem.dataItemList;
        }
        if (dataList == null || dataList.size() == 0) {
            ToastUtils.show(this, R.string.data_error);
        } else {
            // Reached only with a non-empty list, which requires dataItem to be non-null, so
            // dereferencing it here is guarded.
            if (TextUtils.equals(dataItem.typeExt, "h")) {
                //横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                //竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    private void initView() {
        // Repeats the check from initData and stops before any view is wired, so an empty screen
        // shows the error toast twice.
        if (dataList == null || dataList.size() == 0) {
            ToastUtils.show(this, R.string.data_error);
            return;
        }

        iconY = (int) downIcon.getY();
        // A single page has nothing below it, so the arrow is hidden from the start.
        downIcon.setVisibility(dataList.size() > 1 ? View.VISIBLE : View.GONE);
        adapter = new FoldMutiImageAdapter(this, dataList, false);
        adapter.setOnItemClickCallback(new FoldMutiImageAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int i, DataItem dataItem, View view) {
                if (dataItem.dataItemList == null || dataItem.dataItemList.size() == 0) {
                    return;
                }
                Router.startActivity(FoldMutiImageActivity.this, dataItem);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        viewPager.setLayoutManager(manager);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(viewPager);
        viewPager.setAdapter(adapter);
        // 解决页面刷新闪烁
        ((SimpleItemAnimator) viewPager.getItemAnimator()).setSupportsChangeAnimations(false);
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManage = (LinearLayoutManager) viewPager.getLayoutManager();
                // Once scrolling stops, this hides the arrow when the last page is fully visible
                // and shows it otherwise. With 4 pages, it is hidden only when position 3 is
                // completely on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = layoutManage.findLastCompletelyVisibleItemPosition();
                    int itemCount = layoutManage.getItemCount();
                    downIcon.setVisibility(lastVisibleItemPosition == itemCount - 1 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        if (dataList.size() > 1) {
            // Starts the downward leg, from iconY - 15 to iconY.
            startAnim(true, iconY - space, iconY);
        }
    }

    private void initShoulderKeyReceiver() {
        shoudlerKeyReceiver = new ShoudlerKeyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.miui.shoulderkey");
        registerReceiver(shoudlerKeyReceiver, filter);
        shoudlerKeyReceiver.SetOnUpdateUIListenner((k1, k2, k3) -> {
            if (!TextUtils.isEmpty(Preference.getStringPref(MiHomeApp.getContext(), "shoulder_key_visibile", ""))) {
                adapter.notifyItemChanged(0);
            }
        });
    }

    /**
     * Animates the arrow's translationY from val1 to val2 in 300 ms. The final frame reports
     * exactly val2, which starts the opposite leg, so the arrow keeps bouncing: a down leg goes
     * from iconY - 15 to iconY, then an up leg goes from iconY back to iconY - 15, and so on.
     */
    private void startAnim(boolean downAnim, int val1, int val2) {
        // Drops the previous animator first, because this is called from inside that animator's
        // own update listener. Only one animator then drives the arrow.
        clearAnimator();
        animator = ValueAnimator.ofFloat(val1, val2);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float newVal = (Float) valueAnimator.getAnimatedValue();
                downIcon.setTranslationY(newVal);
                if (newVal == val2) {
                    if (downAnim) {
                        startAnim(false, iconY, iconY - space);
                    } else {
                        startAnim(true, iconY - space, iconY);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Listeners are removed before cancelling so the old animator cannot start another leg, which
     * ends the bounce loop.
     */
    private void clearAnimator() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver field is set only when one has been created and registered, so the null
        // check avoids unregistering one that never was.
        if (shoudlerKeyReceiver != null) {
            unregisterReceiver(shoudlerKeyReceiver);
        }
        clearAnimator();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Stops the bounce as soon as the screen starts closing rather than waiting for onDestroy.
        clearAnimator();
        super.finish();
    }

    @OnClick(R.id.effect_img_close)
    public void onViewClicked() {
        finish();
    }
}
