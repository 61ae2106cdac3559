/*
 * Shows tab headers in a TabLayout kept in step with a HorizontalInfiniteCycleViewPager, both
 * built from DataContent JSON in the intent extra "extra_data_30". loadData parses that JSON,
 * refreshUI builds the title, pages and tabs, and downloadVideoTemp prefetches matching video
 * files from the home and menu item trees. When the extra is empty or has no home list,
 * switchActivity opens a gallery or screensaver screen and this activity finishes. A view event is
 * sent at creation, and finish sends another with the seconds spent.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.google.android.material.tabs.TabLayout;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataContent;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.onetrack.OneTrackAnalytics;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.adapter.MainTabPagerAdapter;
import com.xiaomi.mihomemanager.ui.screensaver.ScreenSaverActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.ReflectUtil;
import com.xiaomi.mihomemanager.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * tab header页面
 */
public class MainTabActivity extends BaseSlideActivity {
    private static final String TAG = "MainTabActivity";

    private TabLayout mTabLayout;
    private HorizontalInfiniteCycleViewPager mViewPager;
    private MainTabPagerAdapter mAdapter;
    /**
     * Set at the end of onCreate and read by recordViewedStat to compute the visit duration.
     */
    private long spendTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible(false);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.tab_pager);

        loadData();
        recordViewStat();
        spendTime = System.currentTimeMillis();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_main_tab, null);
    }

    private void loadData() {
        String mainTabData = getIntent().getStringExtra("extra_data_30");
        if (!TextUtils.isEmpty(mainTabData)) {
            DataContent dataContent = GsonUtils.getInstance().fromJson(mainTabData, DataContent.class);
            refreshUI(dataContent);
            downloadVideoTemp(dataContent);
        } else { // tab页为空，进行页面跳转
            switchActivity();
            finish();
        }
    }

    private void refreshUI(@NonNull final DataContent dataContent) {
        // update title
        if (!TextUtils.isEmpty(dataContent.phoneName)) {
            setTitle(dataContent.phoneName);
        } else {
            String phoneName = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_NAME, "");
            if (StringUtils.isEmpty(phoneName)) {
                if (TextUtils.isEmpty(Device.MARKET_NAME))
                    phoneName = Device.MODEL;
                else
                    phoneName = Device.MARKET_NAME;
            }
            setTitle(phoneName);
        }

        // A missing home list takes the same fallback as an empty extra.
        if (dataContent.dataContentItem == null || dataContent.dataContentItem.home == null) {
            switchActivity();
            finish();
            return;
        }
        mAdapter = new MainTabPagerAdapter(this, dataContent.dataContentItem.home);
        mViewPager.setAdapter(mAdapter);
        // 页面切换时通过反射调用TabLayout的selectTab同步选中的tab
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ReflectUtil.invokeMethod(mTabLayout, TabLayout.class, "selectTab",
                        new Class[]{TabLayout.Tab.class}, mTabLayout.getTabAt(mViewPager.getRealItem()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // setupWithViewPager creates one tab per adapter page, and the loop below then replaces
        // each tab's view with the adapter's custom view.
        mTabLayout.setupWithViewPager(mViewPager);

        // tabLayout 设置自定义view
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if (tabAt != null) {
                View tabView = mAdapter.getTabView(this, i);
                // A null custom view finishes the activity and stops setup, so the tab listener
                // and the initial selection below are never installed.
                if (tabView == null) {
                    finish();
                    return;
                }
                tabAt.setCustomView(tabView);

                // Only the first tab view is marked selected here, matching the tab selected at
                // the end of this method.
                if (i == 0) {
                    tabView.setSelected(true);
                }
            }
        }
        // Swaps each tab's icon by its position in the home list, using selectedIcon when the tab
        // is selected and icon when it is unselected. This relies on every tab having a custom
        // view with an R.id.icon child.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                SimpleDraweeView draweeView = tab.getCustomView().findViewById(R.id.icon);
                draweeView.setImageURI(dataContent.dataContentItem.home.get(tab.getPosition()).selectedIcon);
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
                SimpleDraweeView draweeView = tab.getCustomView().findViewById(R.id.icon);
                draweeView.setImageURI(dataContent.dataContentItem.home.get(tab.getPosition()).icon);
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
            }
        });

        // Runs after the listener is registered, so a selection change made here reaches
        // onTabSelected.
        if (mTabLayout.getTabAt(0) != null) {
            mTabLayout.getTabAt(0).select();
        }
    }

    /**
     * 提前下载视频。
     */
    private void downloadVideoTemp(DataContent dataContent) {
        // Both the home and menu lists are searched; a null DataContent or null content item skips
        // the download entirely.
        if (dataContent == null || dataContent.dataContentItem == null) {
            return;
        }
        if (dataContent.dataContentItem.home != null) {
            for (DataItem dataItem : dataContent.dataContentItem.home) {
                downloadVideoFile(dataItem);
            }
        }
        if (dataContent.dataContentItem.menu != null) {
            for (DataItem dataItem : dataContent.dataContentItem.menu) {
                downloadVideoFile(dataItem);
            }
        }
    }

    /**
     * An item with level "3", type "6" and a non-empty source is downloaded. Any other item is
     * searched recursively through its dataItemList. For example, a level "1" item holding a level
     * "3", type "6" child causes only the child to be downloaded. The children of an item that
     * matches are not visited.
     */
    private void downloadVideoFile(DataItem dataItem) {
        if (dataItem == null) {
            return;
        }

        if ("3".equals(dataItem.level) && "6".equals(dataItem.type) && !TextUtils.isEmpty(dataItem.source)) {
            downloadVideo(dataItem.source);
        } else {
            if (dataItem.dataItemList == null) {
                return;
            }

            for (DataItem dataItem2 : dataItem.dataItemList) {
                downloadVideoFile(dataItem2);
            }
        }
    }

    private void downloadVideo(String url) {
        // Same naming rule as elsewhere: the text after the last '/' becomes the local file name
        // under RESOURCE_PATH, and existing files are skipped.
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + name)) {
            NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH, name, url, 0);
        }
    }

    private void switchActivity() {
        // Nothing starts when sInfo is null, yet callers still finish this activity. A non-blank
        // price_pic_url together with non-null details opens GalleryActivity; otherwise
        // ScreenSaverActivity starts in a new task with the "ScreenSaverRunnable" flag.
        if (MiHomeManagerService.sInfo != null) {
            if (MiHomeManagerService.sInfo.price_pic_url != null
                    && !TextUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url.trim())
                    && MiHomeManagerService.sInfo.details != null) {

                Intent intent = new Intent();
                intent.setClass(this, GalleryActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, ScreenSaverActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ScreenSaverRunnable", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void finish() {
        recordViewedStat();
        super.finish();
    }

    public void recordViewStat() {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "148.2.0.1.2746");
        OneTrackAnalytics.track("view", params);
    }

    public void recordViewedStat() {
        Map<String, Object> params = new HashMap<>();
        // Integer division gives whole seconds, for example 2500 ms becomes 2.
        long duration = (System.currentTimeMillis() - spendTime) / 1000;
        params.put("duration", duration);
        params.put("tip", "148.2.0.1.2747");
        OneTrackAnalytics.track("view", params);
    }
}
