/*
 * Shows the children of the inherited dataItem as a swipeable gallery of PageInfoLayout pages,
 * with dot indicators, a caption and an optional "see detail" link. If there is exactly one child
 * and it has no source, the screen routes straight to that child and finishes. Otherwise initData
 * builds one page per child and selects the first one. After that, onPageSelected updates
 * selectItemData, the caption and the link as the user swipes. The link and the page listeners
 * read selectItemData when clicked, so they open the item selected at that moment, and each
 * selected item gets the inherited title as parentTitle.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.PageGalleryAdapter;
import com.xiaomi.mihomemanager.adapter.ZoominPagerTransFormer;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.Router;
import com.xiaomi.mihomemanager.widget.OxygenTextView;
import com.xiaomi.mihomemanager.widget.PageInfoLayout;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class PageGalleryActivity extends BaseSellingPointSlideActivity {

    private static final String TAG = "PageGalleryActivity";
    private ViewPager viewPager;
    private CircleIndicator circleIndicator;
    /**
     * Holds one PageInfoLayout per child, in list order. PageGalleryAdapter shows these views as
     * the pages.
     */
    private List<View> views = new ArrayList<>();
    private Context context;
    private OxygenTextView contentTv, seeDetailTv;
    private List<DataItem> dataItemList;
    private DataItem selectItemData;

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_page_gallery, null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (dataItem != null) {
            dataItemList = dataItem.dataItemList;
            // A single child with an empty source skips the gallery. finish does not end onCreate,
            // so the code below still runs with that one item.
            if (dataItemList.size() == 1) {
                DataItem dataItemBean = dataItemList.get(0);
                dataItemBean.parentTitle = title;
                if (TextUtils.isEmpty(dataItemBean.source)) {
                    Router.startActivity(context, dataItemBean);
                    finish();
                }
            }
        }

        viewPager = (ViewPager) findViewById(R.id.page_viewpager);
        circleIndicator = (CircleIndicator) findViewById(R.id.page_circle_indicator);
        contentTv = (OxygenTextView) findViewById(R.id.content_tv);
        seeDetailTv = (OxygenTextView) findViewById(R.id.see_detail_tv);

        // The first child starts out selected because it is the page shown on open. The link is
        // shown only when that child has its own children to open.
        if (dataItemList != null && dataItemList.size() >= 1) {
            selectItemData = dataItemList.get(0);
            selectItemData.parentTitle = title;
            if (selectItemData != null) {
                if (selectItemData.dataItemList == null) {
                    seeDetailTv.setVisibility(View.GONE);
                } else {
                    seeDetailTv.setVisibility(View.VISIBLE);
                    seeDetailTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectItemData != null) {
                                Router.startActivity(context, selectItemData);
                            }
                        }
                    });
                }
            }
        }
        setTitleVisible(false);
        initData();
        // The dots are hidden when there is only one page or none.
        if (dataItemList.size() <= 1) {
            circleIndicator.setVisibility(View.GONE);
        } else {
            circleIndicator.setVisibility(View.VISIBLE);
        }
        // Keeps up to three pages on each side of the current one attached. The 14 dp margin is
        // converted to pixels for the current screen density.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(DensityUtil.dip2px(14));
        viewPager.setAdapter(new PageGalleryAdapter(views));
        viewPager.setPageTransformer(false, new ZoominPagerTransFormer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (dataItemList != null) {
                    // The range check guards against a position outside the list, for example if
                    // the pages and the list ever differ in size.
                    if (position >= 0 && position < dataItemList.size()) {
                        selectItemData = dataItemList.get(position);
                        selectItemData.parentTitle = title;
                        contentTv.setText(dataItemList.get(position).title);

                        if (selectItemData != null) {
                            if (selectItemData.dataItemList == null) {
                                seeDetailTv.setVisibility(View.GONE);
                            } else {
                                seeDetailTv.setVisibility(View.VISIBLE);
                                // A new listener replaces the previous one on each selection. It
                                // reads selectItemData at click time, so the field decides what
                                // opens.
                                seeDetailTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectItemData != null) {
                                            Router.startActivity(context, selectItemData);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        circleIndicator.setViewPager(viewPager);

    }

    private void initData() {
        if (dataItemList != null) {
            int size = dataItemList.size();
            for (int i = 0; i < size; i++) {
                // Index 0 sets the first selection and caption. ViewPager does not call
                // onPageSelected for the page shown first, so this is the only place they get set
                // for it.
                if (i == 0) {
                    selectItemData = dataItemList.get(i);
                    selectItemData.parentTitle = title;
                    contentTv.setText(dataItemList.get(i).title);
                }

                PageInfoLayout pageInfoLayout = new PageInfoLayout(this);
                pageInfoLayout.setData(dataItemList.get(i));
                // selectItemData stays on the first child for the whole loop. So either every page
                // gets a click listener or none does, depending only on whether the first child
                // has children.
                if (selectItemData != null && selectItemData.dataItemList != null) {
                    pageInfoLayout.setListener(new PageInfoLayout.OnVPItemClickListener() {
                        @Override
                        public void onClick() {
                            if (selectItemData != null) {
                                Router.startActivity(context, selectItemData);
                            }

                        }
                    });
                }

                views.add(pageInfoLayout);
            }
        }
    }

}
