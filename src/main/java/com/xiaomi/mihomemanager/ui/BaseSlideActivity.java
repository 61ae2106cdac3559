/*
 * Shared shell for full-screen activities with a side drawer: onCreate hides the title, status and
 * navigation bars, inflates the drawer layout, puts the subclass view from setCustomContentView()
 * into its content frame and routes the back, menu and drawer-close buttons through onClick.
 * refreshMenu() builds the drawer entries, first from JSON cached in preferences, and each entry
 * routes taps through Router. A DrawerListener calling setClosed() keeps the isClosed flag and the
 * menu icon in step with the drawer. getResources() pins font scale to 1.0 as BaseActivity does.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.ms_square.etsyblur.BlurSupport;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataContent;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.NavBarUtil;
import com.xiaomi.mihomemanager.utils.NotchUtils;
import com.xiaomi.mihomemanager.utils.PVersionNotchScreen;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.Router;
import com.xiaomi.mihomemanager.widget.DrawerMenuLayout;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

import java.lang.reflect.Field;
import java.util.List;

public abstract class BaseSlideActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "BaseSlideActivity";
    private OxygenTextView oxygenTitleTv;
    private ImageView backIv;
    private ImageView menuIv;
    private DrawerLayout mDrawerLayout;
    private FrameLayout mContentLayout;
    /**
     * Drawer state behind the menu icon; updated by onClick and by the drawer listener through
     * setClosed().
     */
    private boolean isClosed = false;
    private ImageView drawerBackIv;
    private LinearLayout mDrawerContent;
    private LinearLayout mDrawerRootView;
    private RelativeLayout rv_back;
    private RelativeLayout toolBarRl;
    private LinearLayout baseBg;
    /**
     * Animated vector drawables swapped into the menu button; setClosed() inflates them with
     * AnimatedVectorDrawableCompat.
     */
    private int menuRes = R.drawable.drawer_menu_light,
            closeRes = R.drawable.drawer_close_light;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.LightTheme);
        NavBarUtil.hideNavBar(this);
        setContentView(R.layout.activity_base_slide_menu);
        // Unlike in BaseActivity, this runs after setContentView and does not check for foldable
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && NotchUtils.isNotchScreen()) {
            PVersionNotchScreen.fullScreenUseStatus(this);
        } else {
            NotchUtils.fullScreenUseStatus(this);
        }
        mDrawerLayout = findViewById(R.id.base_drawer_layout);
        BlurSupport.addTo(mDrawerLayout);
        backIv = findViewById(R.id.iv_back);
        backIv.setOnClickListener(this);
        menuIv = findViewById(R.id.iv_menu);
        menuIv.setOnClickListener(this);
        oxygenTitleTv = findViewById(R.id.tv_title);
        drawerBackIv = findViewById(R.id.drawer_back_iv);
        drawerBackIv.setOnClickListener(this);
        rv_back = findViewById(R.id.rv_back);
        baseBg = findViewById(R.id.base_bg);
        mContentLayout = findViewById(R.id.content_frame);
        // setCustomContentView() runs here, before any subclass code after super.onCreate, so it
        // cannot use fields set there.
        mContentLayout.addView(setCustomContentView());
        mDrawerContent = findViewById(R.id.drawer_content);
        mDrawerRootView = findViewById(R.id.drawer_root_view);
        toolBarRl = findViewById(R.id.toolbar_rl);
        // For models whose name starts with this prefix, the back row and the toolbar get top
        // margins of 90 and 70 raw pixels, not dp. The new LinearLayout params copy only width and
        // height from the old ones, so other attributes such as gravity or weight are reset.
        if (Device.MODEL.startsWith("Redmi K30")) {
            LinearLayout.LayoutParams l_o = new LinearLayout.LayoutParams(rv_back.getLayoutParams());
            l_o.setMargins(0, 90, 0, 0);
            rv_back.setLayoutParams(l_o);

            LinearLayout.LayoutParams l_o1 = new LinearLayout.LayoutParams(toolBarRl.getLayoutParams());
            l_o1.setMargins(0, 70, 0, 0);
            toolBarRl.setLayoutParams(l_o1);
        }

        try {// 反射修改私有字段 修饰限制侧滑距离
            // DrawerLayout subtracts mMinDrawerMargin from the width when it measures a drawer:
            // 136dp at density 2.75 is 374px, so the drawer is at most screen width minus 374px.
            // If the field cannot be found or set, the exception is printed and the default margin
            // stays.
            Field field = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            field.setAccessible(true);
            int marginOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    136, getResources().getDisplayMetrics());
            field.set(mDrawerLayout, marginOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes itself on the first pre-draw and returns false, which cancels that one drawing
        // pass; later frames draw normally.
        mDrawerLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mDrawerLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        // Only the opened and closed events are handled, so isClosed and the icon follow the
        // drawer whether it moved by button, swipe or closeDrawer.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                BaseSlideActivity.this.setClosed(false);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                BaseSlideActivity.this.setClosed(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        // Builds the drawer from the cached main-tab JSON; a missing or empty preference leaves
        // the drawer empty, and a null dataContentItem skips the menu.
        String localData = Preference.getStringPref(this, "main_tab_local_data", "");
        if (!TextUtils.isEmpty(localData)) {
            DataContent dataContent = GsonUtils.GsonToBean(localData, DataContent.class);
            if (dataContent.dataContentItem != null) {
                refreshMenu(dataContent.dataContentItem.menu);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected abstract View setCustomContentView();

    protected void refreshMenu(List<DataItem> menu) {
        // A null or empty list leaves the current entries untouched; otherwise all existing
        // entries are removed and one DrawerMenuLayout per item is added in list order.
        if (menu != null && menu.size() > 0) {
            if (mDrawerContent.getChildCount() > 0) {
                mDrawerContent.removeAllViews();
            }
            for (int i = 0; i < menu.size(); i++) {
                DrawerMenuLayout layout = new DrawerMenuLayout(this);
                layout.refreshData(menu.get(i));

                // Item taps open the screen for that DataItem through Router; title taps do
                // nothing.
                layout.setOnDrawerItemClickListener(new DrawerMenuLayout.OnDrawerItemClickListener() {
                    @Override
                    public void onDrawerItemClick(DataItem item) {
                        Router.startActivity(BaseSlideActivity.this, item);
                    }

                    @Override
                    public void onTitleClick(DataItem item) {

                    }
                });

                mDrawerContent.addView(layout);
            }
        }
    }

    public void setTitle(String title) {
        oxygenTitleTv.setText(title);
    }

    public void setTitleVisible(boolean visible) {
        oxygenTitleTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackVisible(boolean visible) {
        backIv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setToolbarVisible(boolean visible) {
        toolBarRl.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBaseBg(String bg){
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for an unknown color string.
        baseBg.setBackgroundColor(Color.parseColor(bg));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration configuration = res.getConfiguration();
        // Same font-scale pinning as BaseActivity: any system scale is reset to 1.0 before the
        // Resources are returned.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.drawer_back_iv:
                mDrawerLayout.closeDrawer(mDrawerRootView);
                break;
            case R.id.iv_menu:
                Drawable drawable = menuIv.getDrawable();
                // Taps are ignored while the current icon is still animating, so repeated taps
                // cannot restart the animation midway.
                if (drawable instanceof Animatable) {
                    if (((Animatable) drawable).isRunning())
                        return;
                }
                // Picks the icon from the current isClosed value and flips the flag, then starts
                // the new icon's animation and opens the drawer; once the drawer reports it is
                // open, the listener resets both through setClosed().
                if (isClosed) {
                    menuIv.setImageDrawable(
                            getResources().getDrawable(closeRes));
                    isClosed = !isClosed;
                } else {
                    menuIv.setImageDrawable(
                            getResources().getDrawable(menuRes));
                    isClosed = !isClosed;
                }
                Drawable dres = menuIv.getDrawable();
                if (dres instanceof Animatable) {
                    ((Animatable) dres).start();
                }
                mDrawerLayout.openDrawer(mDrawerRootView);
                break;
        }
    }

    /**
     * Each call creates a fresh animated drawable that is not started, so the icon shows its first
     * frame: closeRes when the drawer is closed, menuRes when it is open.
     */
    private void setClosed(boolean isClose) {
        isClosed = isClose;
        if (isClosed) {
            AnimatedVectorDrawableCompat drawableCompat =
                    AnimatedVectorDrawableCompat.create(this, closeRes);
            menuIv.setImageDrawable(drawableCompat);
        } else {
            AnimatedVectorDrawableCompat drawableCompat =
                    AnimatedVectorDrawableCompat.create(this, menuRes);
            menuIv.setImageDrawable(drawableCompat);
        }
    }
}
