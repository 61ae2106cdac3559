/*
 * Main screen built on a vertical ViewPager2 whose adapter is attached only once page data exists.
 * onCreate runs initView, subscribes to the "viewpager2_scroll_state" event to turn swiping on or
 * off, then calls loadData. loadData first applies JSON cached under "main_selling_local_data" and
 * then observes MainViewModel.loadData(). Each result attaches the adapter, rebuilds
 * MiConfig.sScreenData and saves it under "pref_new_screen_data". When the screen data type is 1,
 * it also downloads each listed file that is not already on disk.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.MainAdapter;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.model.model4.MainPageData;
import com.xiaomi.mihomemanager.model.model4.ScreenSaveData;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.viewmodel.MainViewModel;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    public static final String EXTRA_DEFAULT_COMPARE_PRODUCT_ID = "default compare productId";

    private MainViewModel mainViewModel;
    public ViewPager2 viewPager2;
    private MainAdapter adapter;
    /**
     * Makes the first onPageSelected callback return without logging, so only later page changes
     * send view events.
     */
    private boolean isFirst = true;
    private String mSellingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The observer is bound to this activity's lifecycle, and each Boolean it receives enables
        // or disables user swiping.
        LiveEventBus.get("viewpager2_scroll_state", Boolean.class).observe(this, event -> {
            viewPager2.setUserInputEnabled(event);
        });
        loadData();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_main, null);
    }

    private void initView() {
        viewPager2 = findViewById(R.id.main_viewpager2);
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = new MainAdapter(this);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                // Only positions 0 and 1 are tracked, with different tips; selecting any other
                // page logs nothing.
                if (position == 0) {
                    FirebaseManager.getInstance().viewEvent(new Track.Builder().
                            setTip("ms_homeview").build());
                } else if (position == 1) {
                    FirebaseManager.getInstance().viewEvent(new Track.Builder().
                            setTip("ms_firstpageview").build());
                }
            }
        });
    }

    private void loadData() {
        mSellingData = Preference.getStringPref(this, "main_selling_local_data", "");
        // Cached data lets the pager appear before the view model delivers; if the cache is empty
        // or parses to null, the adapter waits for the observer.
        if (!TextUtils.isEmpty(mSellingData)) {
            MainPageData mainPageData = GsonUtils.getInstance().fromJson(mSellingData, MainPageData.class);
            if (mainPageData != null) {
                viewPager2.setAdapter(adapter);
                MiConfig.sScreenData = new ScreenSaveData(mainPageData.screenType, mainPageData.screenDirection, mainPageData.screenInterval, mainPageData.screenUrlList);
                Preference.setStringPref(MiHomeApp.getContext(), "pref_new_screen_data",
                        GsonUtils.GsonString(MiConfig.sScreenData));
            }
        }
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // Every emission re-attaches the adapter and overwrites both MiConfig.sScreenData and the
        // saved preference, so the latest result wins over the cached one.
        mainViewModel.loadData().observe(this, data -> {
            if (data != null) {
                viewPager2.setAdapter(adapter);
                MiConfig.sScreenData = new ScreenSaveData(data.screenType, data.screenDirection, data.screenInterval, data.screenUrlList);
                Preference.setStringPref(MiHomeApp.getContext(), "pref_new_screen_data",
                        GsonUtils.GsonString(MiConfig.sScreenData));
                // Only type 1 triggers prefetching; empty URLs in the list are skipped.
                if (MiConfig.sScreenData.type == 1) {
                    for (String url : MiConfig.sScreenData.urlList) {
                        if (!TextUtils.isEmpty(url)) {
                            downloadVideo(url);
                        }
                    }
                }
            }
        });
    }

    private void downloadVideo(String url) {
        // The file name is the text after the last '/', so "a/b/clip.mp4" gives "clip.mp4"; with
        // no '/', lastIndexOf returns -1 and the whole string is used. A file that already exists
        // under RESOURCE_PATH is not downloaded again.
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + name)) {
            NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH, name, url, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
