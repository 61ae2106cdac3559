/*
 * Hosts a vertical pager of main pages and loads the page data twice: first from a cached JSON
 * preference, then from PadMainViewModel. Whenever either source yields data, the adapter is
 * attached and the screen-saver settings are published to MiConfig.sScreenData and saved as JSON.
 * For fresh data of type 1, each listed URL is downloaded to the resource folder unless a file of
 * that name already exists. Other screens can turn swiping on or off through the
 * "viewpager2_scroll_state" event.
 */
package com.xiaomi.mihomemanager.ui.pad;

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
import com.xiaomi.mihomemanager.adapter.pad.PadMainAdapter;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.model.model4.MainPageData;
import com.xiaomi.mihomemanager.model.model4.ScreenSaveData;
import com.xiaomi.mihomemanager.ui.BaseActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.viewmodel.PadMainViewModel;

public class PadMainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Key under which callers pass the starting product id; NewPadCompareActivity reads it.
     */
    public static final String EXTRA_DEFAULT_COMPARE_PRODUCT_ID = "default compare productId";
    private static final String TAG = "PadMainActivity";
    private PadMainViewModel mainViewModel;
    private ViewPager2 viewPager2;
    private PadMainAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Bound to this activity's lifecycle. The boolean turns user swiping on or off, and
        // initView must run first so viewPager2 is set.
        LiveEventBus.get("viewpager2_scroll_state", Boolean.class).observe(this, aBoolean ->
                viewPager2.setUserInputEnabled(aBoolean));
        loadData();

    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_pad_main, null);
    }

    private void initView() {
        viewPager2 = findViewById(R.id.pad_main_viewpager2);
        // Keeps one page on each side of the current one laid out.
        viewPager2.setOffscreenPageLimit(1);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        adapter = new PadMainAdapter(this);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only pages 0 and 1 log a view event, each with its own tag; other pages log
                // nothing.
                if (position == 0) {
                    FirebaseManager.getInstance().viewEvent(new Track.Builder().setTip("ms_homeview").build());
                } else if (position == 1) {
                    FirebaseManager.getInstance().viewEvent(new Track.Builder().setTip("ms_firstpageview").build());
                }
            }
        });
    }

    private void loadData() {
        // An empty default means no cache, and the cached step is skipped.
        String local = Preference.getStringPref(this, "main_selling_pad_local_data", "");
        if (!TextUtils.isEmpty(local)) {
            MainPageData mainPageData = GsonUtils.getInstance().fromJson(local, MainPageData.class);
            if (mainPageData != null) {
                // Attaching here lets pages show from the cache before the network result arrives;
                // the later result attaches the same adapter again.
                viewPager2.setAdapter(adapter);
                MiConfig.sScreenData = new ScreenSaveData(mainPageData.screenType, mainPageData.screenDirection,
                        mainPageData.screenInterval, mainPageData.screenUrlList);
                Preference.setStringPref(MiHomeApp.getContext(), "pref_new_screen_data", GsonUtils.GsonString(MiConfig.sScreenData));
            }
        }
        mainViewModel = new ViewModelProvider(this).get(PadMainViewModel.class);
        mainViewModel.loadData().observe(this, pageData -> {
            // A null emission is ignored, leaving any cached state in place.
            if (pageData != null) {
                viewPager2.setAdapter(adapter);
                MiConfig.sScreenData = new ScreenSaveData(pageData.screenType, pageData.screenDirection,
                        pageData.screenInterval, pageData.screenUrlList);
                Preference.setStringPref(MiHomeApp.getContext(), "pref_new_screen_data", GsonUtils.GsonString(MiConfig.sScreenData));
                // Videos are only fetched for fresh data, never on the cached path.
                if(MiConfig.sScreenData.type == 1 && MiConfig.sScreenData.urlList != null){
                    for (String url: MiConfig.sScreenData.urlList){
                        if (!TextUtils.isEmpty(url)){
                            downloadVideo(url);
                        }
                    }
                }

            }
        });
    }

    private void downloadVideo(String url) {
        // The file name is the text after the last '/'. For example, ".../v/a.mp4" gives "a.mp4",
        // and a URL with no '/' gives the whole URL, since -1 + 1 is 0.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // A file with the same name is treated as already downloaded, even if it came from a
        // different URL.
        if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + fileName)) {
            NetroidDownLoadUtil.getInstance().downloading(Constant.RESOURCE_PATH, fileName, url, 0);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
