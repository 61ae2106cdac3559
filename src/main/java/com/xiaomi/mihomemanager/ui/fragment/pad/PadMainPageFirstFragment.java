/*
 * Shows the first page of the pad main screen: a background image, a product title image, buttons
 * leading to the price and compare screens, and a down arrow that moves down and back up without
 * end. Page data comes from JSON cached in preferences when present. Otherwise it is the current
 * value of the activity-scoped PadMainViewModel, which may be null. The two buttons are hidden
 * when MiConfig.sIsOverSea is set. The arrow animation starts in onViewCreated and is cancelled in
 * onDestroy.
 */
package com.xiaomi.mihomemanager.ui.fragment.pad;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.PadMainPageData;
import com.xiaomi.mihomemanager.ui.pad.NewPadCompareActivity;
import com.xiaomi.mihomemanager.ui.pad.PadViewPriceActivity;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.viewmodel.PadMainViewModel;

import org.jetbrains.annotations.NotNull;

public class PadMainPageFirstFragment extends Fragment implements View.OnClickListener {
    private PadMainViewModel mViewModel;
    private PadMainPageData data;
    private ObjectAnimator animator;
    private ImageView downIcon;

    /**
     * Distance in pixels the arrow travels along Y before turning back.
     */
    private int space = 30;

    public static PadMainPageFirstFragment newInstance() {
        return new PadMainPageFirstFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pad_fragment_main_page1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view,
                              @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // Cached JSON takes precedence. The view model is read once and not observed, so data
        // arriving later does not reach this page.
        String dataJson = Preference.getStringPref(MiHomeApp.getContext(),
                "main_selling_pad_local_data", "");
        if (!TextUtils.isEmpty(dataJson)) {
            data = GsonUtils.getInstance().fromJson(dataJson, PadMainPageData.class);
        } else {
            mViewModel = new ViewModelProvider(getActivity()).get(PadMainViewModel.class);
            data = mViewModel.getPadMainPageData().getValue();
        }

        TextView btn1 = view.findViewById(R.id.goto_price_btn);
        btn1.setOnClickListener(this);

        TextView btn2 = view.findViewById(R.id.goto_compare_btn);
        btn2.setOnClickListener(this);

        if (MiConfig.sIsOverSea) {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
        } else {
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
        }

        SimpleDraweeView backGroundImage = view.findViewById(R.id.main_page_image);
        SimpleDraweeView titleImage = view.findViewById(R.id.main_title_image);
        // The background loads only when data exists and carries a non-empty URL.
        if(data != null && !TextUtils.isEmpty(data.mainBg)) {
            FrescoHelper
                    .with(backGroundImage)
                    .load(data.mainBg);
        }


        // The title image comes from the global phone info, not from the page data.
        if(MiConfig.sMiPhoneInfo != null && !TextUtils.isEmpty(MiConfig.sMiPhoneInfo.productNameUri)) {
            FrescoHelper
                    .with(titleImage)
                    .load(MiConfig.sMiPhoneInfo.productNameUri);
        }


        downIcon = view.findViewById(R.id.main_page_arrow_down);
        // 800 ms for each leg, so with REVERSE one full down-and-up cycle takes 1600 ms.
        startAnim(800);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goto_price_btn:
                startActivity(new Intent(getActivity(), PadViewPriceActivity.class));
                break;
            case R.id.goto_compare_btn:
                // Comparing needs data.contrastModel, so without data the click is ignored; the
                // price button needs no data.
                if(data == null) return;
                int productId = data.contrastModel;
                Intent compareIntent = new Intent(getActivity(), NewPadCompareActivity.class);
                // The product id to compare against is passed under this extra key.
                compareIntent.putExtra("default compare productId", productId);
                startActivity(compareIntent);
                break;
        }
    }


    /**
     * Cancels any running animator first, so repeated calls never leave two infinite animations on
     * the arrow.
     */
    private void startAnim(int duration) {
        clearAnimator();
        //参数"translationY"代表Y方向移动，x其实是运动轨迹值
        animator = ObjectAnimator.ofFloat(downIcon, "translationY", 0, space);
        //持续时间
        animator.setDuration(duration).setRepeatCount(ObjectAnimator.INFINITE);
        //RESTART（重启动画（轨迹相同，方向相同）），REVERSE（反转动画（轨迹相同，方向相反））
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        //手动开始属性动画
        animator.start();
    }

    @Override
    public void onDestroy() {
        // The animation repeats without end, so it is cancelled here and the reference is
        // released.
        clearAnimator();
        super.onDestroy();
    }

    private void clearAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
