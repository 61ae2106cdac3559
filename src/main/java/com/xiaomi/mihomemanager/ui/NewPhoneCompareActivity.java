/*
 * Shows two phones' specifications side by side and lets the user choose the second phone from a
 * grouped picker. onCreate first draws any comparison and phone list cached as JSON in
 * preferences, then requests both from the server. Each successful response overwrites its cache
 * and re-renders through the same init methods the cached path uses. The comparison flows from
 * compareData through initCompareData into dataList, which the compare adapter shows. Choosing a
 * phone in the picker changes compareId and compareName and reloads the comparison.
 */
package com.xiaomi.mihomemanager.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.NewPhoneCompareAdapter;
import com.xiaomi.mihomemanager.adapter.NewPhoneCompareSelectPhoneAdapter;
import com.xiaomi.mihomemanager.adapter.NewPhoneCompareSelectTypeAdapter;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.model.model3.NewPhoneCompareData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.WifiUtils;
import com.xiaomi.mihomemanager.widget.GridSpacingItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小米手机界面:机型对比
 */
public class NewPhoneCompareActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Becomes true after the first initCompareView, so later calls only refresh rows and names
     * instead of adding another layout manager, decoration and adapter.
     */
    private boolean compareViewInited;
    /**
     * Content id of the right-hand phone, sent as compareContentId; onCreate replaces it with the
     * shared phone info's default and each new pick replaces it again.
     */
    private int compareId = 8154;
    private String compareName = "";
    private NewPhoneCompareAdapter compareAdapter;
    /**
     * Rows for the compare adapter: a title row, one row per paired parameter, then an optional
     * statement row; this one instance is refilled in place and handed to the adapter.
     */
    private List<NewPhoneCompareData.BaseData> dataList = new ArrayList<>();
    private NewPhoneCompareData compareData;
    private NewPhoneCompareData.ProductSelectData phoneSelectData;
    private TextView leftName,rightName;
    private RecyclerView phoneTypeRv,phoneListRv;
    private NewPhoneCompareSelectTypeAdapter typeAdapter;
    private NewPhoneCompareSelectPhoneAdapter phoneAdapter;
    private View selectPhone;
    /**
     * Phone groups for the picker; tapping type index i loads typeList.get(i).productList into the
     * phone adapter.
     */
    private List<NewPhoneCompareData.ProductTypeData> typeList;
    private List<String> selectTypeListData;
    private List<List<NewPhoneCompareData.ProductSelectData>> selectPhoneListData;

    /**
     * Raw JSON read from the two preference caches; an empty value means nothing was cached.
     */
    private String mCompareData,mCompareListData;

    @Override
    protected View setCustomContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_new_compare,null);
        return view;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first request compares against the default model configured in the shared phone
        // info.
        compareId = MiConfig.sMiPhoneInfo.defaultCompContentId;
        compareName = MiConfig.sMiPhoneInfo.defaultCompModelName;
        ImageView iv = findViewById(R.id.new_compare_close_iv);
        iv.setOnClickListener(this);
        selectPhone = findViewById(R.id.select_phone);
        leftName = findViewById(R.id.left_model_name);
        rightName = findViewById(R.id.right_model_name);
        // Stays hidden until initCompareView runs, so the picker cannot be opened before a
        // comparison is on screen.
        rightName.setVisibility(View.GONE);
        rightName.setOnClickListener(this);
        // A null server response stores an empty string here, which makes this cached render skip
        // on the next launch.
        mCompareData = Preference.getStringPref(this,"main_compare_local_data","");
        if (!TextUtils.isEmpty(mCompareData)) {
            compareData = GsonUtils.getInstance().fromJson(mCompareData,NewPhoneCompareData.class);
            initCompareData();
            ++MiHomeApp.count;
            initCompareView();
        }
        mCompareListData = Preference.getStringPref(this,"main_comparelist_local_data","");
        if (!TextUtils.isEmpty(mCompareListData)) {
            typeList = GsonUtils.getInstance().fromJson(mCompareListData,
                    new TypeToken<List<NewPhoneCompareData.ProductTypeData>>(){}.getType());
            initCompareListView();
        }
        // Both requests run even after a cache hit, so the cached screen is replaced once the
        // server answers.
        loadCompareData();
        loadCompareList();
    }

    /**
     * Toggles the picker panel and keeps the right name's selected state and arrow in step: open
     * panel means selected with the up arrow, closed means unselected with the down arrow.
     * setBounds is needed because setCompoundDrawables draws nothing for a drawable without
     * bounds.
     */
    private void switchRightName() {
        if (selectPhone.getVisibility() == View.VISIBLE) {
            selectPhone.setVisibility(View.GONE);
            rightName.setSelected(false);
            Drawable drawable = getResources().getDrawable(R.mipmap.list_arrow_down);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            rightName.setCompoundDrawables(null,null,drawable,null);
        } else {
            selectPhone.setVisibility(View.VISIBLE);
            rightName.setSelected(true);
            Drawable drawable = getResources().getDrawable(R.mipmap.list_arrow_up);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            rightName.setCompoundDrawables(null,null,drawable,null);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.new_compare_close_iv:
                FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_compareexit").build());
                finish();
                break;
            // The background behind the panel shares this handler with the right name; without
            // Wi-Fi the panel is forced into its closed look instead of toggled.
            case R.id.select_bg:
            case R.id.right_model_name:
                if (WifiUtils.isWifiConnected(this)) {
                    switchRightName();
                } else {
                    selectPhone.setVisibility(View.GONE);
                    rightName.setSelected(false);
                    Drawable drawable = getResources().getDrawable(R.mipmap.list_arrow_down);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    rightName.setCompoundDrawables(null,null,drawable,null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from another screen counts as a new view.
        FirebaseManager.getInstance().viewEvent(new Track.Builder().setTip("ms_compareview").build());
    }

    private void initCompareView() {
        if (!compareViewInited) {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            // Up to 20 recycled holders of view type 1 and 20 cached off-screen rows are kept, so
            // scrolling the long parameter list rebinds fewer rows.
            manager.setRecycleChildrenOnDetach(true);
            mRecyclerView = findViewById(R.id.new_compare_rv);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.addItemDecoration(new RecyclerDividerDecoration(1,
                    Integer.MIN_VALUE, DensityUtil.dip2px(0)));
            RecyclerView.RecycledViewPool mRecycledViewPool = mRecyclerView.getRecycledViewPool();
            mRecycledViewPool.setMaxRecycledViews(1, 20);
            mRecyclerView.setRecycledViewPool(mRecycledViewPool);
            mRecyclerView.setItemViewCacheSize(20);
            // Fixed size is allowed because the list's size comes from its layout, not from the
            // number of rows.
            mRecyclerView.setHasFixedSize(true);
            compareAdapter = new NewPhoneCompareAdapter(this, null);
            mRecyclerView.setAdapter(compareAdapter);
        }
        rightName.setVisibility(View.VISIBLE);
        // The adapter gets the same dataList that initCompareData just refilled, whether it came
        // from the cache or the server.
        compareAdapter.setList(dataList);
        // Names change only when at least two phones came back; otherwise the previous names stay.
        if (compareData != null && compareData.compare != null && compareData.compare.size() >= 2) {
            leftName.setText(compareData.compare.get(0).product_name);
            rightName.setText(compareData.compare.get(1).product_name);
        }
        compareViewInited = true;
    }

    private void initCompareListView() {
        typeAdapter = new NewPhoneCompareSelectTypeAdapter(this);
        typeAdapter.setDatas(typeList);
        // Tapping a group highlights it and shows its phones, passing compareId so the current
        // right-hand phone can be marked.
        typeAdapter.setOnItemClickCallback(index -> {
            typeAdapter.setSelectedIndex(index);
            phoneAdapter.setDatas(typeList.get(index).productList, compareId);
        });
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        phoneTypeRv = findViewById(R.id.phone_type_rv);
        phoneTypeRv.setAdapter(typeAdapter);
        phoneTypeRv.setLayoutManager(manager);
        phoneTypeRv.addItemDecoration(new GridSpacingItemDecoration(1, DensityUtil.dip2px(0),
                false));
        phoneAdapter = new NewPhoneCompareSelectPhoneAdapter(this);
        // With no groups the phone list stays empty.
        if (!typeList.isEmpty()) {
            phoneAdapter.setDatas(typeList.get(0).productList, compareId);
        }
        phoneAdapter.setOnItemClickCallback(new NewPhoneCompareSelectPhoneAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int contentId, String modelName) {
                // Tapping the phone already compared does nothing, so there is no duplicate
                // request or tracking event.
                if (compareId == contentId) {
                    return;
                }
                compareId = contentId;
                compareName = modelName;
                phoneAdapter.setSelectedId(compareId);
                // The reload runs before the panel toggles back, and the tracking event carries
                // the chosen model name.
                loadCompareData();
                switchRightName();
                FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_compareldu").setKeyValue("ms_b_comparison_name",modelName).build());
            }
        });
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        phoneListRv = findViewById(R.id.phone_rv);
        phoneListRv.setAdapter(phoneAdapter);
        phoneListRv.setLayoutManager(manager1);
        phoneListRv.addItemDecoration(new RecyclerDividerDecoration(1,
                Integer.MIN_VALUE, DensityUtil.dip2px(0)));
        // The background behind the panel closes it through onClick, the same path the right name
        // uses.
        findViewById(R.id.select_bg).setOnClickListener(this);
    }

    /**
     * Requests the comparison of this device's model with the phone in compareId and compareName;
     * sIsOverSea chooses both the base URL and the endpoint path.
     */
    private void loadCompareData() {
        Map params = new HashMap<>();
        params.put("model", Device.MODEL);
        params.put("compareContentId", "" + compareId);
        params.put("compareModelName", compareName);
        // Language and country are joined and lowercased, so "EN" and "US" become "en-us".
        params.put("lang", (Device.LANGUAGE + "-" + Device.COUNTRY).toLowerCase());
        String url;
        if(!MiConfig.sIsOverSea){
            url = Constant.MISHOW_BASE_NEW_API + "phone/models/compare";
        }else {
            url = Constant.OVERSEAS_MISHOW_BASE_NEW_API + "phone/models/compareDetail";
        }
        // The request runs on an IO thread and its callbacks run on the main thread, which is what
        // lets onSuccess touch views.
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).newPhoneCompareData(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<NewPhoneCompareData>, NewPhoneCompareData>("phone/models/compareDetail") {

                    @Override
                    public void onSuccess(final NewPhoneCompareData baseResult) {
                        String json = "";
                        if (baseResult != null) {
                            json = GsonUtils.GsonString(baseResult);
                        }
                        // An empty string is stored for a null result, so a stale comparison is
                        // not shown from the cache next time.
                        Preference.setStringPref(MiHomeApp.getContext(), "main_compare_local_data",json);
                        if (baseResult != null) {
                            compareData = baseResult;
                            initCompareData();
                            initCompareView();
                        }
                    }

                    @Override
                    public void onFailure(final String message) {
                        // Failures are only logged; whatever the cache already drew stays on
                        // screen.
                        Log.d("fzg", "onFailure: " + message);
                    }

                    @Override
                    public void onError(final String message) {
                        Log.d("fzg", "onError: " + message);
                    }
                });
    }

    /**
     * Requests the grouped list of phones for the picker, with the same lang value and the same
     * sIsOverSea endpoint choice as loadCompareData.
     */
    private void loadCompareList() {
        Map params = new HashMap<>();
        params.put("contentId", MiConfig.sMiPhoneInfo.contentId);
        params.put("lang", (Device.LANGUAGE + "-" + Device.COUNTRY).toLowerCase());
        String url;
        if(!MiConfig.sIsOverSea){
            url = Constant.MISHOW_BASE_NEW_API + "phone/models/get-compare-list";
        }else {
            url = Constant.OVERSEAS_MISHOW_BASE_NEW_API + "phone/models/compareList";
        }
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class).getCompareList(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<List<NewPhoneCompareData.ProductTypeData>>, List<NewPhoneCompareData.ProductTypeData>>("phone/models/compareList") {

                    @Override
                    public void onSuccess(final List<NewPhoneCompareData.ProductTypeData> baseResult) {
                        String json = "";
                        if (baseResult != null) {
                            json = GsonUtils.GsonString(baseResult);
                        }
                        // As with the comparison, a null list stores an empty string and turns off
                        // the cached render on the next launch.
                        Preference.setStringPref(MiHomeApp.getContext(), "main_comparelist_local_data",json);
                        if (baseResult != null) {
                            typeList = baseResult;
                            // Builds new type and phone adapters from the fresh groups, replacing
                            // the ones the cached list set up.
                            initCompareListView();
                        }
                    }

                    @Override
                    public void onFailure(final String message) {
                        // A failed list request leaves the cached picker, if any, in place.
                        Log.d("fzg", "onFailure: " + message);
                    }

                    @Override
                    public void onError(final String message) {
                        Log.d("fzg", "onError: " + message);
                    }
                });
    }

    /**
     * Rebuilds dataList from compareData, which must not be null; with fewer than two phones the
     * list is left empty, and the adapter then shows no rows.
     */
    private void initCompareData() {
        dataList.clear();
        if (compareData.compare != null && compareData.compare.size() >= 2) {
            NewPhoneCompareData.TitleData title = new NewPhoneCompareData.TitleData();
            title.leftPhoneData = compareData.compare.get(0);
            title.leftPhoneData.colorList = compareData.compare.get(0).colorList;
            title.rightPhoneData = compareData.compare.get(1);
            title.rightPhoneData.colorList = compareData.compare.get(1).colorList;
            dataList.add(title);
            List<NewPhoneCompareData.ParmData> parmDataListLeft = compareData.compare.get(0).params;
            List<NewPhoneCompareData.ParmData> parmDataListRight = compareData.compare.get(1).params;
            // Parameters pair up by position and the left list sets the count: 12 left parameters
            // give 12 rows after the title, row i holding the i-th parameter of each phone.
            for (int i = 0; i < parmDataListLeft.size(); i++) {
                NewPhoneCompareData.ParmListData parmListData = new NewPhoneCompareData.ParmListData();
                parmListData.leftData = parmDataListLeft.get(i);
                parmListData.rightData = parmDataListRight.get(i);
                dataList.add(parmListData);
            }
            // The statement row is appended only when the shared phone info exists, using its
            // title and content.
            if (MiConfig.sMiPhoneInfo != null) {
                NewPhoneCompareData.StatementData statementData = new NewPhoneCompareData.StatementData();
                statementData.title = MiConfig.sMiPhoneInfo.statementTitle;
                statementData.content = MiConfig.sMiPhoneInfo.statementContent;
                dataList.add(statementData);
            }
        }
    }
}
