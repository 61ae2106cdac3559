/*
 * Shows a full-page background image from MainPageData and a down arrow that bobs up and down
 * without end. The data comes from JSON cached in Preference when that string is non-empty,
 * otherwise from MainViewModel's current main-page value, and the view reads it once in
 * onViewCreated. clearAnimator cancels the arrow animation before any restart and again in
 * onDestroy.
 */
package com.xiaomi.mihomemanager.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.MainPageData;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.viewmodel.MainViewModel;

import org.jetbrains.annotations.NotNull;

public class MainPageFirstFragment extends Fragment {
    private MainPageData mData;
    private ImageView downIcon;
    /**
     * Distance, in pixels, the arrow moves along translationY.
     */
    private int space = 30;
    private ObjectAnimator animator;


    private String mMainData;

    public MainPageFirstFragment() {

    }

    public static MainPageFirstFragment newInstance() {
        return new MainPageFirstFragment();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Locally cached JSON takes priority over the view model. Either can yield null, which
        // onViewCreated checks before reading mData.mainBg.
        mMainData = Preference.getStringPref(MiHomeApp.getContext(), "main_selling_local_data", "");
        if (!TextUtils.isEmpty(mMainData)) {
            mData = GsonUtils.getInstance().fromJson(mMainData, MainPageData.class);
        } else {
            // Reads the current value once with no observer, so later updates to the view model
            // are not shown.
            mData = new ViewModelProvider(requireActivity()).get(MainViewModel.class).getMainPageData().getValue();
        }


        return inflater.inflate(R.layout.fragment_main_page1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        SimpleDraweeView imageView = view.findViewById(R.id.main_page_image);
        if (mData != null) {
            FrescoHelper.with(imageView).load(mData.mainBg);
        }
        downIcon = view.findViewById(R.id.main_page_arrow_down);
        startAnim(800);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 播放动画
     *
     * @param duration 动画播放一次的时长
     */
    private void startAnim(int duration) {
        // Cancelling first keeps a second call from leaving two animators driving the same arrow.
        clearAnimator();
        // 属性动画，y轴往返位移space像素循环播放
        animator = ObjectAnimator.ofFloat(downIcon, "translationY", 0.0F, space);
        // With 800, one move down takes 800ms and the reverse pass brings it back, so a full bob
        // lasts 1600ms and repeats forever.
        animator.setDuration(duration).setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    @Override
    public void onDestroy() {
        // The infinite animator keeps running until cancelled, so it is stopped here along with
        // the fragment.
        clearAnimator();
        super.onDestroy();
    }

    /**
     * 清除动画
     */
    private void clearAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
