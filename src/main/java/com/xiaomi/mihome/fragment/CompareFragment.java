/*
 * Shows a side-by-side comparison of two phones. A Base64-encoded JSON payload, passed in as an
 * argument, is decoded into a map from name to version to attribute, plus an image map and a list
 * of selectable phones. The header shows each phone's name, picture and version buttons. loadData
 * fills mComparedList with one row per attribute, joining both values with "_", while color and
 * price go to dedicated header views. Picking a version, toggling hide-same, or returning from
 * SelectComparePhoneActivity re-runs loadData and pushes the rows into CompareAdapter.
 */
package com.xiaomi.mihome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.xiaomi.mihome.adapter.CompareAdapter;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.model.CompareInfo;
import com.xiaomi.mihome.model.ComparePhone;
import com.xiaomi.mihome.model.SelectPhone;
import com.xiaomi.mihome.widget.FloatingActionButton;
import com.xiaomi.mihome.widget.StyleButton;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.SelectComparePhoneActivity;
import com.xiaomi.utils.DensityUtil;
import com.xiaomi.utils.MiShowLog;
import com.xiaomi.utils.Preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class CompareFragment extends Fragment {

    public static final String COMPARE_PHONE = "Compare Phone";
    public static final String COMPARE_VERSION = "Compare Version";

    private ListView mList;
    private CompareAdapter mAdapter;
    /**
     * Rows shown by the adapter. loadData clears and refills this same instance, which is then
     * handed to updateData.
     */
    private ArrayList<ComparePhone> mComparedList = new ArrayList<ComparePhone>();
    private LinearLayout mHeaderView;

    private TextView mPhoneNameTx1;
    private TextView mPhoneNameTx2;
    private ImageView mPhoneImageView1;
    private ImageView mPhoneImageView2;

    private ImageView mColorImgView1;
    private ImageView mColorImgView2;
    private TextView mColorTxView;
    private TextView mPriceTx1;
    private TextView mPriceTx2;
    private RelativeLayout mSelectBtn1;
    private RelativeLayout mSelectBtn2;
    private FloatingActionButton mTotopBtn;

    private LinearLayout mModelContainer1;
    private LinearLayout mModelContainer2;
    /**
     * Version buttons for each side. A click uses this list to deselect the side's other buttons,
     * and setHeaderData clears it before rebuilding.
     */
    private ArrayList<StyleButton> mPhoneButtonList1 = new ArrayList<StyleButton>();
    private ArrayList<StyleButton> mPhoneButtonList2 = new ArrayList<StyleButton>();
    /**
     * Phones offered by the selection screen. Only payload entries with both a name and an image
     * are added.
     */
    private ArrayList<SelectPhone> mPhoneList = new ArrayList<SelectPhone>();

    private TextView mHideView;
    /**
     * When true, loadData leaves out rows whose two values are equal. The header's hide view
     * toggles it.
     */
    private boolean mHideEnable;
    private int mYpos = 0;

    private String mPhoneName1;
    private String mPhoneName2;
    private String mPhoneVersion1;
    private String mPhoneVersion2;
    /**
     * Maps a phone name to the image it shows in the header.
     */
    private LinkedHashMap<String, String> mPhoneImgMap;
    /**
     * Maps a phone name to version name to attribute key to value. Versions are keyed by their own
     * "name" value, so each version map also contains a "name" entry.
     */
    private LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> mPhoneMap;
    /**
     * last_time of the last parsed payload, starting at 0. A payload with the same value is not
     * parsed again.
     */
    private long mVersion;

    /**
     * The payload is stored in the arguments bundle so that onCreateView can read it back. It must
     * be Base64 text of CompareInfo JSON.
     */
    public static CompareFragment newInstance(String compareInfo) {
        Bundle args = new Bundle();
        args.putString("compareInfo", compareInfo);
        CompareFragment fragment = new CompareFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String compareInfo = bundle.getString("compareInfo");
        if (mPhoneImgMap == null) {
            mPhoneImgMap = new LinkedHashMap<String, String>();
        }
        if (mPhoneMap == null) {
            mPhoneMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
        }
        parseCompareData(compareInfo);
        View view = inflater.inflate(R.layout.compare_fragment, container, false);
        mList = (ListView) view.findViewById(R.id.compare_list);
        mAdapter = new CompareAdapter(getActivity());
        // Inflated without a parent because onActivityCreated attaches it to the list as a header
        // view.
        mHeaderView = (LinearLayout) inflater.inflate(R.layout.compare_header, null, false);
        initHeaderView(mHeaderView);
        mTotopBtn = (FloatingActionButton) view.findViewById(R.id.compare_to_top_btn);
        mTotopBtn.setShadow(false);
        // The button starts hidden and is shown only by the item-click listener set in
        // onActivityCreated.
        mTotopBtn.hide();
        mTotopBtn.attachToListView(mList);
        mTotopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the header view, so this scrolls back to the very top.
                mList.setSelection(0);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header is added before setAdapter, because older Android releases throw if a header
        // is added afterwards.
        mList.addHeaderView(mHeaderView);
        // The rows were already filled by loadData during initHeaderView.
        mAdapter.updateData(mComparedList);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTotopBtn.show();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 解码并解析json
     */
    private void parseCompareData(String info) {
        if (!TextUtils.isEmpty(info)) {
            // The decoded bytes are the JSON itself, and fastjson parses them directly into
            // CompareInfo.
            byte[] code = Base64.decodeBase64(info.getBytes());
            MiShowLog.d("CompareFragment", "CompareInfo = " + new String(code));
            CompareInfo compareData = JSON.parseObject(code,CompareInfo.class);
            if(compareData != null) {
                // Only a payload whose last_time differs from mVersion is processed. For example,
                // with mVersion 0 a payload with last_time 5 is parsed and mVersion becomes 5.
                // Passing the same payload again skips everything and keeps the current maps.
                if (compareData.last_time != mVersion) {
                    // The raw Base64 string, not the decoded JSON, is what gets saved.
                    Preference.setStringPref(MiHomeApp.getContext(), "compareinfo_data", info);
                    // Only mPhoneList is cleared here. mPhoneMap and mPhoneImgMap are overwritten
                    // by phone name, so a phone absent from the new payload keeps its earlier
                    // entries.
                    mPhoneList.clear();
                    mVersion = compareData.last_time;
                    MiHomeManagerService.sCompareVersion = mVersion;
                    // The default pair comes from MiHomeManagerService.sInfo, not from this
                    // payload. defaultCompareList must hold at least two entries.
                    mPhoneName1 = MiHomeManagerService.sInfo.defaultCompareList.get(0).phone;
                    mPhoneName2 = MiHomeManagerService.sInfo.defaultCompareList.get(1).phone;
                    mPhoneVersion1 = MiHomeManagerService.sInfo.defaultCompareList.get(0).version;
                    mPhoneVersion2 = MiHomeManagerService.sInfo.defaultCompareList.get(1).version;
                    if(compareData.phoneList != null && compareData.phoneList.size() > 0) {
                        for (CompareInfo.PhoneListItem item : compareData.phoneList) {
                            // A phone without a name or an image is skipped entirely. It appears
                            // in neither map nor in the selection list.
                            if (item.name == null || TextUtils.isEmpty(item.name) || item.image == null || TextUtils.isEmpty(item.image)) {
                                continue;
                            }
                            LinkedHashMap<String, LinkedHashMap<String, String>> phoneItem = new LinkedHashMap<String, LinkedHashMap<String, String>>();
                            if (item.versionList != null && item.versionList.size() > 0) {
                                for (LinkedHashMap<String, String> versionItem : item.versionList) {
                                    // Versions without a "name" are dropped. A duplicate name
                                    // replaces the earlier version's data but keeps its original
                                    // slot in the insertion order.
                                    if (versionItem.get("name") == null) {
                                        continue;
                                    }
                                    phoneItem.put(versionItem.get("name"), versionItem);
                                }
                            }
                            // A phone with no usable versions still gets an empty map. It then
                            // shows no version buttons, and loadData returns early for it.
                            mPhoneMap.put(item.name, phoneItem);
                            mPhoneImgMap.put(item.name, item.image);
                            SelectPhone phone = new SelectPhone(item.image, item.name, item.price, item.defaultVersion);
                            mPhoneList.add(phone);
                        }
                    }
                }
            }
        }
    }

    private void loadData(String phoneName1, String phoneName2, String version1, String version2) {
        if (mComparedList != null) {
            mComparedList.clear();
        } else {
            mComparedList = new ArrayList<ComparePhone>();
        }
        if (mPhoneImgMap == null) {
            mPhoneImgMap = new LinkedHashMap<String, String>();
        }
        if (mPhoneMap == null) {
            mPhoneMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
        }
        // If any name, version or lookup is missing, mComparedList stays empty and the header's
        // price and color views keep their old content.
        if (phoneName1 == null || phoneName2 == null || version1 == null || version2 == null ||
                !mPhoneMap.containsKey(phoneName1) || mPhoneMap.get(phoneName1) == null ||
                !mPhoneMap.get(phoneName1).containsKey(version1) || mPhoneMap.get(phoneName1).get(version1) == null ||
                !mPhoneMap.containsKey(phoneName2) || mPhoneMap.get(phoneName2) == null ||
                !mPhoneMap.get(phoneName2).containsKey(version2) || mPhoneMap.get(phoneName2).get(version2) == null) {
            return;
        }

        HashMap<String, String> compareModelMap1 = mPhoneMap.get(phoneName1).get(version1);
        HashMap<String, String> compareModelMap2 = mPhoneMap.get(phoneName2).get(version2);
        if (compareModelMap1 == null || compareModelMap1.size() <= 0) {
            return;
        }
        // Rows follow the insertion order of phone 1's attributes, and keys found only in phone 2
        // never appear. For example, phone 1 {name:A, price:1999, ram:6GB} against phone 2
        // {name:B, price:2499, ram:8GB} sends both prices to the header, drops name, and yields
        // one row ("ram", "6GB_8GB").
        for (Map.Entry<String, String> entry : compareModelMap1.entrySet()) {
            StringBuilder value = new StringBuilder();
            value.append(entry.getValue());
            value.append("_");
            // If phone 2 lacks the key, the appended text is "null", giving a value such as
            // "6GB_null".
            value.append(compareModelMap2.get(entry.getKey()));
            // Color values are loaded as images into the two color views. The "name" key yields no
            // row because the version buttons already show it.
            if (TextUtils.equals(entry.getKey().toString(), "color")) {
                mColorTxView.setText(getString(R.string.phone_color));
                Picasso.with(getActivity()).load(entry.getValue().toString())
                        .placeholder(R.drawable.default_pic_small).into(mColorImgView1);
                Picasso.with(getActivity()).load(compareModelMap2.get(entry.getKey()))
                        .placeholder(R.drawable.default_pic_small).into(mColorImgView2);
            } else if (TextUtils.equals(entry.getKey().toString(), "name")) {
            } else if (TextUtils.equals(entry.getKey().toString(), "price")) {
                // Price never becomes a row. It goes only to the two header price views.
                mPriceTx1.setText(entry.getValue());
                mPriceTx2.setText(compareModelMap2.get(entry.getKey()));
            } else if (mHideEnable && TextUtils.equals(entry.getValue(), compareModelMap2.get(entry.getKey()))) {
            } else {
                // Reached for every other key unless hide-same is on and both raw values are
                // equal. For example, "6GB" against "6GB" is then omitted.
                mComparedList.add(new ComparePhone(entry.getKey(), value.toString()));
            }
        }
    }

    /**
     * Both sides come from one included layout with the same ids, so each lookup is scoped to
     * compareModel1 or compareModel2. setHeaderData and loadData must run after these bindings,
     * because they write to the bound views.
     */
    private void initHeaderView(View view) {
        View compareModel1 = view.findViewById(R.id.model1);
        View compareModel2 = view.findViewById(R.id.model2);

        mPhoneNameTx1 = (TextView) compareModel1.findViewById(R.id.model_name);
        mPhoneNameTx2 = (TextView) compareModel2.findViewById(R.id.model_name);

        mPhoneImageView1 = (ImageView) compareModel1.findViewById(R.id.model_img);
        mPhoneImageView2 = (ImageView) compareModel2.findViewById(R.id.model_img);

        mPriceTx1 = (TextView) compareModel1.findViewById(R.id.price);
        mPriceTx2 = (TextView) compareModel2.findViewById(R.id.price);

        mSelectBtn1 = (RelativeLayout) compareModel1.findViewById(R.id.compare_phone_name_layout);
        mSelectBtn1.setOnClickListener(mSelectedListener);
        mSelectBtn2 = (RelativeLayout) compareModel2.findViewById(R.id.compare_phone_name_layout);
        mSelectBtn2.setOnClickListener(mSelectedListener);

        mColorTxView = (TextView) view.findViewById(R.id.compare_color_title);
        mColorImgView1 = (ImageView) view.findViewById(R.id.model_color_img1);
        mColorImgView2 = (ImageView) view.findViewById(R.id.model_color_img2);

        mHideView = (TextView) view.findViewById(R.id.hide_same_content);
        mHideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is swapped to match the new state. The rows are then rebuilt with the
                // current phones and versions.
                mHideEnable = !mHideEnable;
                if (!mHideEnable) {
                    mHideView.setText(R.string.hide_same_content);
                } else {
                    mHideView.setText(R.string.show_same_content);
                }
                loadData(mPhoneName1, mPhoneName2, mPhoneVersion1, mPhoneVersion2);
                mAdapter.updateData(mComparedList);
            }
        });

        mModelContainer1 = (LinearLayout) compareModel1.findViewById(R.id.model_version_container);
        mModelContainer2 = (LinearLayout) compareModel2.findViewById(R.id.model_version_container);
        setHeaderData();
        loadData(mPhoneName1, mPhoneName2, mPhoneVersion1, mPhoneVersion2);
    }

    /**
     * addbutton
     */
    private void addVersionButton(LinearLayout view, StyleButton button, String versionName) {
        button.setPadding(0, 0, 0, 0);
        button.setRadius(DensityUtil.dip2px(4));
        button.setGravity(Gravity.CENTER);
        button.setText(versionName);
        button.setTextSize(15);
        button.setTextColor(getResources().getColor(R.color.text_color_grey));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(98), DensityUtil.dip2px(26)
        );
        lp.setMargins(0, 0, 0, DensityUtil.dip2px(10));
        view.addView(button, lp);
    }

    /**
     * 设置头部信息
     */
    private void setHeaderData() {
        // Buttons and containers are emptied first, so calling this again after a phone change
        // does not pile up the old phone's buttons.
        mPhoneButtonList1.clear();
        mPhoneButtonList2.clear();
        mModelContainer1.removeAllViews();
        mModelContainer2.removeAllViews();
        mPhoneNameTx1.setText(mPhoneName1);
        mPhoneNameTx2.setText(mPhoneName2);
        if (mPhoneImgMap == null) {
            mPhoneImgMap = new LinkedHashMap<String, String>();
        } else {
            Picasso.with(getActivity()).load(mPhoneImgMap.get(mPhoneName1))
                    .placeholder(R.drawable.default_pic_large).into(mPhoneImageView1);
            Picasso.with(getActivity()).load(mPhoneImgMap.get(mPhoneName2))
                    .placeholder(R.drawable.default_pic_large).into(mPhoneImageView2);
        }
        if (mPhoneMap == null) {
            mPhoneMap = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
        } else {
            if (mPhoneMap.get(mPhoneName1) != null) {
                // One button is made per version, in map order. The button matching mPhoneVersion1
                // starts selected, and if none matches, none is selected.
                for (final Map.Entry<String, LinkedHashMap<String, String>> entry : mPhoneMap.get(mPhoneName1).entrySet()) {
                    final StyleButton button = new StyleButton(getActivity());
                    addVersionButton(mModelContainer1, button, entry.getKey());
                    mPhoneButtonList1.add(button);
                    if (TextUtils.equals(entry.getKey(), mPhoneVersion1)) {
                        button.setSelected(true);
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deselects every button on side 1, then selects the clicked one. The
                            // entry is captured per button, so each click stores its own version
                            // before the rows are rebuilt.
                            for (StyleButton button : mPhoneButtonList1) {
                                button.setSelected(false);
                            }
                            button.setSelected(true);
                            mPhoneVersion1 = entry.getKey();
                            mComparedList.clear();
                            loadData(mPhoneName1, mPhoneName2, mPhoneVersion1, mPhoneVersion2);
                            mAdapter.updateData(mComparedList);
                        }
                    });
                }
            }
            // Mirrors the side-1 loop using mPhoneButtonList2 and mPhoneVersion2.
            if (mPhoneMap.get(mPhoneName2) != null) {
                for (final Map.Entry<String, LinkedHashMap<String, String>> entry : mPhoneMap.get(mPhoneName2).entrySet()) {
                    final StyleButton button = new StyleButton(getActivity());
                    addVersionButton(mModelContainer2, button, entry.getKey());
                    mPhoneButtonList2.add(button);
                    if (TextUtils.equals(entry.getKey(), mPhoneVersion2)) {
                        button.setSelected(true);
                    }
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (StyleButton button : mPhoneButtonList2) {
                                button.setSelected(false);
                            }
                            button.setSelected(true);
                            mPhoneVersion2 = entry.getKey();
                            mComparedList.clear();
                            loadData(mPhoneName1, mPhoneName2, mPhoneVersion1, mPhoneVersion2);
                            mAdapter.updateData(mComparedList);
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the picker for whichever header side was tapped. It passes that side's current name
     * and the full mPhoneList.
     */
    private View.OnClickListener mSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SelectComparePhoneActivity.class);
            // Request code 1 or 2 tells onActivityResult which side to replace.
            int requestCode = -1;
            if (v == mSelectBtn1) {
                requestCode = 1;
                intent.putExtra("Selected Phone", mPhoneName1);
            }
            if (v == mSelectBtn2) {
                requestCode = 2;
                intent.putExtra("Selected Phone", mPhoneName2);
            }
            intent.putParcelableArrayListExtra("Phone List", mPhoneList);
            startActivityForResult(intent, requestCode);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is the static Activity constant, reached here through the activity instance.
        if (resultCode == getActivity().RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picker returns the chosen name and version under the COMPARE_PHONE and
                    // COMPARE_VERSION keys.
                    mPhoneName1 = data.getStringExtra(COMPARE_PHONE);
                    mPhoneVersion1 = data.getStringExtra(COMPARE_VERSION);
                    // Rows and price are rebuilt first. setHeaderData then redraws the name, image
                    // and version buttons with the returned version selected.
                    loadData(mPhoneName1, mPhoneName2, mPhoneVersion1, mPhoneVersion2);
                    setHeaderData();
                    mAdapter.updateData(mComparedList);
                    break;
                case 2:
                    mPhoneName2 = data.getStringExtra(COMPARE_PHONE);
                    mPhoneVersion2 = data.getStringExtra(COMPARE_VERSION);
                    loadData(mPhoneName1, mPhoneName2, mPhoneVersion1, mPhoneVersion2);
                    setHeaderData();
                    mAdapter.updateData(mComparedList);
                // Case 2 falls through into default, which only breaks, so the fall-through has no
                // further effect.
                default:
                    break;
            }
        }
    }
}
