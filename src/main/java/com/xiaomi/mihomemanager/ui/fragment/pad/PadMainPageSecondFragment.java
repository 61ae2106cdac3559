/*
 * Shows a tablet product page as a four-column grid whose rows come from PadMainPageData. The data
 * is read first from a cached JSON preference and otherwise from the activity's PadMainViewModel.
 * initData runs in onCreateView and fills two parallel lists: the grid rows, and the detail pages
 * that the adapter created in onViewCreated shares by reference. Taps on selling point, feature
 * and video rows open detail or video screens and log a click, while the expose helper logs row
 * impressions. The scroll listener tells a LiveEventBus channel whether the list rests at its top,
 * and the overseas flag in MiConfig decides which rows and header buttons appear.
 */
package com.xiaomi.mihomemanager.ui.fragment.pad;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.pad.PadMainPageAdapter;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.firebase.expose.ExposeHelper;
import com.xiaomi.mihomemanager.firebase.expose.OnItemExposeListener;
import com.xiaomi.mihomemanager.model.model4.PadMainPageData;
import com.xiaomi.mihomemanager.model.model4.SpdataWrapper;
import com.xiaomi.mihomemanager.ui.PadVideoActivity;
import com.xiaomi.mihomemanager.ui.pad.NewPadCompareActivity;
import com.xiaomi.mihomemanager.ui.pad.PadSpDetailActivity;
import com.xiaomi.mihomemanager.utils.FrescoUtil;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.viewmodel.PadMainViewModel;
import com.xiaomi.mihomemanager.widget.RecyclerViewAtViewPager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PadMainPageSecondFragment extends Fragment implements View.OnClickListener {
    /**
     * Intent extra keys read by PadSpDetailActivity: the whole detail list, and the index of the
     * entry to open first.
     */
    public static final String EXTRA_DETAIL_DATA = "extra_detail_data";
    public static final String EXTRA_DETAIL_INDEX = "extra_detail_index";
    /**
     * LiveEventBus channel that receives true when the list settles at its top and false
     * otherwise.
     */
    public static final String VIEW_PAGER_SCROLL_STATE = "viewpager2_scroll_state";
    /**
     * Used here only as the preference key that holds the cached page JSON, not as a bus channel.
     */
    private static final String BUS_NAME = "main_selling_pad_local_data";
    private PadMainPageData mData;
    private View topLayout;
    private RecyclerViewAtViewPager2 mRecyclerView;
    private PadMainPageAdapter mAdapter;
    private ExposeHelper exposeHelper;
    /**
     * Grid rows; the adapter holds this same list, so it must be filled before the adapter is
     * built and cleared before it is refilled.
     */
    private List<PadMainPageData.MainItemWrapper> mItemDataList = new ArrayList<>();
    /**
     * Detail pages passed to PadSpDetailActivity: one per selling point, then, outside overseas
     * mode, a placeholder and one entry per feature that has pages. The click handlers map rows to
     * indices in this list.
     */
    private List<SpdataWrapper> mSpDataList = new ArrayList<>();
    /**
     * Number of selling points in the loaded data, used as the offset at which feature entries
     * start in mSpDataList.
     */
    private int sellingPointSize;
    private boolean isFullScreen = true;

    public static PadMainPageSecondFragment newInstance() {
        return new PadMainPageSecondFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Data is loaded before the layout is inflated, so the lists are already populated when
        // onViewCreated builds the adapter from them.
        initData();
        return inflater.inflate(R.layout.pad_fragment_main_page2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        topLayout = view.findViewById(R.id.main_title_layout);
        TextView compareBtn = view.findViewById(R.id.goto_detail_btn);
        compareBtn.setText(R.string.phone_compare);
        TextView gotoMiuiBtn = view.findViewById(R.id.goto_miui_btn);
        gotoMiuiBtn.setText(R.string.phone_experience);
        gotoMiuiBtn.setOnClickListener(this);
        SimpleDraweeView gotoMiuiImg = view.findViewById(R.id.goto_miui_img);
        gotoMiuiImg.setOnClickListener(this);
        // Overseas mode swaps the compare button and the text experience button for an image link,
        // and the compare button gets no click listener there.
        if (MiConfig.sIsOverSea) {
            compareBtn.setVisibility(View.GONE);
            gotoMiuiImg.setVisibility(View.VISIBLE);
            gotoMiuiBtn.setVisibility(View.GONE);
            if (mData != null) {
                FrescoUtil.loadAspectRatioView(gotoMiuiImg, mData.experienceUrl);
            }
        } else {
            compareBtn.setVisibility(View.VISIBLE);
            compareBtn.setOnClickListener(this);
            gotoMiuiImg.setVisibility(View.GONE);
            gotoMiuiBtn.setVisibility(View.VISIBLE);
        }
        SimpleDraweeView topImg = view.findViewById(R.id.main_title_img);
        if (mData != null) {
            FrescoHelper.with(getActivity()).build(topImg).load(mData.bannerUrl);
        }

        mRecyclerView = view.findViewById(R.id.main_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new PadMainPageAdapter(getActivity(), getActivity(), mItemDataList, mSpDataList);
        mRecyclerView.setAdapter(mAdapter);
        // View types 1, 2 and 7 match the SellingPoint, Feature and Video casts in
        // getItemShowImageUrl; taps on any other type do nothing.
        mAdapter.setOnItemClickListener((adapter, view1, position) -> {
            int itemType = adapter.getItemViewType(position);
            switch (itemType) {
                case 1: {
                    Intent intent = new Intent(getActivity(), PadSpDetailActivity.class);
                    // The cast holds because mSpDataList is created as an ArrayList.
                    intent.putParcelableArrayListExtra(EXTRA_DETAIL_DATA, (ArrayList<? extends Parcelable>) mSpDataList);
                    // The row position is used directly as the detail index. This lines up when
                    // selling point rows start the grid, as in overseas mode, where rows 0..n-1
                    // are the selling points and mSpDataList starts with their pages.
                    intent.putExtra(EXTRA_DETAIL_INDEX, position);
                    startActivity(intent);
                    trackEvent(position, getItemShowImageUrl(position));
                }
                break;
                case 2: {
                    // A feature without pages has no entry in mSpDataList, so there is no detail
                    // screen to open.
                    if (((PadMainPageData.Feature) mItemDataList.get(position)).pages.isEmpty()) {
                        return;
                    }
                    // feature entries follow the selling point entries and the placeholder in
                    // mSpDataList; only features with pages have one
                    int index = sellingPointSize + 1;
                    // Example: 3 selling points and features at rows 2, 3 and 4, with row 3 empty.
                    // Tapping row 4 starts the index at 4 and counts row 2 to reach 5, the last
                    // entry of [sp0, sp1, sp2, placeholder, f2, f4].
                    for (int i = 0; i < position; i++) {
                        if (mItemDataList.get(i) instanceof PadMainPageData.Feature
                                && !((PadMainPageData.Feature) mItemDataList.get(i)).pages.isEmpty()) {
                            index++;
                        }
                    }
                    Intent intent = new Intent(getActivity(), PadSpDetailActivity.class);
                    intent.putParcelableArrayListExtra(EXTRA_DETAIL_DATA, (ArrayList<? extends Parcelable>) mSpDataList);
                    intent.putExtra(EXTRA_DETAIL_INDEX, index);
                    startActivity(intent);
                    trackEvent(index, getItemShowImageUrl(index));
                }
                break;
                case 7: {
                    Intent intent = new Intent(getActivity(), PadVideoActivity.class);
                    // A video row is only added when mData has a non-empty videoUrl, so mData is
                    // non-null here.
                    intent.putExtra("videoUrl", mData.videoUrl);
                    startActivity(intent);
                    trackEvent(position, getItemShowImageUrl(position));
                }
                break;
            }
        });
        // The helper lives on the fragment and is reused if the view is recreated; only its
        // listener is rebound to the new RecyclerView.
        if (exposeHelper == null){
            exposeHelper = new ExposeHelper();
            exposeHelper.setVisibleScale(0.25f);
        }
        exposeHelper.setRecyclerItemExposeListener(mRecyclerView, new OnItemExposeListener(){
            @Override
            public void onItemExpose(boolean isFirstVisible, int position) {
                HashMap<String, String> map = new HashMap<>();
                // Positions are reported 1-based, and the state is "1" on first visibility and "0"
                // otherwise.
                map.put("ms_b_position", String.valueOf(position+1));
                map.put("ms_b_state", isFirstVisible ? "1" : "0");
                FirebaseManager.getInstance().exposeEvent(new Track.Builder()
                        .setTip("ms_kspexpose")
                        .setLink(getItemShowImageUrl(position))
                        .setMap(map).build());
            }
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                // canScrollVertically(-1) is false only when no content remains above, that is,
                // when the list is at its top.
                boolean isTop = !recyclerView.canScrollVertically(-1);
                if (isTop) {
                    topLayout.setElevation(0f);
                } else {
                    topLayout.setElevation(15f);
                }
                // The bus is notified only when scrolling settles, not on every state change
                // during a drag or fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isTop) {
                        LiveEventBus.get(VIEW_PAGER_SCROLL_STATE).post(true);
                    } else {
                        LiveEventBus.get(VIEW_PAGER_SCROLL_STATE).post(false);
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {}
        });

        super.onViewCreated(view, savedInstanceState);
    }

    private void initData() {
        // Clearing keeps the lists from growing when the view is created again, since they are
        // fields that outlive the view.
        mItemDataList.clear();
        mSpDataList.clear();
        String localDataStr = Preference.getStringPref(MiHomeApp.getContext(), BUS_NAME, "");
        // A non-empty cached JSON string takes precedence over the ViewModel. If neither yields
        // data, changeUI returns early and the grid stays empty.
        if (!TextUtils.isEmpty(localDataStr)) {
            mData = GsonUtils.getInstance().fromJson(localDataStr, PadMainPageData.class);
            changeUI(mData);
            return;
        }

        PadMainViewModel mainViewModel = new ViewModelProvider(getActivity()).get(PadMainViewModel.class);
        // Only the ViewModel's current value is read; later updates are not observed here.
        mData = mainViewModel.getPadMainPageData().getValue();
        changeUI(mData);
    }

    private void changeUI(PadMainPageData data) {
        if (data == null) {
            return;
        }
        // When the data has no selling points, sellingPointSize keeps its previous value, which is
        // 0 on first load.
        if (data.sellingPonits != null) {
            sellingPointSize = data.sellingPonits.size();
            if (MiConfig.sIsOverSea) {
                // Overseas mode shows each selling point as its own row; otherwise they are
                // wrapped into one combined SellingPointItem row below.
                mItemDataList.addAll(data.sellingPonits);
            }
            for (PadMainPageData.SellingPoint item : data.sellingPonits) {
                mSpDataList.add(new SpdataWrapper(item.pages));
            }
        }
        if (!MiConfig.sIsOverSea) {
            List<PadMainPageData.SellingPoint> sellingPoints = new ArrayList<>();
            if (data.sellingPonits != null) {
                sellingPoints.addAll(data.sellingPonits);
            }
            mItemDataList.add(new PadMainPageData.SellingPointItem(sellingPoints));
            // The empty wrapper takes the detail slot of the combined selling point row, so
            // feature entries start at sellingPointSize + 1, as the click handler expects.
            mSpDataList.add(new SpdataWrapper());

            if (data.miuiPoints != null) {
                mItemDataList.add(new PadMainPageData.ImageTitle(data.miuiPoints.titleUrl));
                mItemDataList.addAll(data.miuiPoints.data);
                for (PadMainPageData.Feature item : data.miuiPoints.data) {
                    // Features without pages still get a row but no detail entry, which is why the
                    // click handler counts only features that have pages.
                    if (!item.pages.isEmpty()) {
                        mSpDataList.add(new SpdataWrapper(item.pages));
                    }
                }
            }
        }
        if (MiConfig.sIsOverSea) {
            // A video row needs both a preview image and a URL.
            if (!TextUtils.isEmpty(data.videoPic) && !TextUtils.isEmpty(data.videoUrl)) {
                mItemDataList.add(new PadMainPageData.Video(data.videoPic, data.videoUrl));
            }
        }
        // Row order across both modes: the selling point rows or the combined row, then the image
        // title and features or the video, then the parameter title and table, and last the
        // statement.
        if (data.params != null) {
            mItemDataList.add(new PadMainPageData.TextTitle(getResources().getString(R.string.params_title)));
            mItemDataList.add(new PadMainPageData.Param(data.params));
        }
        if (!MiConfig.sIsOverSea) {
            if (MiConfig.sMiPhoneInfo != null) {
                mItemDataList.add(new PadMainPageData.Statement(MiConfig.sMiPhoneInfo.statementTitle, MiConfig.sMiPhoneInfo.statementContent));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exposeHelper != null){
            // Exposure reporting is switched on while the fragment is resumed and off when it is
            // paused. The null check covers calls made before onViewCreated has created the
            // helper.
            exposeHelper.showScreenExposeItems(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposeHelper != null){
            exposeHelper.showScreenExposeItems(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Both experience views log the same click event and then close the hosting activity.
        switch (v.getId()) {
            case R.id.goto_miui_img:
            case R.id.goto_miui_btn: {
                FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_gotomiui").build());
                getActivity().finish();
            }
            break;
            case R.id.goto_detail_btn: {
                if(mData == null){
                    return;
                }
                // contrastModel is passed as the product preselected for comparison, under the
                // extra key "default compare productId".
                int productId = mData.contrastModel;
                Intent intent = new Intent(getActivity(), NewPadCompareActivity.class);
                intent.putExtra("default compare productId", productId);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    private void trackEvent(int position, String link) {
        // Positions are logged 1-based, as in the expose event.
        FirebaseManager.getInstance().clickEvent(new Track.Builder()
                .setTip("ms_kspclick").setLink(link)
                .setKeyValue("ms_b_position", String.valueOf(position+1))
                .build());
    }

    /**
     * Returns the image shown for a selling point, feature or video row. It returns an empty
     * string for any other type, a null row, a missing adapter, or an exception such as an
     * out-of-range position or a failed cast, which is logged.
     */
    private String getItemShowImageUrl(int position){
        String link = "";
        try {
            if (mAdapter != null) {
                switch (mAdapter.getItemViewType(position)) {
                    case 1:
                        if(mItemDataList != null){
                            PadMainPageData.SellingPoint sellingPoint = (PadMainPageData.SellingPoint)mItemDataList.get(position);
                            if (sellingPoint != null) {
                                link = sellingPoint.imageUrl;
                            }
                        }
                        break;
                    case 2:
                        PadMainPageData.Feature feature = (PadMainPageData.Feature)mItemDataList.get(position);
                        if (feature != null){
                            link = feature.imageUrl;
                        }
                        break;
                    case 7:
                        PadMainPageData.Video video = (PadMainPageData.Video)mItemDataList.get(position);
                        if (video != null){
                            link = video.videoPic;
                        }
                        break;
                }
            }
        }catch (Exception e){
            Log.e("PadMainPageSecondFragment", e.toString());
        }
        return link;
    }
}
