/*
 * Shows a two-column grid of product selling points, outer adapters, a params section and a
 * statement, plus a compare button and a button that closes the host activity. initData runs from
 * onCreateView, before any view exists, and fills both mItemDataList (the grid rows) and
 * mSpSellingDataList (the pages of the rows that have pages). onViewCreated then binds the adapter
 * and the click and expose listeners to those lists. Row clicks go through detailIndex to pick the
 * matching SpdataWrapper before SpDetailActivity is started. Exposure reporting is switched on in
 * onResume and off in onPause.
 */
package com.xiaomi.mihomemanager.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.transition.ChangeBounds;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.MainPageAdapter;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.firebase.expose.ExposeHelper;
import com.xiaomi.mihomemanager.firebase.expose.OnItemExposeListener;
import com.xiaomi.mihomemanager.model.model4.MainPageData;
import com.xiaomi.mihomemanager.model.model4.SpData;
import com.xiaomi.mihomemanager.model.model4.SpdataWrapper;
import com.xiaomi.mihomemanager.ui.NewPhoneCompareActivity;
import com.xiaomi.mihomemanager.ui.SpDetailActivity;
import com.xiaomi.mihomemanager.utils.FrescoUtil;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Row view types 1 and 2 are selling points and outer adapters, as the casts in
 * getItemShowImageUrl show; only these rows open a detail page.
 */
public class MainPageSecondFragment extends Fragment implements View.OnClickListener {

    public static final String VIEW_PAGER_SCROLL_STATE = "viewpager2_scroll_state";
    public static final String EXTRA_DETAIL_DATA = "extra_detail_data";
    public static final String EXTRA_DETAIL_ISVIDEO = "extra_detail_isvideo";
    public static final String EXTRA_DETAIL_INDEX = "extra_detail_index";

    /**
     * Container whose content is swapped by the scene transitions, so views inside it must be
     * looked up again after each swap.
     */
    private FrameLayout mExperienceSceneRoot;
    private TextView mGotoDetailBtn;
    private TextView mGotoMiuiBtn;
    private String mMainData;
    private MainPageData mData;
    private ExposeHelper exposeHelper;
    private RecyclerView mRecyclerView;

    /**
     * Rows in display order: selling points, outer adapters, then the params title and params,
     * then the statement; it is filled in place so the adapter built on it sees the same list.
     */
    private List<MainPageData.MainItemWrapper> mItemDataList = new ArrayList<>();
    private MainPageAdapter mAdapter;
    /**
     * One wrapper for each row with non-empty pages, in row order; detailIndex depends on this
     * order matching mItemDataList.
     */
    private List<SpdataWrapper> mSpSellingDataList = new ArrayList<>();
    private List<SpdataWrapper> mSpIotDataList = new ArrayList<>();

    public static MainPageSecondFragment newInstance() {
        return new MainPageSecondFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loaded before inflation, so mData is ready when onViewCreated reads bannerUrl.
        initData();
        return inflater.inflate(R.layout.fragment_main_page2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // goto compare btn
        mGotoDetailBtn = view.findViewById(R.id.goto_detail_btn);
        mGotoDetailBtn.setText(R.string.phone_compare);
        mGotoDetailBtn.setVisibility(View.VISIBLE);
        mGotoDetailBtn.setOnClickListener(this);

        // goto miui btn
        mExperienceSceneRoot = view.findViewById(R.id.scene_root);
        mGotoMiuiBtn = mExperienceSceneRoot.findViewById(R.id.goto_miui_btn);
        mGotoMiuiBtn.setOnClickListener(this);

        SimpleDraweeView mainTitleImg = view.findViewById(R.id.main_title_img);
        // mData stays null when neither the stored JSON nor the view model supplied data, and the
        // banner is then left unloaded.
        if (mData != null) {
            FrescoUtil.loadAspectRatioView(mainTitleImg, mData.bannerUrl);
        }
        // RecyclerView
        mRecyclerView = view.findViewById(R.id.main_recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(layoutManager);

        RecyclerView.RecycledViewPool recycledViewPool = mRecyclerView.getRecycledViewPool();
        // Keeps up to 16 recycled views of view type 1 (selling-point rows) instead of the pool's
        // smaller default.
        recycledViewPool.setMaxRecycledViews(1, 16);
        mRecyclerView.setRecycledViewPool(recycledViewPool);

        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter = new MainPageAdapter(mItemDataList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view12, position) -> {
            int viewType = adapter.getItemViewType(position);
            switch (viewType) {
                case 1:
                case 2:
                    // Turns the grid position into an index in mSpSellingDataList, because rows
                    // without pages have no entry there.
                    gotoSpDetailActivity(detailIndex(position), getItemShowImageUrl(position));
                    break;
                default:
                    break;
            }
        });

        // The helper survives view recreation, so the visible scale is set only once for the
        // fragment's life.
        if (exposeHelper == null) {
            exposeHelper = new ExposeHelper();
            exposeHelper.setVisibleScale(0.25f);
        }

        exposeHelper.setRecyclerItemExposeListener(mRecyclerView, new OnItemExposeListener() {

            @Override
            public void onItemExpose(boolean isExpose, int position) {
                final HashMap<String, String> map = new HashMap<>();
                // Positions are reported 1-based: grid position 0 is sent as "1".
                map.put("ms_b_position", String.valueOf(position + 1));
                map.put("ms_b_state", isExpose ? "1" : "0");
                FirebaseManager.getInstance().exposeEvent(new Track.Builder().setTip("ms_kspexpose").setLink(getItemShowImageUrl(position)).setMap(map).build());
            }

            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                // Once scrolling stops, true is posted if the list cannot scroll further up (it
                // rests at its top), otherwise false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        LiveEventBus.get(VIEW_PAGER_SCROLL_STATE).post(true);
                    } else {
                        LiveEventBus.get(VIEW_PAGER_SCROLL_STATE).post(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = ((GridLayoutManager) recyclerView.getLayoutManager());
                    int itemCount = layoutManager.getItemCount();
                    int itemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                }

            }
        });

    }

    /**
     * Returns the row's image URL for tracking, or "" for other view types and for empty URLs; the
     * casts rely on types 1 and 2 matching those item classes.
     */
    private String getItemShowImageUrl(int position) {
        if (mAdapter != null) {
            int viewType = mAdapter.getItemViewType(position);
            switch (viewType) {
                case 1:
                    MainPageData.SellingPoint sellingPointData = (MainPageData.SellingPoint) mItemDataList.get(position);
                    if (sellingPointData != null && !TextUtils.isEmpty(sellingPointData.imageUrl)) {
                        return sellingPointData.imageUrl;
                    }
                    break;
                case 2:
                    MainPageData.OutAdapter outAdapterData = (MainPageData.OutAdapter) mItemDataList.get(position);
                    if (outAdapterData != null && !TextUtils.isEmpty(outAdapterData.imageUrl)) {
                        return outAdapterData.imageUrl;
                    }
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * The detail list holds only the rows that have pages, so a row's detail index counts the
     * rows with pages above it. A row without pages maps past the end of the list.
     */
    private int detailIndex(int position) {
        // Example: if rows 0 and 2 have pages and row 1 has none, position 2 counts one row above
        // it and yields 1, while position 1 yields size 2, which gotoSpDetailActivity rejects.
        int index = 0;
        for (int i = 0; i < position; i++) {
            if (!pagesOf(mItemDataList.get(i)).isEmpty()) {
                index++;
            }
        }
        return pagesOf(mItemDataList.get(position)).isEmpty() ? mSpSellingDataList.size() : index;
    }

    /**
     * Rows that are neither kind (title, params, statement) count as having no pages.
     */
    private static List<SpData> pagesOf(MainPageData.MainItemWrapper item) {
        if (item instanceof MainPageData.SellingPoint) {
            return ((MainPageData.SellingPoint) item).pages;
        }
        return item instanceof MainPageData.OutAdapter ? ((MainPageData.OutAdapter) item).pages : Collections.<SpData>emptyList();
    }

    private void gotoSpDetailActivity(int position, String imageUrl) {
        // Indices at or past the end, which detailIndex returns for rows without pages, start
        // nothing and log nothing.
        if (mSpSellingDataList.size() > position) {
            Intent intent = new Intent(getActivity(), SpDetailActivity.class);
            // The whole list is passed along with the index, so the detail screen can move between
            // entries; the cast holds because the field is always an ArrayList.
            intent.putParcelableArrayListExtra(EXTRA_DETAIL_DATA, (ArrayList<? extends Parcelable>) mSpSellingDataList);
            // Opens as video only when the entry holds exactly one page and that page has type 1.
            if (mSpSellingDataList.get(position).spDataList.size() == 1 && mSpSellingDataList.get(position).spDataList.get(0).type == 1) {
                intent.putExtra(EXTRA_DETAIL_ISVIDEO, true);
            } else {
                intent.putExtra(EXTRA_DETAIL_ISVIDEO, false);
            }
            intent.putExtra(EXTRA_DETAIL_INDEX, position);
            startActivity(intent);

            // The click is logged with the 1-based detail index, not the grid position.
            FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_kspclick").setLink(imageUrl).setKeyValue("ms_b_position", String.valueOf(position + 1)).build());
        }
    }

    private void initData() {
        // Both lists are cleared first, because onCreateView can run again and this would
        // otherwise append duplicates.
        mItemDataList.clear();
        mSpSellingDataList.clear();
        // Stored JSON takes priority; the view model is used only when nothing is stored.
        mMainData = Preference.getStringPref(MiHomeApp.getContext(), "main_selling_local_data", "");
        if (!TextUtils.isEmpty(mMainData)) {
            mData = GsonUtils.getInstance().fromJson(mMainData, MainPageData.class);
            // If the JSON parses to null, the method returns without falling back to the view
            // model.
            if (mData == null) return;

            // selling points || products
            if (mData.sellingPonits != null) {
                mItemDataList.addAll(mData.sellingPonits);
                for (MainPageData.SellingPoint item : mData.sellingPonits) {
                    if (!item.pages.isEmpty()) {
                        mSpSellingDataList.add(new SpdataWrapper(item.pages));
                    }
                }
            }
            // outer adapter
            if (mData.outerAdapter != null) {
                mItemDataList.addAll(mData.outerAdapter);
                for (MainPageData.OutAdapter item : mData.outerAdapter) {
                    if (!item.pages.isEmpty()) {
                        mSpSellingDataList.add(new SpdataWrapper(item.pages));
                    }
                }
            }
            // 配置
            if (mData.params != null) {
                mItemDataList.add(new MainPageData.TextTitle(MiHomeApp.getContext().getResources().getString(R.string.params_title)));
                mItemDataList.add(new MainPageData.Param(mData.params));
            }
            if (MiConfig.sMiPhoneInfo != null) {
                mItemDataList.add(new MainPageData.Statement(MiConfig.sMiPhoneInfo.statementTitle, MiConfig.sMiPhoneInfo.statementContent));
            }
            // Returns so the view-model branch below does not add the same rows a second time.
            return;
        }

        // 如果为空，则从ViewModel中拿
        mData = new ViewModelProvider(requireActivity()).get(MainViewModel.class).getMainPageData().getValue();
        if (mData == null) return;

        // selling points || products
        if (mData.sellingPonits != null) {
            mItemDataList.addAll(mData.sellingPonits);
            for (MainPageData.SellingPoint item : mData.sellingPonits) {
                if (!item.pages.isEmpty()) {
                    mSpSellingDataList.add(new SpdataWrapper(item.pages));
                }
            }
        }
        // outer adapter
        if (mData.outerAdapter != null) {
            mItemDataList.addAll(mData.outerAdapter);
            for (MainPageData.OutAdapter item : mData.outerAdapter) {
                if (!item.pages.isEmpty()) {
                    mSpSellingDataList.add(new SpdataWrapper(item.pages));
                }
            }
        }
        // 配置
        if (mData.params != null) {
            mItemDataList.add(new MainPageData.TextTitle(MiHomeApp.getContext().getResources().getString(R.string.params_title)));
            mItemDataList.add(new MainPageData.Param(mData.params));
        }
        if (MiConfig.sMiPhoneInfo != null) {
            mItemDataList.add(new MainPageData.Statement(MiConfig.sMiPhoneInfo.statementTitle, MiConfig.sMiPhoneInfo.statementContent));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_detail_btn:
                // The click is logged even when mData is null, in which case no compare screen
                // opens.
                FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_compare").build());
                if (mData == null) break;
                int defaultPhone = mData.contrastModel;
                Intent intent = new Intent(getActivity(), NewPhoneCompareActivity.class);
                // The key contains spaces; the receiving activity must read exactly this string.
                intent.putExtra("default compare productId", defaultPhone);
                startActivity(intent);
                break;
            case R.id.goto_miui_btn:
                FirebaseManager.getInstance().clickEvent(new Track.Builder().setTip("ms_gotomiui").build());
                // Closes the host activity rather than opening another screen.
                getActivity().finish();
                break;
        }
    }

    private void doMiuiBtnVisbleAnimation() {
        // Swaps in the small-button layout with a 500 ms bounds animation.
        Scene s = Scene.getSceneForLayout(mExperienceSceneRoot, R.layout.experience_btn_scene, getActivity());
        Transition transition = new ChangeBounds();
        transition.setDuration(500);
        TransitionManager.go(s, transition);
        // The scene swap inflates a new button, so the old reference and its listener no longer
        // reach the screen.
        reBindView();
    }

    private void doMiuiBtnInvisbleAnimation() {
        // Swaps in the large-button layout with the same 500 ms bounds animation.
        Scene s = Scene.getSceneForLayout(mExperienceSceneRoot, R.layout.experience_large_btn_scene, getActivity());
        Transition transition = new ChangeBounds();
        transition.setDuration(500);
        TransitionManager.go(s, transition);
        reBindView();
    }

    private void reBindView() {
        // Looks the button up again inside the scene root and re-attaches this fragment as its
        // click listener.
        mGotoMiuiBtn = mExperienceSceneRoot.findViewById(R.id.goto_miui_btn);
        mGotoMiuiBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exposeHelper != null) {
            // Starts exposure reporting for items on screen when the fragment becomes visible.
            exposeHelper.showScreenExposeItems(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposeHelper != null) {
            // Stops exposure reporting while the fragment is not in the foreground.
            exposeHelper.showScreenExposeItems(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
