/*
 * Renders the main page as a multi-type list with BaseMultiItemQuickAdapter. The constructor
 * registers a layout for each item type from 0 to 5, and convert casts each MainItemWrapper to the
 * subclass that matches its view type before filling the views. Images load through FrescoUtil or
 * FrescoHelper, and text goes into the custom text views. When the list uses a GridLayoutManager,
 * every item takes the whole row.
 */
package com.xiaomi.mihomemanager.adapter;

import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.MainPageData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FrescoUtil;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.widget.milan.MiLanProMediumTextView;
import com.xiaomi.mihomemanager.widget.milan.MiLanProNormalTextView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MainPageAdapter extends BaseMultiItemQuickAdapter<MainPageData.MainItemWrapper, BaseViewHolder> {
    public MainPageAdapter(@Nullable List<MainPageData.MainItemWrapper> data) {
        super(data);
        // Each number here must match the type that its MainItemWrapper reports and the case in
        // convert that casts it; a mismatch makes the cast fail at bind time.
        addItemType(0, R.layout.main_image_title_item);
        addItemType(3, R.layout.main_text_title_layout);
        addItemType(4, R.layout.main_text_content_layout);
        addItemType(1, R.layout.main_selling_point_item);
        addItemType(2, R.layout.main_miui_point_item);
        addItemType(5, R.layout.common_statement);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, MainPageData.MainItemWrapper item) {
        // Switching on the holder's view type works because the holder was inflated from the
        // layout registered for that same type, which is also the item's type.
        switch (helper.getItemViewType()) {
            case 0: { // image title
                MainPageData.ImageTitle imageTitle = (MainPageData.ImageTitle) item;
                SimpleDraweeView imageView = helper.getView(R.id.main_item_title_img);
                // This row loads through FrescoUtil.loadAspectRatioView, while the selling-point
                // and MIUI rows use FrescoHelper.
                FrescoUtil.loadAspectRatioView(imageView, imageTitle.imgUrl);
                break;
            }
            case 1: { // selling point
                MainPageData.SellingPoint pointData = (MainPageData.SellingPoint) item;
                SimpleDraweeView sp = helper.getView(R.id.sp_imageview);
                FrescoHelper.with(sp).load(pointData.imageUrl);
                break;
            }
            case 5: { // statement
                MainPageData.Statement statement = (MainPageData.Statement) item;
                ConstraintLayout constraintLayout = helper.findView(R.id.statement_layout);
                // A bottom padding of 90dp, converted to pixels, is applied on every bind, and the
                // other three sides are set to zero.
                constraintLayout.setPadding(0, 0, 0, DensityUtil.dip2px(90));

                MiLanProNormalTextView mainTitleText = helper.findView(R.id.statement_title_tv);
                MiLanProNormalTextView mainContentText = helper.findView(R.id.statement_content_tv);
                // Title and content are filled only when MiConfig.sMiPhoneInfo is set; otherwise
                // these text views are not touched.
                if (MiConfig.sMiPhoneInfo != null) {
                    mainTitleText.setText(statement.title);
                    mainContentText.setText(statement.content);
                }
                break;
            }
            case 2: { // MIUI point
                MainPageData.OutAdapter pointData = (MainPageData.OutAdapter) item;
                SimpleDraweeView miuiPoint = helper.getView(R.id.miui_point_img);
                Log.d("testhan", pointData.imageUrl);
                FrescoHelper.with(miuiPoint).load(pointData.imageUrl);
                break;
            }
            case 4: { // text content
                MainPageData.Param param = (MainPageData.Param) item;
                MiLanProNormalTextView mainContentText = helper.getView(R.id.main_content_text);
                mainContentText.setText(param.param);
                break;
            }
            case 3: { // text title
                MainPageData.TextTitle textTitle = (MainPageData.TextTitle) item;
                MiLanProMediumTextView mainTitleText = helper.getView(R.id.main_title_text);
                mainTitleText.setText(textTitle.text);
                break;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The layout manager must already be set when the adapter is attached; with no manager or
        // a non-grid one, nothing here changes.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Replaces any lookup already on the grid. Returning the full span count makes each
            // item fill a row, so a grid with 2 spans still lays out one item per row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    getItemViewType(position);
                    // every item spans the full row
                    return gridLayoutManager.getSpanCount();
                }
            });
        }
    }
}
