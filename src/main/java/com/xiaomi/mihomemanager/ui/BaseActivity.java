/*
 * Shared full-screen shell for activities: onCreate hides the title, status and navigation bars,
 * inflates a common layout, puts the subclass view from setCustomContentView() into its content
 * frame and wires a back button to onBackPressed(). The back button's vertical placement comes
 * from the service's static sInfo and the channel id. An optional floating menu, created only by
 * showFloatMenu(), is dismissed in onPause/onStop and shown again in onRestart/onResume.
 * getResources() pins font scale to 1.0.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.menu.FloatMenuView;
import com.xiaomi.mihomemanager.ui.menu.MenuUtil;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.NavBarUtil;
import com.xiaomi.mihomemanager.utils.NotchUtils;
import com.xiaomi.mihomemanager.utils.PVersionNotchScreen;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

public abstract class BaseActivity extends AppCompatActivity {
    protected LinearLayout mBackLayout;
    protected ImageView mBackView;
    protected OxygenTextView mBackTv;
    private FrameLayout mContentLayout;
    private FloatMenuView menuView;

    /**
     * Called once from onCreate after the base layout is inflated, so it runs before any code a
     * subclass places after super.onCreate and cannot rely on fields set there.
     */
    protected abstract View setCustomContentView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because Android rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.LightTheme);
        // Notch or foldable devices on Android 9+ use the P-specific cutout handling; every other
        // case falls back to NotchUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && (NotchUtils.isNotchScreen() || Device.IS_FOLD_DEVICE)) {
            PVersionNotchScreen.fullScreenUseStatus(this);
        } else {
            NotchUtils.fullScreenUseStatus(this);
        }
        NavBarUtil.hideNavBar(this);
        setContentView(R.layout.activity_base);
        mContentLayout = findViewById(R.id.content_layout);
        mContentLayout.addView(setCustomContentView());
        mBackLayout = findViewById(R.id.base_back_layout);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBackView = findViewById(R.id.iv_back);
        mBackTv = findViewById(R.id.back_tv);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mBackLayout.getLayoutParams();
        // Skipped when sInfo is null or the channel is "padpackage", which keeps the layout's own
        // placement. With pattern 1 the back button is pinned to the bottom with 8dp left and 20dp
        // bottom margins; any other value keeps it at the top with a 20dp top margin.
        if (MiHomeManagerService.sInfo != null &&
                !TextUtils.equals("padpackage", Device.CHANNEL_ID)){
            if (MiHomeManagerService.sInfo.pattern == 1){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(DensityUtil.dip2px(8), 0,0, DensityUtil.dip2px(20));
            } else {
                layoutParams.setMargins(DensityUtil.dip2px(8), DensityUtil.dip2px(20),0,0);
            }
            mBackLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (menuView != null && !menuView.isClosed()) {
            MenuUtil.dismissFloatMenu(this, menuView);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (menuView != null) {
            MenuUtil.dismissFloatMenu(this, menuView);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (menuView != null) {
            if (menuView.isClosed()) {
                MenuUtil.showFloatMenu(this, menuView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the closed flag before showing means a menu the user had closed reappears open
        // on each resume.
        if (menuView != null) {
            if (menuView.isClosed()) {
                menuView.setClosed(false);
            }
            MenuUtil.showFloatMenu(this, menuView);
        }
    }

    @Override
    protected void onDestroy() {
        menuView = null;
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        // Applied on every call: with a system font scale of 1.3, the configuration is rewritten
        // to 1.0 before the Resources are returned, so sp text sizes render at the default scale.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Only constructs the menu, which is first displayed by the next onResume; calling this from a
     * subclass's onCreate shows it when the activity starts.
     */
    public void showFloatMenu() {
        menuView = new FloatMenuView(this);
    }

    public void setBackViewVisible(int visiable) {
        mBackLayout.setVisibility(visiable);
    }

    /**
     * Takes a color resource id and resolves it through getResources(), whereas setBackTextColor
     * below expects an already resolved color value.
     */
    public void setBackViewColor(int color) {
        VectorDrawableCompat drawableCompat =
                VectorDrawableCompat.create(getResources(), R.drawable.icon_back, getTheme());
        drawableCompat.setTint(getResources().getColor(color));
        mBackView.setImageDrawable(drawableCompat);
    }

    public void setBackText(String text){
        mBackTv.setText(text);
    }

    public void setBackTextColor(int color){
        mBackTv.setTextColor(color);
    }

    /**
     * Arguments are in dp and right and bottom margins are zeroed; an ALIGN_PARENT_BOTTOM rule
     * added in onCreate stays in effect.
     */
    public void setBackLayoutTopParams(float marginLeft, float marginTop){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBackLayout.getLayoutParams();
        layoutParams.setMargins(DensityUtil.dip2px(marginLeft), DensityUtil.dip2px(marginTop), 0,0);
        mBackLayout.setLayoutParams(layoutParams);
    }

    public FrameLayout getContentLayout(){
        return mContentLayout;
    }
}
