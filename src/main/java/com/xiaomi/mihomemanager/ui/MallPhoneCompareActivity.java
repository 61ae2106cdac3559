/*
 * Shows a side-by-side spec comparison of two phones from the mall service and lets the user swap
 * either phone. On creation it reads two product ids from the intent extras and starts two
 * requests. One request fills the picker's phone and version lists, and the other fetches the
 * parameters for both ids. The parameter response goes through parseCompareData, which builds rows
 * from the spec keys both phones share and then calls setHeaderData to fill names, images, prices
 * and color grids. Choosing a phone and version in the picker replaces one side's product id and
 * fetches the parameters again for the pair.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.ColorAdapter;
import com.xiaomi.mihomemanager.adapter.CompareAdapter;
import com.xiaomi.mihomemanager.model.ComparePhone;
import com.xiaomi.mihomemanager.model.MallCompareListData;
import com.xiaomi.mihomemanager.model.MallCompareParam;
import com.xiaomi.mihomemanager.model.SelectPhone;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.AppManager;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FontUtil;
import com.xiaomi.mihomemanager.utils.NotchUtils;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.widget.NoScrollGridView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallPhoneCompareActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PhoneCompareActivity.class.getSimpleName();

    /**
     * Index 0 of this list is the header view, so the first comparison row is at position 1.
     */
    private ListView mList;
    private CompareAdapter mAdapter;
    /**
     * Rows shown below the header, each holding a spec key and both phones' values joined by an
     * underscore; rebuilt in place by parseCompareData.
     */
    private ArrayList<ComparePhone> mComparedList = new ArrayList<>();

    private SimpleDraweeView mPhoneImageView1;
    private SimpleDraweeView mPhoneImageView2;

    /**
     * Stays null until the picker selects a phone for the left side, so the first picker opening
     * preselects index 0.
     */
    private String mPhoneName1;
    private String mPhoneName2;

    private String mPhoneVersion1;
    private String mPhoneVersion2;

    private TextView mPhoneNameTx1;
    private TextView mPhoneNameTx2;

    private NoScrollGridView mPhoneColorGridView1;
    private NoScrollGridView mPhoneColorGridView2;
    private ColorAdapter mPhoneColorAdapter1;
    private ColorAdapter mPhoneColorAdapter2;

    private TextView mPriceTx1;
    private TextView mPriceTx2;

    /**
     * First wheel of the picker; entry i pairs with entry i of mVersionList, which forms the
     * second wheel.
     */
    private ArrayList<SelectPhone> mPhoneList = new ArrayList<>();
    private ArrayList<ArrayList<MallCompareListData.ProductData>> mVersionList =  new ArrayList<>();//版本数组，用来获取点击之后的productId

    /**
     * Ids sent to the parameter request; the picker changes one of them and keeps the other.
     */
    private long mProductId1;
    private long mProductId2;

    private OptionsPickerView pvCustomOptions;

    private View mDivider;

    private View mHeaderView;

    /**
     * Parameter entries for the two sides, always read by index 0 (left) and 1 (right).
     */
    private List<MallCompareParam> mCompareListData = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives id 0, which is still sent to the server as part of the product_id
        // pair.
        mProductId1 = getIntent().getLongExtra("extra_product_id_1", 0);
        mProductId2 = getIntent().getLongExtra("extra_product_id_2", 0);

        // Runs in the background; the picker reads its result only when the user taps a model
        // layout.
        getMallPhoneList();

        mPhoneNameTx1 = findViewById(R.id.left_model_name);
        mPhoneNameTx2 = findViewById(R.id.right_model_name);

        View layout1 = findViewById(R.id.left_model_layout);
        View layout2 = findViewById(R.id.right_model_layout);

        layout1.setOnClickListener(mSelectedListener);
        layout2.setOnClickListener(mSelectedListener);

        mList = findViewById(R.id.compare_list);
        mAdapter = new CompareAdapter(this);
        // The header scrolls with the list, so the images, prices and color grids move out of view
        // together with the rows.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.compare_header, null, false);
        initHeaderView(mHeaderView);
        mList.addHeaderView(mHeaderView);
        mList.setAdapter(mAdapter);
        mAdapter.updateData(mComparedList);

        ImageButton imageButton1 = findViewById(R.id.left_btn);
        ImageButton imageButton2 = findViewById(R.id.right_btn);
        imageButton1.setOnClickListener(this);
        imageButton2.setOnClickListener(this);

        mDivider = findViewById(R.id.divider);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is item 0, so the divider appears once the header has scrolled off
                // the top and hides again when it returns.
                if(firstVisibleItem != 0){
                    mDivider.setVisibility(View.VISIBLE);
                }else {
                    mDivider.setVisibility(View.INVISIBLE);
                }
            }
        });

        View top = findViewById(R.id.ll_compare_phone);
        // On notch screens the top bar is pushed down by the status bar height, and the divider
        // and list keep their 67 dp and 67.5 dp offsets below that, so the list still starts half
        // a dp under the divider.
        if (NotchUtils.isNotchScreen()) {
            int statusBarHeight = NotchUtils.getStatusBarHeight(this);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) top.getLayoutParams();
            layoutParams.setMargins(0, statusBarHeight, 0, 0);

            int top_margin = statusBarHeight + DensityUtil.dip2px(67);
            layoutParams = (FrameLayout.LayoutParams) mDivider.getLayoutParams();
            layoutParams.setMargins(0, top_margin, 0, 0);

            top_margin = statusBarHeight + DensityUtil.dip2px(67.5f);
            layoutParams = (FrameLayout.LayoutParams) mList.getLayoutParams();
            layoutParams.setMargins(0, top_margin, 0, 0);
        }

        getMallCompareData(mProductId1, mProductId2);
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_compare, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.right_btn:
                // Closes the gallery screen as well as this one, so the user returns past both.
                AppManager.getAppManager().finishActivity(GalleryActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Needs exactly two entries, left then right; any other size leaves the previous rows and
     * header unchanged. Only keys in both maps become rows, in map1's entry order. Example: map1
     * {Screen=6.1} and map2 {Screen=6.5, NFC=Yes} give the single row (Screen, "6.1_6.5").
     */
    private void parseCompareData(List<MallCompareParam> list) {
        if (list == null || list.size() != 2) {
            return;
        }

        mComparedList.clear();

        mPhoneVersion1 = list.get(0).productName;
        mPhoneVersion2 = list.get(1).productName;

        Map<String, String> map1 = list.get(0).buildParamMap();
        Map<String, String> map2 = list.get(1).buildParamMap();

        for (Map.Entry<String, String> entry : map1.entrySet()) {
            if (map2.containsKey(entry.getKey())) {
                String value = entry.getValue() + "_" + map2.get(entry.getKey());
                mComparedList.add(new ComparePhone(entry.getKey(), value));
            }
        }

        mAdapter.updateData(mComparedList);

        // setHeaderData reads mCompareListData rather than the argument; when called from the
        // parameter request they are the same list.
        setHeaderData();
    }

    private void initHeaderView(View headerView) {
        View layout1 = headerView.findViewById(R.id.model1);
        View layout2 = headerView.findViewById(R.id.model2);

        mPhoneImageView1 = layout1.findViewById(R.id.model_img);
        mPhoneImageView2 = layout2.findViewById(R.id.model_img);

        mPriceTx1 = layout1.findViewById(R.id.price);
        mPriceTx1.setTypeface(FontUtil.getTypeFace(this, "fonts/Oxygen-Light.ttf"));
        mPriceTx2 = layout2.findViewById(R.id.price);
        mPriceTx2.setTypeface(FontUtil.getTypeFace(this, "fonts/Oxygen-Light.ttf"));
        // The price line is shown and the version line is hidden in both header columns.
        mPriceTx1.setVisibility(View.VISIBLE);
        mPriceTx2.setVisibility(View.VISIBLE);

        TextView priceTx1 = layout1.findViewById(R.id.version);
        TextView priceTx2 = layout2.findViewById(R.id.version);
        priceTx1.setVisibility(View.GONE);
        priceTx2.setVisibility(View.GONE);

        mPhoneColorGridView1 = layout1.findViewById(R.id.model_color_grid_view);
        mPhoneColorGridView2 = layout2.findViewById(R.id.model_color_grid_view);
        mPhoneColorAdapter1 = new ColorAdapter(this);
        mPhoneColorAdapter2 = new ColorAdapter(this);
        mPhoneColorGridView1.setAdapter(mPhoneColorAdapter1);
        mPhoneColorGridView2.setAdapter(mPhoneColorAdapter2);

        // Tapping a color swatch shows that color's image for the left phone only.
        mPhoneColorGridView1.setOnItemClickListener((parent, view, position, id) -> {
            MallCompareParam.PhoneImageInfo phoneImageInfo = mPhoneColorAdapter1.getData().get(position);
            mPhoneImageView1.setImageURI(phoneImageInfo.iconUrl);
        });

        mPhoneColorGridView2.setOnItemClickListener((parent, view, position, id) -> {
            MallCompareParam.PhoneImageInfo phoneImageInfo = mPhoneColorAdapter2.getData().get(position);
            mPhoneImageView2.setImageURI(phoneImageInfo.iconUrl);
        });
    }

    /**
     * Indexes 0 and 1 of mCompareListData and the first image of each must exist, which
     * parseCompareData's size check covers for the list but not for the images.
     */
    private void setHeaderData() {
        mPhoneNameTx1.setText(mPhoneVersion1);
        mPhoneNameTx2.setText(mPhoneVersion2);

        mPhoneImageView1.setImageURI(mCompareListData.get(0).phoneImageInfos.get(0).iconUrl);
        mPhoneImageView2.setImageURI(mCompareListData.get(1).phoneImageInfos.get(0).iconUrl);

        String priceString1 = this.getString(R.string.CNY_Price, mCompareListData.get(0).price);
        String priceString2 = this.getString(R.string.CNY_Price, mCompareListData.get(1).price);

        mPriceTx1.setText(buildSpannableString(priceString1));
        mPriceTx2.setText(buildSpannableString(priceString2));

        ArrayList<MallCompareParam.PhoneImageInfo> infoArray1 = new ArrayList<>();
        ArrayList<MallCompareParam.PhoneImageInfo> infoArray2 = new ArrayList<>();
        // The color adapters get new PhoneImageInfo objects built from the url and color, not the
        // response objects themselves.
        for (MallCompareParam.PhoneImageInfo info : mCompareListData.get(0).phoneImageInfos) {
            infoArray1.add(new MallCompareParam.PhoneImageInfo(info.iconUrl, info.color));
        }
        for (MallCompareParam.PhoneImageInfo info : mCompareListData.get(1).phoneImageInfos) {
            infoArray2.add(new MallCompareParam.PhoneImageInfo(info.iconUrl, info.color));
        }
        mPhoneColorAdapter1.updateData(infoArray1);
        mPhoneColorAdapter2.updateData(infoArray2);

        // The minimum heights are reset first so a taller minimum from the previous pair cannot
        // keep the grids tall.
        mPhoneColorGridView1.setMinimumHeight(0);
        mPhoneColorGridView2.setMinimumHeight(0);
        // Posting waits until the grids have been laid out with the new colors, then gives both
        // the taller height so the columns line up. Example: heights of 120 and 80 px leave both
        // at a minimum of 120.
        mPhoneColorGridView1.post(new Runnable() {
            @Override
            public void run() {
                int maxHeight = Math.max(mPhoneColorGridView1.getHeight(), mPhoneColorGridView2.getHeight());
                mPhoneColorGridView1.setMinimumHeight(maxHeight);
                mPhoneColorGridView2.setMinimumHeight(maxHeight);
            }
        });


    }

    /**
     * 构建价钱后缀字符串
     *
     * @param string 带后缀的字符串
     * @return 带格式的字符串
     */
    private SpannableStringBuilder buildSpannableString(String string) {
        // For a non-empty string only the last character gets half size. Example: for a
        // 6-character string the span covers index 5 to 6, and the first 5 characters keep full
        // size. An empty or null string yields an empty builder.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(string)) {

            spannableStringBuilder.append(string.substring(0, string.length() - 1));
            spannableStringBuilder.append(string.charAt(string.length() - 1));
            spannableStringBuilder.setSpan(new RelativeSizeSpan(0.5f), string.length() - 1, string.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * viewId picks the side; any id other than the left layout is treated as the right side.
     */
    private void showPicker(final int viewId) {

        OptionsPickerView.Builder builder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                // Without the phone list there are no version lists to index, so a choice made
                // before that request returns is ignored.
                if (mPhoneList == null || mPhoneList.size() == 0) {
                    return;
                }

                if (viewId == R.id.left_model_layout) {
                    mPhoneName1 = mPhoneList.get(options1).getmName();
                    // options1 picks the phone and options2 picks the version inside that phone's
                    // productDataList, so both lists must stay index-aligned.
                    mPhoneVersion1 = mVersionList.get(options1).get(options2).productName;
                    mProductId1 = mVersionList.get(options1).get(options2).productId;
                } else {
                    mPhoneName2 = mPhoneList.get(options1).getmName();
                    mPhoneVersion2 = mVersionList.get(options1).get(options2).productName;
                    mProductId2 = mVersionList.get(options1).get(options2).productId;
                }

                getMallCompareData(mProductId1, mProductId2);
            }
        });

        builder.setBgColor(0xFFFFFF);
        builder.setCenterBg(0xFF202020);
        builder.setTextColorCenter(0xD4FFFFFF);
        builder.setTextColorCenter(0xFFFF6900);
        builder.setDividerColor(0x26FFFFFF);
        builder.setLineSpacingMultiplier(2.5f);
        builder.setContentTextSize(19);
        String oldName;
        String oldVersion;

        if (viewId == R.id.left_model_layout) {
            oldName = mPhoneName1;
            oldVersion = mPhoneVersion1;
        } else {
            oldName = mPhoneName2;
            oldVersion = mPhoneVersion2;
        }
        // Preselects the current phone and version; a name or version not found falls back to
        // index 0 for that wheel.
        int oldIndex1 = 0, oldIndex2 = 0;
        for (int i = 0; i < mPhoneList.size(); i++) {
            if (TextUtils.equals(oldName, mPhoneList.get(i).getmName())) {
                oldIndex1 = i;
                ArrayList<MallCompareListData.ProductData> versionList = mVersionList.get(i);

                for (int j = 0; j < versionList.size(); j++) {
                    if (TextUtils.equals(oldVersion, versionList.get(j).productName)) {
                        oldIndex2 = j;
                        break;
                    }
                }
                break;
            }
        }

        builder.setSelectOptions(oldIndex1, oldIndex2);
        builder.setLayoutRes(R.layout.picker_layout, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView submit = (TextView) v.findViewById(R.id.submit);
                TextView cancel = (TextView) v.findViewById(R.id.cancel);

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current wheel positions to the select listener
                        // above, which then triggers the new parameter request.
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
        })
        ;

        // A new picker is built on each tap and stored in the field so the custom submit and
        // cancel buttons can reach it.
        pvCustomOptions = builder.build();
        pvCustomOptions.setPicker(mPhoneList, mVersionList);
        pvCustomOptions.show();
    }

    /**
     * Both model layouts share this listener, and the tapped view's id tells showPicker which side
     * to replace.
     */
    private View.OnClickListener mSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showPicker(v.getId());
        }
    };

    /**
     * 获取商城内部比较机型列表
     */
    private void getMallPhoneList() {
        String url = Constant.MISHOW_BASE_API + "phone/compare";
        // The list request is sent with an empty parameter map.
        HashMap<String, String> params = new HashMap<String, String>();

        MiShowApi miShowApi = NetworkService.getInstance().getRetrofit().create(MiShowApi.class);
        miShowApi
                .getPhoneList(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("phone/compare") {

                    @Override
                    public void onSuccess(JsonObject data) {
                        JsonArray array = data.getAsJsonArray("list");
                        if (array != null) {
                            // Each list entry becomes one phone and its version list for the
                            // picker.
                            List<MallCompareListData> objs = GsonUtils.jsonToList(array, MallCompareListData.class);
                            parseMallCompareList(objs);
                            Log.d(TAG, array.toString());
                        } else {
                            ToastUtils.show(MallPhoneCompareActivity.this, "No compare list");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(MallPhoneCompareActivity.this, msg);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.show(MallPhoneCompareActivity.this, msg);
                    }
                });
    }

    /**
     * An empty or null list leaves the current picker data as it is.
     */
    private void parseMallCompareList(List<MallCompareListData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Adds a phone name and its version list together, so mPhoneList and mVersionList keep
        // matching indexes.
        mPhoneList.clear();
        for (MallCompareListData data : list) {
            SelectPhone phone = new SelectPhone();
            phone.setmName(data.categoryName);
            mPhoneList.add(phone);
            mVersionList.add(data.productDataList);
        }
    }


    private void getMallCompareData(long productId1, long productId2) {
        String url = Constant.MISHOW_BASE_API + "phone/param";
        HashMap<String, String> params = new HashMap<String, String>();
        // Both ids go into one comma-separated value, for example 101 and 202 give "101,202".
        params.put("product_id", productId1 + "," + productId2);

        MiShowApi miShowApi = NetworkService.getInstance().getRetrofit().create(MiShowApi.class);
        miShowApi
                .getPhoneParam(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("phone/param") {

                    @Override
                    public void onSuccess(JsonObject data) {
                        JsonArray array = data.getAsJsonArray("compare");
                        if (array != null) {
                            mCompareListData = GsonUtils.jsonToList(array, MallCompareParam.class);
                            // A single returned entry is used for both sides, for example when
                            // both ids are the same product, so parseCompareData still gets two
                            // entries.
                            if (mCompareListData != null && mCompareListData.size() == 1) {
                                mCompareListData.add(mCompareListData.get(0));
                            }
                            // Replaces mCompareListData before parsing, so setHeaderData reads
                            // this response.
                            parseCompareData(mCompareListData);
                            Log.d(TAG, array.toString());
                        } else {
                            ToastUtils.show(MallPhoneCompareActivity.this, "No compare data");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(MallPhoneCompareActivity.this, msg);
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.show(MallPhoneCompareActivity.this, msg);
                    }
                });
    }

}
