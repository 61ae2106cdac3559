/*
 * Shows a side-by-side comparison of two phone models, each at a chosen version. onCreate sends
 * the left and right models held by MiHomeManagerService.sInfo to the "app/synccompare" endpoint,
 * then builds the header and the list. A successful reply is cached as JSON in preferences; a
 * failed one falls back to that cache. refreshCompareView parses the reply into lookup maps, then
 * rebuilds the header and the spec rows. Tapping either model name opens a two-column picker of
 * phone and version, and a confirmed choice repeats the header and row rebuild for that side.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.ColorAdapter;
import com.xiaomi.mihomemanager.adapter.CompareAdapter;
import com.xiaomi.mihomemanager.model.CompareInfo;
import com.xiaomi.mihomemanager.model.ComparePhone;
import com.xiaomi.mihomemanager.model.MallCompareParam;
import com.xiaomi.mihomemanager.model.SelectPhone;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.AppManager;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.FontUtil;
import com.xiaomi.mihomemanager.utils.NotchUtils;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.UploadUtil;
import com.xiaomi.mihomemanager.widget.NoScrollGridView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneCompareActivity extends BaseActivity implements View.OnClickListener{

    private final static String TAG = "PhoneCompareActivity";
    private ListView mList;
    /**
     * Spec rows shown by the list. loadData clears and refills this same instance, so the adapter
     * must be handed it again with updateData after each rebuild.
     */
    private ArrayList<ComparePhone> mComparedList = new ArrayList<>();
    /**
     * First picker column. Holds only phones that have at least one named version, in response
     * order.
     */
    private ArrayList<SelectPhone> mPhoneList = new ArrayList<>();
    private CompareAdapter mAdapter;
    private ImageButton mLeftBtn;
    private ImageButton mRightBtn;
    private View mDivider;
    private View mHeaderView;
    private View mComparePhone;
    private TextView mPhoneNameTx1;
    private TextView mPhoneNameTx2;
    private TextView mPriceTx1;
    private TextView mPriceTx2;
    private TextView mVersionTx1;
    private TextView mVersionTx2;
    private SimpleDraweeView mPhoneImageView1;
    private SimpleDraweeView mPhoneImageView2;
    private NoScrollGridView mPhoneColorGridView1;
    private NoScrollGridView mPhoneColorGridView2;
    private ColorAdapter mPhoneColorAdapter1;
    private ColorAdapter mPhoneColorAdapter2;
    /**
     * Phone name, then version name, then that version's spec map of key to value, as parsed from
     * each item's versionList.
     */
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> mPhoneMap;
    /**
     * Phone name to image URI, used for the header images.
     */
    private LinkedHashMap<String, String> mPhoneImgMap;
    private String mPhoneName1;
    private String mPhoneName2;
    private String mPhoneVersion1;
    private String mPhoneVersion2;
    /**
     * Second picker column: the version names of each phone. It is appended in the same step as
     * mPhoneList, so index i of both lists refers to the same phone.
     */
    private ArrayList<ArrayList<String>> mVersionList = new ArrayList<>();
    private View mSelectBtn1;
    private View mSelectBtn2;
    /**
     * Response last_time. It is also copied into MiHomeManagerService.sCompareVersion.
     */
    private long mVersion;
    /**
     * Kept as a field so the submit and cancel buttons of the custom picker layout can reach the
     * picker built in showPicker.
     */
    private OptionsPickerView pvCustomOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPhoneImgMap == null){
            mPhoneImgMap = new LinkedHashMap<>();
        }

        if (mPhoneMap == null){
            mPhoneMap = new LinkedHashMap<>();
        }

        // The request is asynchronous and its result is delivered on the main thread, so
        // refreshCompareView runs after onCreate. It may also call finish() right away when there
        // is no service info.
        requestCompareData();

        mPhoneNameTx1 = (TextView) findViewById(R.id.left_model_name);
        mPhoneNameTx2 = (TextView) findViewById(R.id.right_model_name);

        mSelectBtn1 = findViewById(R.id.left_model_layout);
        mSelectBtn2 = findViewById(R.id.right_model_layout);

        mSelectBtn1.setOnClickListener(mSelectedListener);
        mSelectBtn2.setOnClickListener(mSelectedListener);

        mList = (ListView) findViewById(R.id.compare_list);
        mAdapter = new CompareAdapter(this);
        // initHeaderView runs before the request returns, so the names are normally still null
        // here. In that case loadData leaves the row list empty until data arrives.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.compare_header,null,false);
        initHeaderView(mHeaderView);
        mList.addHeaderView(mHeaderView);
        mList.setAdapter(mAdapter);
        mAdapter.updateData(mComparedList);

        mLeftBtn = (ImageButton) findViewById(R.id.left_btn);
        mRightBtn = (ImageButton) findViewById(R.id.right_btn);
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        mDivider = findViewById(R.id.divider);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The divider appears only once the header, which is list position 0, has scrolled
                // out of view.
                if (firstVisibleItem != 0){
                    mDivider.setVisibility(View.VISIBLE);
                } else{
                    mDivider.setVisibility(View.INVISIBLE);
                }
            }
        });
        mComparePhone = findViewById(R.id.ll_compare_phone);
        // On notched screens the top bar, divider and list are pushed down by the status bar
        // height. The divider sits 67dp and the list 67.5dp below it. These casts require the
        // three views to sit directly in a FrameLayout.
        if (NotchUtils.isNotchScreen()) {
            int statusBarHeight = NotchUtils.getStatusBarHeight(this);
            ((FrameLayout.LayoutParams) mComparePhone.getLayoutParams()).setMargins(0,statusBarHeight,0,0);
            ((FrameLayout.LayoutParams) mDivider.getLayoutParams()).setMargins(0,statusBarHeight+DensityUtil.dip2px(67.0F),0,0);
            ((FrameLayout.LayoutParams) mList.getLayoutParams()).setMargins(0,statusBarHeight+DensityUtil.dip2px(67.5F),0,0);
        }
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_compare,null);
    }

    @Override
    public void onClick(View v) {
        // The left button closes only this screen. The right button also closes any open
        // GalleryActivity through AppManager.
        int id = v.getId();
        if (id == R.id.left_btn) {
            finish();
        } else if (id == R.id.right_btn) {
            AppManager.getAppManager().finishActivity(GalleryActivity.class);
            finish();
        }
    }

    /**
     * Builds the lookup maps and picker lists from a reply; a null reply changes nothing.
     * defaultList must hold at least two entries, because entries 0 and 1 become the initial left
     * and right selections. Items lacking a name or an image are skipped. Items whose versions
     * have no "name" are still stored in both maps but are not offered in the picker.
     */
    private void parseCompareData(CompareInfo resp) {
        if (resp != null) {
            mPhoneList.clear();
            LinkedHashMap<String, LinkedHashMap<String, String>> infoLinkedHashMap;
            ArrayList<String> versionLinkedHashMap;
            mVersion = resp.last_time;
            MiHomeManagerService.sCompareVersion = mVersion;
            mPhoneName1 = resp.defaultList.get(0).phone;
            mPhoneName2 = resp.defaultList.get(1).phone;
            mPhoneVersion1 = resp.defaultList.get(0).version;
            mPhoneVersion2 = resp.defaultList.get(1).version;
            if (resp.phoneList != null && resp.phoneList.size() > 0){
                for (CompareInfo.PhoneListItem item : resp.phoneList){
                    // The null checks come first, so empty and missing names or images are
                    // rejected alike.
                    if (item.name != null && !TextUtils.isEmpty(item.name) && item.image != null && !TextUtils.isEmpty(item.image)){
                        infoLinkedHashMap = new LinkedHashMap<>();
                        versionLinkedHashMap = new ArrayList<>();
                        if (item.versionList != null && item.versionList.size() > 0){
                            for (LinkedHashMap<String, String> map : item.versionList){
                                if (map.get("name") != null){
                                    // The version map is stored whole, including its own "name"
                                    // key, which loadData later skips. If a phone lists the same
                                    // version name twice, the later map replaces the earlier one
                                    // here, but the name is added to the version list twice.
                                    infoLinkedHashMap.put(map.get("name"),map);
                                    versionLinkedHashMap.add(map.get("name"));
                                }
                            }
                        }
                        mPhoneMap.put(item.name,infoLinkedHashMap);
                        mPhoneImgMap.put(item.name,item.image);
                        // The maps are filled before this check, so a phone with no versions can
                        // still supply a header image.
                        if (versionLinkedHashMap.size() == 0){
                            continue;
                        }
                        SelectPhone p = new SelectPhone(item.image,item.name,item.price,item.defaultVersion);
                        mPhoneList.add(p);
                        mVersionList.add(versionLinkedHashMap);
                    }
                }
            }
        }
    }
    /**
     * Rebuilds mComparedList from the chosen left and right phone and version. The list is cleared
     * first, so any early return leaves an empty comparison. The result is shown only when both
     * names and versions are non-null and both exist in mPhoneMap.
     */
    private void loadData(String name1, String name2,String version1,String version2) {
        if (mComparedList != null) {
            mComparedList.clear();
        } else {
            mComparedList = new ArrayList<>();
        }

        if (mPhoneImgMap == null) {
            mPhoneImgMap = new LinkedHashMap<>();
        }
        if (mPhoneMap == null) {
            mPhoneMap = new LinkedHashMap<>();
        }

        if (name1 == null || name2 == null || version1 == null || version2 == null) {
            return;
        }
        if (mPhoneMap.containsKey(name1) && mPhoneMap.get(name1) != null) {
            if (!mPhoneMap.get(name1).containsKey(version1) || mPhoneMap.get(name1).get(version1) == null){
                return;
            }
            if (mPhoneMap.containsKey(name2) && mPhoneMap.get(name2) != null) {
                if (!mPhoneMap.get(name2).containsKey(version2) || mPhoneMap.get(name2).get(version2) == null){
                    return;
                }
                // Rows follow the left spec's key order. A key present only on the right is not
                // shown. A key missing on the right appears with "null" after the underscore.
                HashMap<String,String> phoneInfo1 = mPhoneMap.get(name1).get(version1);
                HashMap<String,String> phoneInfo2 = mPhoneMap.get(name2).get(version2);

                if (phoneInfo1 == null || phoneInfo1.size() <= 0){
                    return;
                }
                StringBuilder builder = null;
                for (Map.Entry<String,String> entry : phoneInfo1.entrySet()){
                    builder = new StringBuilder();
                    // The combined value is built for every key but used only by the default
                    // branch. For example, cpu "X" on the left and "Y" on the right gives the row
                    // ("cpu", "X_Y").
                    builder.append(entry.getValue()).append("_").append(phoneInfo2.get(entry.getKey()));
                    String str = entry.getKey();
                    Log.d(str,str);
                    // "color" and "name" produce no row. "colors" fills the two header color
                    // grids, and "price" fills the two header prices.
                    if (TextUtils.equals(entry.getKey(),"color")){
                        continue;
                    } else if (TextUtils.equals(entry.getKey(),"colors")){
                        String value1 = entry.getValue();
                        ArrayList<MallCompareParam.PhoneImageInfo> infoList1 = new ArrayList<>();
                        if (TextUtils.isEmpty(value1)) {
                            infoList1 = new ArrayList<>();
                        } else {
                            // A "colors" value holds a JSON array of PhoneImageInfo, and an empty
                            // value gives an empty grid.
                            infoList1 = (ArrayList<MallCompareParam.PhoneImageInfo>) GsonUtils.GsonToList(value1, MallCompareParam.PhoneImageInfo.class);
                        }
                        mPhoneColorAdapter1.updateData(infoList1);

                        String value2 = phoneInfo2.get(entry.getKey());

                        ArrayList<MallCompareParam.PhoneImageInfo> infoList2 = new ArrayList<>();
                        if (TextUtils.isEmpty(value2)) {
                            infoList2 = new ArrayList<>();
                        } else {
                            infoList2 = (ArrayList<MallCompareParam.PhoneImageInfo>) GsonUtils.GsonToList(value2, MallCompareParam.PhoneImageInfo.class);
                        }
                        mPhoneColorAdapter2.updateData(infoList2);

                        // Minimum heights are reset to 0 first. Otherwise a height set by an
                        // earlier, taller selection would keep a shorter grid stretched, and the
                        // posted comparison could never shrink it.
                        mPhoneColorGridView1.setMinimumHeight(0);
                        mPhoneColorGridView2.setMinimumHeight(0);

                        // After layout, give both color grids the height of the taller one
                        mPhoneColorGridView1.post(new Runnable() {
                            @Override
                            public void run() {
                                int height_1 = mPhoneColorGridView1.getHeight();
                                int height_2 = mPhoneColorGridView2.getHeight();
                                int height = height_1 > height_2 ? height_1 : height_2;
                                mPhoneColorGridView1.setMinimumHeight(height);
                                mPhoneColorGridView2.setMinimumHeight(height);
                            }
                        });
                    } else if (TextUtils.equals(entry.getKey(),"name")){
                        continue;
                    } else if (TextUtils.equals(entry.getKey(),"price")){
                        mPriceTx1.setText(entry.getValue());
                        mPriceTx2.setText(phoneInfo2.get(entry.getKey()));
                    } else{
                        // Every other spec key becomes one list row.
                        mComparedList.add(new ComparePhone(entry.getKey(),builder.toString()));
                    }
                }
            }
        }
    }

    /**
     * Both header halves inflate the same child layout, so each view is found by the same id
     * inside model1 or model2.
     */
    private void initHeaderView(View view) {
        View viewModel1 = view.findViewById(R.id.model1);
        View viewModel2 = view.findViewById(R.id.model2);
        mPhoneImageView1 = (SimpleDraweeView) viewModel1.findViewById(R.id.model_img);
        mPhoneImageView2 = (SimpleDraweeView) viewModel2.findViewById(R.id.model_img);
        mPriceTx1 = (TextView) viewModel1.findViewById(R.id.price);
        mPriceTx1.setTypeface(FontUtil.getTypeFace(this, "fonts/Oxygen-Light.ttf"));
        mPriceTx2 = (TextView) viewModel2.findViewById(R.id.price);
        mPriceTx2.setTypeface(FontUtil.getTypeFace(this, "fonts/Oxygen-Light.ttf"));
        // Prices are hidden for the "offline" channel and for any region other than "cn".
        if (TextUtils.equals("offline",Device.CHANNEL_ID)
                || !Device.getRegion().equalsIgnoreCase("cn")){
            mPriceTx1.setVisibility(View.GONE);
            mPriceTx2.setVisibility(View.GONE);
        }else{
            mPriceTx1.setVisibility(View.VISIBLE);
            mPriceTx2.setVisibility(View.VISIBLE);
        }
        mVersionTx1 = (TextView) viewModel1.findViewById(R.id.version);
        mVersionTx2 = (TextView) viewModel2.findViewById(R.id.version);

        mPhoneColorGridView1 = (NoScrollGridView) viewModel1.findViewById(R.id.model_color_grid_view);
        mPhoneColorGridView2 = (NoScrollGridView) viewModel2.findViewById(R.id.model_color_grid_view);

        mPhoneColorAdapter1 = new ColorAdapter(this);
        mPhoneColorAdapter2 = new ColorAdapter(this);

        mPhoneColorGridView1.setAdapter(mPhoneColorAdapter1);
        mPhoneColorGridView2.setAdapter(mPhoneColorAdapter2);

        // Header texts are filled before loadData, which needs the price and color views found
        // above.
        setHeaderData();
        loadData(mPhoneName1,mPhoneName2,mPhoneVersion1,mPhoneVersion2);
    }

    private void setHeaderData() {
        // Texts are set even when names are null, for example before any data has arrived.
        mPhoneNameTx1.setText(mPhoneName1);
        mPhoneNameTx2.setText(mPhoneName2);
        mVersionTx1.setText(mPhoneVersion1);
        mVersionTx2.setText(mPhoneVersion2);
        if (mPhoneImgMap == null) {
            mPhoneImgMap = new LinkedHashMap<>();
            return;
        }
        // The images come from the URI stored under each current phone name.
        mPhoneImageView1.setImageURI(mPhoneImgMap.get(mPhoneName1));
        mPhoneImageView2.setImageURI(mPhoneImgMap.get(mPhoneName2));
    }

    /**
     * Both model selectors share this listener. The clicked view's id tells showPicker which side
     * to change.
     */
    private View.OnClickListener mSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            showPicker(v.getId());
        }
    };

    /**
     * Builds and shows a picker whose first column is mPhoneList and whose second column is the
     * matching entry of mVersionList. Confirming stores the chosen phone and version for one side,
     * then rebuilds the rows and header. Finally it hands the refilled list back to the adapter.
     */
    private void showPicker(int viewId) {
        OptionsPickerView.Builder pvBuilder =  new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // With no data loaded there is nothing to select, so a confirmation is ignored.
                if (mPhoneList == null || mPhoneList.size() == 0) {
                    return;
                } else {
                    // Any id other than the left layout updates the right side.
                    if ( viewId == R.id.left_model_layout) {
                        mPhoneName1 = mPhoneList.get(options1).getmName();
                        mPhoneVersion1 = mVersionList.get(options1).get(option2);
                    } else {
                        mPhoneName2 = mPhoneList.get(options1).getmName();
                        mPhoneVersion2 = mVersionList.get(options1).get(option2);
                    }
                    // loadData must run before updateData, because it refills mComparedList in
                    // place.
                    loadData(mPhoneName1,mPhoneName2,mPhoneVersion1,mPhoneVersion2);
                    setHeaderData();
                    mAdapter.updateData(mComparedList);
                }
            }
        });

        pvBuilder.setBgColor(0xffffff);
        pvBuilder.setCenterBg(0xFF202020);
        pvBuilder.setTextColorCenter(0xD4FFFFFF);
        pvBuilder.setTextColorCenter(0xFFFF6900);
        pvBuilder.setDividerColor(0x26FFFFFF);
        pvBuilder.setLineSpacingMultiplier(2.5f);
        pvBuilder.setContentTextSize(19);
        String name;
        String version;
        if (viewId == R.id.left_model_layout){
            name = mPhoneName1;
            version = mPhoneVersion1;
        } else{
            name = mPhoneName2;
            version = mPhoneVersion2;
        }
        // Preselect the current phone and version; version falls back to the first one
        int options1 = 0;
        int option2 = 0;
        // If the current name is not in mPhoneList, both indexes stay 0 and the first phone is
        // preselected.
        for (int i = 0; i < mPhoneList.size(); i ++){
            if (TextUtils.equals(name, mPhoneList.get(i).getmName())){
                ArrayList<String> versions = mVersionList.get(i);
                for (int j = 0; j < versions.size(); j ++){
                    if (TextUtils.equals(version,versions.get(j))){
                        option2=j;
                        break;
                    }
                }
                options1=i;
                break;
            }
        }
        pvBuilder.setSelectOptions(options1,option2);
        // Submit calls returnData, which delivers the current wheel positions to onOptionsSelect,
        // and then closes the picker. pvCustomOptions is assigned below, before these buttons can
        // be clicked.
        pvBuilder.setLayoutRes(R.layout.picker_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView submit = (TextView) v.findViewById(R.id.submit);
                TextView cancel = (TextView) v.findViewById(R.id.cancel);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.returnData();
                        pvCustomOptions.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvCustomOptions.dismiss();
                    }
                });
            }
        });
        pvCustomOptions = pvBuilder.build();
        pvCustomOptions.setPicker(mPhoneList,mVersionList);
        pvCustomOptions.show();
    }

    /**
     * Does nothing but finish the screen when the service has no info. Otherwise it posts the
     * service's current left and right models and versions. The request time is recorded once by
     * whichever callback runs. A delayed check records a timeout if no callback has arrived within
     * UploadUtil.TIME_OUT.
     */
    private void requestCompareData() {
        if (MiHomeManagerService.sInfo == null){
            finish();
            return;
        }
        final long time = System.currentTimeMillis();
        // These are single-element arrays so that the anonymous callbacks can change them. Both
        // the observer and the Handler run on the main thread, so the flag is read and written on
        // one thread.
        final long[] duration = {0};
        final boolean[] isTimeOut = {true};
        final Map<String,String> map = new HashMap<>();
        map.put("compare_phone_left",MiHomeManagerService.sInfo.compare_phone_left);
        map.put("compare_phone_right",MiHomeManagerService.sInfo.compare_phone_right);
        map.put("compare_version_left",MiHomeManagerService.sInfo.compare_version_left);
        map.put("compare_version_right",MiHomeManagerService.sInfo.compare_version_right);
        String url = Constant.MISHOW_BASE_API + "app/synccompare";
        NetworkService.getInstance().getRetrofit()
                .create(MiShowApi.class)
                .phoneCompareData(url,map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CompareInfo>, CompareInfo>("app/synccompare") {
                    @Override
                    public void onSuccess(CompareInfo resp) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(MiHomeApp.getContext(),"app/synccompare",duration[0],time);
                        // The view is refreshed before the reply is cached. The cache holds the
                        // whole reply as JSON under "compare_data".
                        refreshCompareView(resp);
                        Preference.setStringPref(MiHomeApp.getContext(), "compare_data", new Gson().toJson(resp));
                    }

                    @Override
                    public void onFailure(String msg) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(MiHomeApp.getContext(),"app/synccompare",duration[0],time);
                        // On failure the last cached reply is shown, if one exists. Otherwise the
                        // screen stays empty.
                        String compareData = Preference.getStringPref(MiHomeApp.getContext(), "compare_data", "");
                        if(!TextUtils.isEmpty(compareData)){
                            refreshCompareView(new Gson().fromJson(compareData, CompareInfo.class));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // An error is handled the same way as a failure: the time is recorded,
                        // then the cached reply is shown if present.
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(MiHomeApp.getContext(),"app/synccompare",duration[0],time);
                        String compareData = Preference.getStringPref(MiHomeApp.getContext(), "compare_data", "");
                        if(!TextUtils.isEmpty(compareData)){
                            refreshCompareView(new Gson().fromJson(compareData, CompareInfo.class));
                        }
                    }
                });
        // Created during onCreate, so the Handler uses the main thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is still true only when none of the three callbacks has run yet.
                if(isTimeOut[0]) {
                    UploadUtil.saveRequestTime(MiHomeApp.getContext(),"app/synccompare",UploadUtil.TIME_OUT,time);
                }
            }
        },UploadUtil.TIME_OUT);
    }

    /**
     * Order matters here. Parsing sets the default names and versions and fills the maps, and the
     * header and rows read them. The adapter then receives the refilled list.
     */
    private void refreshCompareView(CompareInfo resp) {
        parseCompareData(resp);
        setHeaderData();
        loadData(mPhoneName1,mPhoneName2,mPhoneVersion1,mPhoneVersion2);
        mAdapter.updateData(mComparedList);

    }
}
