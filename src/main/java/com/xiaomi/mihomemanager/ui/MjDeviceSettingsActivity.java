/*
 * Shows the device bound to this screen, lets the user unbind it, and lists devices by category
 * with a search box. The header comes from intent extras in initView. A ChangeMjDeviceEvent can
 * later change it, and the unbind dialog resets it, clears the stored preferences and posts
 * UnBindMjDeviceEvent. getMiotCategory builds an all-devices page followed by one pager page per
 * category, and only that first page receives search results. Typing schedules getMiotDevices
 * after a pause; its result is kept in miotDeviceList and is either shown whole or narrowed by
 * filterData. The activity registers with EventBus in onCreate and unregisters in onDestroy, where
 * it also drops any pending search.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.MjDeviceCategoryAdapter;
import com.xiaomi.mihomemanager.adapter.MjDeviceCategoryAdapter.PageInfo;
import com.xiaomi.mihomemanager.model.ChangeMjDeviceEvent;
import com.xiaomi.mihomemanager.model.UnBindMjDeviceEvent;
import com.xiaomi.mihomemanager.model.miot.MiotCategoryModel;
import com.xiaomi.mihomemanager.model.miot.MiotDevice;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.ui.fragment.MjDevicesFragment;
import com.xiaomi.mihomemanager.utils.CharacterParser;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.widget.ClearEditText;
import com.xiaomi.mihomemanager.widget.MaterialDialog;
import com.xiaomi.mihomemanager.widget.PagerSlidingTabStrip;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MjDeviceSettingsActivity extends BaseActivity {
    private static final String TAG = "MjDeviceSettingsActivity";
    /**
     * Pages for the category adapter, rebuilt from scratch on each successful category load.
     */
    private List<PageInfo> mPageInfos = new ArrayList<>();
    private MjDeviceCategoryAdapter mAdapter;
    private PagerSlidingTabStrip mCatePagerTab;
    private ViewPager mViewPager;
    private SimpleDraweeView mCurrentImgView;
    private TextView mCurDeviceNameTv;
    private MaterialDialog mUnbindDialog;
    private ClearEditText mSearchEt;
    private CharacterParser characterParser;
    /**
     * Page 0 of the pager and the only fragment that search results are sent to; it stays null
     * until categories load, and until then device results are only stored.
     */
    private MjDevicesFragment mAllDeviceFragment;
    /**
     * Last device list from the server, including the appended other-devices entry; filterData
     * searches this list.
     */
    private List<MiotDevice> miotDeviceList = new ArrayList<>();
    private String mDefaultImg;
    /**
     * Main-looper handler used only for the search delay, so clearing all of its callbacks cancels
     * only a pending search.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Did of the bound device from the intent, passed to every category fragment so each one knows
     * the current device.
     */
    private String mDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackViewColor(R.color.grey_color);
        setBackViewVisible(View.VISIBLE);
        // Paired with unregister in onDestroy so the event bus stops holding this activity once it
        // is gone.
        EventBus.getDefault().register(this);
        // initView runs before getMiotCategory because that call's success callback uses
        // mViewPager, mCatePagerTab and mDid, all of which are set here.
        initView();
        characterParser = CharacterParser.getInstance();
        getMiotCategory();
    }

    private void initView() {
        String img = getIntent().getStringExtra("miot_device_img");
        String name = getIntent().getStringExtra("miot_device_name");
        mDid = getIntent().getStringExtra("miot_device_did");
        mDefaultImg = getIntent().getStringExtra("default_phone_img");
        mCurrentImgView = findViewById(R.id.current_device_img);
        mCurDeviceNameTv = findViewById(R.id.current_device_name_tv);
        // With no image extra the header falls back to the default phone image passed in the
        // intent.
        if (!TextUtils.isEmpty(img)) {
            mCurrentImgView.setImageURI(img);
        } else {
            mCurrentImgView.setImageURI(mDefaultImg);
        }

        if (!TextUtils.isEmpty(name)) {
            mCurDeviceNameTv.setText(name);
        } else {
            // Without a name extra the header shows the market name, or the model when the market
            // name is empty.
            mCurDeviceNameTv.setText(TextUtils.isEmpty(Device.MARKET_NAME) ? Device.MODEL : Device.MARKET_NAME);
        }

        mCatePagerTab = findViewById(R.id.product_category_tab);
        // Pressed, selected and default states all map to one color, so tab text does not change
        // with state; the empty state set must come last because ColorStateList uses the first
        // entry that matches.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };
        int[] colors = new int[]{
                0xff202332,
                0xff202332,
                0xff202332
        };
        ColorStateList csl = new ColorStateList(states, colors);
        mCatePagerTab.setTextColor(csl);
        mViewPager = findViewById(R.id.device_viewpager);

        initUnbindDialog();

        TextView unbindTv = findViewById(R.id.unbind_current_device);
        // The click only opens the confirmation dialog at the bottom of the screen; the actual
        // unbind happens in its positive button.
        unbindTv.setOnClickListener(view -> {
            mUnbindDialog.show();
            mUnbindDialog.setGravity(Gravity.BOTTOM);
        });

        mSearchEt = findViewById(R.id.search_sku_edittext);
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing "a" then "b" within 500 ms posts a search for "a", then removes
                // it and posts one for "ab", so a single request goes out after the pause;
                // clearing the box sends an empty name, which restores the full list.
                String filterText = s.toString().trim();
                // debounce the search so only the last input triggers a request
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(() -> {
                    getMiotDevices(filterText);
                }, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initUnbindDialog() {
        View unbindView = LayoutInflater.from(this).inflate(R.layout.unbind_content_layout, null);
        mUnbindDialog = new MaterialDialog(this)
                .setCanceledOnTouchOutside(true)
                .setBackgroundResource(R.drawable.white_corner_bg)
                .setContentView(unbindView)
                .setNegativeButton(R.string.ensure_no, (v) -> mUnbindDialog.dismiss())
                .setPositiveButton(R.string.ensure_ok, (v) -> {
                    // Confirming clears the four stored keys of the shown device to empty strings,
                    // then resets the header to the same defaults initView uses.
                    Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_sku", "");
                    Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_name", "");
                    Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_img", "");
                    Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_did", "");

                    mCurrentImgView.setImageURI(mDefaultImg);
                    mCurDeviceNameTv.setText(TextUtils.isEmpty(Device.MARKET_NAME) ? Device.MODEL : Device.MARKET_NAME);
                    mUnbindDialog.dismiss();
                    // Other screens learn of the unbind through this event, which carries an empty
                    // string.
                    EventBus.getDefault().post(new UnBindMjDeviceEvent(""));
                    ToastUtils.show(MjDeviceSettingsActivity.this, R.string.unbind_sku_sucess);
                });
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_mj_device_settings, null);
    }


    /**
     * Loads the categories and builds the pager: the all-devices page with id 0 comes first, then
     * one page per category in server order. Errors and failures only show a short toast.
     */
    private void getMiotCategory() {
        NetworkService.getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getMiotCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<List<MiotCategoryModel>>, List<MiotCategoryModel>>("miot/categorys") {

                    @Override
                    public void onSuccess(List<MiotCategoryModel> data) {
                        // Null data leaves any existing pages as they are.
                        if (data == null) {
                            return;
                        }
                        // Clearing first keeps repeated loads from duplicating pages; for example,
                        // 3 categories always give 4 pages.
                        mPageInfos.clear();
                        mAllDeviceFragment = MjDevicesFragment.newInstance(0, mDid);
                        mPageInfos.add(new PageInfo(getString(R.string.all_miot_category), mAllDeviceFragment));
                        for (MiotCategoryModel model : data) {
                            MjDevicesFragment mjDevicesFragment = MjDevicesFragment.newInstance(model.id, mDid);
                            mPageInfos.add(new PageInfo(model.name, mjDevicesFragment));
                        }

                        // The adapter is created and attached to the tabs once; later loads only
                        // notify it of the rebuilt list.
                        if (mAdapter == null) {
                            mAdapter = new MjDeviceCategoryAdapter(getSupportFragmentManager(), mPageInfos);
                            mViewPager.setAdapter(mAdapter);
                            mCatePagerTab.setViewPager(mViewPager);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.show(MjDeviceSettingsActivity.this, msg, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(MjDeviceSettingsActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                });

    }

    /**
     * Requests every device for this store, keyed by the local IP address; name is not sent to the
     * server and is used only to choose between showing the full list and filtering it locally.
     * Errors and failures are ignored, so the previous list stays.
     */
    private void getMiotDevices(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("store_ip", Device.getLocalIpAddress());
        NetworkService.getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getAllMiotDevices(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<List<MiotDevice>>, List<MiotDevice>>("miot/devices") {

                    @Override
                    public void onSuccess(List<MiotDevice> data) {
                        // An extra entry with empty did and model is appended at the end, so it
                        // appears in the full list and can also match a search by its label.
                        data.add(new MiotDevice("", "", MiHomeApp.getContext().getString(R.string.other_devices)));
                        miotDeviceList = data;
                        if (mAllDeviceFragment == null) {
                            return;
                        }
                        // Empty search text shows the whole list, extra entry included; any other
                        // text goes through filterData.
                        if (TextUtils.isEmpty(name)) {
                            mAllDeviceFragment.notifyDataChanged(data);
                        } else {
                            filterData(name);
                        }
                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });

    }

    /**
     * Narrows miotDeviceList to the entries that match filterText and sends copies of them to the
     * all-devices page. With an empty list or empty text nothing happens, and when no entry
     * matches the page keeps the list it already shows.
     */
    private void filterData(String filterText) {
        if (miotDeviceList.isEmpty()) {
            return;
        }
        List<MiotDevice> filterList = new ArrayList<>();
        if (!TextUtils.isEmpty(filterText)) {
            // match by name or by the pinyin spelling of the name
            for (MiotDevice model : miotDeviceList) {
                // The raw name may contain the text anywhere, but the spelled form must start with
                // it; for example, "lamp" matches "Desk lamp" through the first test.
                if (model.name.contains(filterText) ||
                        characterParser.getSelling(model.name).startsWith(filterText)) {
                    filterList.add(new MiotDevice(model.did, model.model, model.name));
                }
            }
            if (filterList.size() > 0) {
                mAllDeviceFragment.notifyDataChanged(filterList);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing pending posts stops a delayed getMiotDevices from running after the activity is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Subscribe
    public void onEvent(ChangeMjDeviceEvent event) {
        if (event != null) {
            mCurrentImgView.setImageURI(event.getImgUrl());
            mCurDeviceNameTv.setText(event.getName());
        }
    }

}
