/*
 * Shows a side-by-side comparison of two products fetched from the server, plus a dropdown list
 * for choosing the right-hand product. onCreate reads the starting product id from the intent and
 * starts two independent requests, one for the comparison and one for the selectable product list.
 * When the comparison arrives, initCompareData flattens it into dataList as title, version,
 * parameter and optional statement rows, and initCompareView binds those rows to the main list. It
 * builds that view only the first time. Picking another product in the dropdown stores its id,
 * reloads the comparison and closes the dropdown, so the same path runs again.
 */
package com.xiaomi.mihomemanager.ui.pad;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.NewPadCompareAdapter;
import com.xiaomi.mihomemanager.adapter.NewPadCompareSelectPhoneAdapter;
import com.xiaomi.mihomemanager.model.model3.NewPadCompareData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.ui.BaseActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.widget.RecyclerViewAtViewPager2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPadCompareActivity extends BaseActivity implements View.OnClickListener{

    private View topBarShadow;
    private RecyclerViewAtViewPager2 mRecyclerView;
    private TextView leftName;
    private TextView rightName;
    private View selectPhone;
    private ImageView selectPhoneBg;
    private NewPadCompareData compareData;
    private NewPadCompareAdapter compareAdapter;
    /**
     * The initial value is replaced in onCreate before any request is made. When the intent has no
     * extra, 0 is used instead.
     */
    private int compareId = 8154;
    /**
     * Set after the first successful load so initCompareView creates the list, adapter and scroll
     * listener only once.
     */
    private boolean compareViewInited;
    private List<NewPadCompareData.ProductData> selectDataList;
    private RecyclerView phoneListRv;
    private NewPadCompareSelectPhoneAdapter phoneAdapter;
    /**
     * The single list instance handed to compareAdapter; initCompareData clears and refills it on
     * every successful load.
     */
    private List<NewPadCompareData.BaseData> dataList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // The close icon ends the screen, while both the right product label and the dimmed
        // background toggle the product dropdown.
        int id = v.getId();
        if (id == R.id.new_compare_close_iv) {
            finish();
        } else if (id == R.id.right_model_name || id == R.id.select_phone_bg) {
            switchRightName();
        }
    }

    /**
     * Toggles by checking whether the dropdown is shown; the background and panel are always shown
     * or hidden together, and the label's selected state and arrow (down when closed, up when
     * open) are kept in step.
     */
    private void switchRightName() {
        if (selectPhone.getVisibility() == View.VISIBLE) {
            selectPhoneBg.setVisibility(View.GONE);
            selectPhone.setVisibility(View.GONE);
            rightName.setSelected(false);
            Drawable drawable = getResources().getDrawable(R.mipmap.list_arrow_down);
            // setCompoundDrawables does not size the drawable itself, so its bounds must be set
            // first or the arrow is not drawn at its natural size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightName.setCompoundDrawables(null, null, drawable, null);
        } else {
            selectPhoneBg.setVisibility(View.VISIBLE);
            selectPhone.setVisibility(View.VISIBLE);
            rightName.setSelected(true);
            Drawable drawable = getResources().getDrawable(R.mipmap.list_arrow_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightName.setCompoundDrawables(null,
                    null, drawable, null);
        }
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_new_pad_compare, null);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // If the extra is missing, compareId becomes 0, and that is the id sent with the first
        // comparison request and marked as selected in the dropdown.
        compareId = i.getIntExtra(PadMainActivity.EXTRA_DEFAULT_COMPARE_PRODUCT_ID, 0);

        selectPhoneBg = findViewById(R.id.select_phone_bg);
        selectPhoneBg.setOnClickListener(this);
        ImageView close = findViewById(R.id.new_compare_close_iv);
        close.setOnClickListener(this);
        selectPhone = findViewById(R.id.select_phone);
        leftName = findViewById(R.id.left_model_name);
        rightName = findViewById(R.id.right_model_name);
        // The label stays hidden until initCompareView shows it after the first successful
        // comparison load.
        rightName.setVisibility(View.GONE);
        rightName.setOnClickListener(this);

        // The two loads run independently and may finish in either order; each only builds its own
        // views.
        loadCompareData();
        loadCompareList();

    }

    private void initCompareView() {
        // Later reloads skip this block and only refresh the row list and product names below.
        if (!compareViewInited) {
            topBarShadow = findViewById(R.id.top_bar_shadow);
            LinearLayoutManager manager = new LinearLayoutManager(NewPadCompareActivity.this);
            manager.setRecycleChildrenOnDetach(true);
            compareAdapter = new NewPadCompareAdapter(NewPadCompareActivity.this, null);
            mRecyclerView = findViewById(R.id.new_compare_rv);
            RecyclerView.RecycledViewPool pool = mRecyclerView.getRecycledViewPool();
            // Allows up to 20 recycled views of view type 2 in the pool; together with the item
            // view cache of 20, scrolled-off rows can be reused without being rebuilt.
            pool.setMaxRecycledViews(2, 20);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.addItemDecoration(new RecyclerDividerDecoration(1,
                    Integer.MIN_VALUE, DensityUtil.dip2px(0)));
            mRecyclerView.setRecycledViewPool(pool);
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setAdapter(compareAdapter);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    View firstView = manager.findViewByPosition(manager.findFirstVisibleItemPosition());
                    // The shadow appears only when the first visible row has moved off the top; it
                    // is hidden when that row's top is exactly 0 or no row is laid out.
                    topBarShadow.setVisibility(firstView == null || firstView.getTop() == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        rightName.setVisibility(View.VISIBLE);
        // The same dataList is passed on every reload, after initCompareData has already refilled
        // it.
        compareAdapter.setList(dataList);
        // With fewer than two products the names are not touched, so the labels keep their earlier
        // text or stay empty.
        if (compareData != null && compareData.compare != null && compareData.compare.size() >= 2) {
            leftName.setText(compareData.compare.get(0).product_name);
            rightName.setText(compareData.compare.get(1).product_name);
        }
        compareViewInited = true;
    }

    private void initCompareListView() {
        // Runs after each successful list load, which happens once per onCreate; the current
        // compareId marks the selected entry.
        phoneAdapter = new NewPadCompareSelectPhoneAdapter(this);
        phoneAdapter.setDatas(selectDataList, compareId);
        phoneAdapter.setOnItemClickCallback(new NewPadCompareSelectPhoneAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int newCompareId) {
                // Tapping the product already selected does nothing, and the dropdown stays open.
                if (compareId == newCompareId)
                    return;
                compareId = newCompareId;
                phoneAdapter.setSelectedId(compareId);
                // The reload is asynchronous, so the dropdown closes at once while the old
                // comparison stays on screen until new data arrives.
                loadCompareData();
                switchRightName();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(NewPadCompareActivity.this);
        phoneListRv = findViewById(R.id.phone_rv);
        phoneListRv.setAdapter(phoneAdapter);
        // Fading is disabled and its duration set to 0, so the scrollbar stays visible all the
        // time.
        phoneListRv.setScrollbarFadingEnabled(false);
        phoneListRv.setScrollBarFadeDuration(0);
        phoneListRv.setLayoutManager(manager);
        phoneListRv.addItemDecoration(new RecyclerDividerDecoration(1,
                    Integer.MIN_VALUE, DensityUtil.dip2px(0)));
    }

    /** load the compare data to show*/
    private void loadCompareData() {
        // Sends the device model and the current compareId as a string; the request runs on an IO
        // thread and results are handled on the main thread.
        Map<String, String> params = new HashMap<>();
        params.put("model", Device.MODEL);//设备model
        params.put("product_id", compareId + "");//产品产品id
        String url = Constant.MISHOW_BASE_NEW_API + "pad/models/compare";  //接口地址
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .newPadCompareData(url, params)
                .subscribeOn(Schedulers.io())                   //一个被观察者的事件在io线程中执行
                .observeOn(AndroidSchedulers.mainThread())      //一个观察者的事件在主线程中处理
                .subscribe(new SimpleObserver<BaseResult<NewPadCompareData>, NewPadCompareData>("pad/models/compare") {
                    @Override
                    public void onSuccess(NewPadCompareData model) {
                        // A null result is ignored. Otherwise the rows are rebuilt before the view
                        // is bound, since initCompareView reads dataList and compareData.
                        if (model != null) {
                            compareData = model;
                            initCompareData();
                            initCompareView();
                        }
                    }

                    @Override
                    public void onFailure(String mesg) {
                        // Failures and errors are only logged; whatever comparison was shown
                        // before stays on screen.
                        Log.d("fzg", "onFailure: " + mesg);
                    }

                    @Override
                    public void onError(String exce) {
                        Log.d("fzg", "onError: " + exce);
                    }
                });
    }

    /** load the compare data list to select*/
    private void loadCompareList() {
        String url = Constant.MISHOW_BASE_NEW_API + "pad/models/get-compare-list";  //接口地址
        NetworkService.getInstance().getRetrofit().create(MiShowApi.class)
                .getPadCompareList(url)
                .subscribeOn(Schedulers.io())                   //一个被观察者的事件在io线程中执行
                .observeOn(AndroidSchedulers.mainThread())      //一个观察者的事件在主线程中处理
                .subscribe(new SimpleObserver<BaseResult<List<NewPadCompareData.ProductData>>, List<NewPadCompareData.ProductData>>("pad/models/get-compare-list") {
                    @Override
                    public void onSuccess(List<NewPadCompareData.ProductData> dataList) {
                        // A null list is ignored, but an empty one still builds the dropdown.
                        if (dataList != null) {
                            selectDataList = dataList;
                            initCompareListView();
                        }
                    }

                    @Override
                    public void onFailure(String mesg) {
                        Log.d("fzg", "onFailure: " + mesg);
                    }

                    @Override
                    public void onError(String exce) {
                        Log.d("fzg", "onError: " + exce);
                    }
                });

    }
    /** init the compare data to show*/
    private void initCompareData() {
        // Clearing first keeps a reload from appending to the old rows; with fewer than two
        // products the list stays empty and the adapter shows nothing.
        dataList.clear();
        if (compareData.compare != null && compareData.compare.size() >= 2) {

            //add top title data
            NewPadCompareData.TitleData titleData = new NewPadCompareData.TitleData();
            titleData.leftPhoneData = compareData.compare.get(0);
            titleData.leftPhoneData.colorList = compareData.compare.get(0).colorList;
            titleData.rightPhoneData = compareData.compare.get(1);
            titleData.rightPhoneData.colorList = compareData.compare.get(1).colorList;
            dataList.add(titleData);

            //add version data, pairing the left and right versions by index
            NewPadCompareData.VersionDataList versionDataList = new NewPadCompareData.VersionDataList();
            versionDataList.listData = new ArrayList<>();
            List<NewPadCompareData.VersionData> listLeft = compareData.compare.get(0).versionList;
            List<NewPadCompareData.VersionData> listRight = compareData.compare.get(1).versionList;
            // For example, 3 left versions and 2 right ones give rows [L0, R0], [L1, R1], [L2];
            // right versions past the left list's length are dropped.
            for (int i = 0; i < listLeft.size(); i++) {
                List<NewPadCompareData.VersionData> listData = new ArrayList<>();
                listData.add(listLeft.get(i));
                if(i < listRight.size()){
                    listData.add(listRight.get(i));
                }
                versionDataList.listData.add(listData);
            }
            dataList.add(versionDataList);

            //add parameter data
            NewPadCompareData.ParmListData parmListData = new NewPadCompareData.ParmListData();
            // Unlike versions, the parameter lists are passed whole and unpaired.
            parmListData.leftListData = compareData.compare.get(0).params;
            parmListData.rightListData = compareData.compare.get(1).params;
            dataList.add(parmListData);

            //add statement data
            if (MiConfig.sMiPhoneInfo != null) {
                NewPadCompareData.StatementData statementData = new NewPadCompareData.StatementData();
                statementData.title = MiConfig.sMiPhoneInfo.statementTitle;
                statementData.content = MiConfig.sMiPhoneInfo.statementContent;
                dataList.add(statementData);

            }
        }

    }
}
