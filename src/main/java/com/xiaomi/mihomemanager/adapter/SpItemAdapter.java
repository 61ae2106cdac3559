/*
 * Binds the pages of a detail pager to a list of SpData. Type 0 pages show a title, subtitle and
 * image, and type 1 pages show only a title and subtitle. The layouts match those used by
 * SpDetailAdapter, which creates one instance per pager row and plays video pages itself by
 * finding their PlayerView through getViewByPosition.
 */
package com.xiaomi.mihomemanager.adapter;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.SpData;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.widget.milan.MiLanProLightTextView;
import com.xiaomi.mihomemanager.widget.milan.MiLanProMediumTextView;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpItemAdapter extends BaseMultiItemQuickAdapter<SpData, BaseViewHolder> {

    public SpItemAdapter(@Nullable List<SpData> data) {
        super(data);
        // Registers the same layouts SpDetailAdapter uses, so the view ids in convert match on
        // both phone and pad.
        if (MiConfig.sIsPad) {
            addItemType(0, R.layout.pad_sp_detail_image_item);
        } else {
            addItemType(0, R.layout.sp_detail_image_item);
        }
        addItemType(1, R.layout.sp_detail_vedio_item);
    }

    /**
     * The view type comes from each SpData; data of types other than 0 and 1 falls to default and
     * is not bound.
     */
    @Override
    protected void convert(@NotNull BaseViewHolder helper, SpData item) {

        // 0-单图， 1-视频，2-多图
        switch (helper.getItemViewType()) {
            case 0: {

                MiLanProMediumTextView title = helper.getView(R.id.sp_detail_image_title);
                MiLanProLightTextView subTitle = helper.getView(R.id.sp_detail_image_subtitle);
                SimpleDraweeView detailImage = helper.getView(R.id.sp_detail_image);

                title.setText(item.title);
                // Colours are applied only when set and must be strings Color.parseColor accepts;
                // when unset, the layout's colours stay.
                if (!TextUtils.isEmpty(item.titleColor)) {
                    title.setTextColor(Color.parseColor(item.titleColor));
                }

                subTitle.setText(item.content);

                if (!TextUtils.isEmpty(item.contentColor)) {
                    subTitle.setTextColor(Color.parseColor(item.contentColor));
                }
                // Images are loaded through FrescoHelper into the SimpleDraweeView.
                FrescoHelper.with(detailImage).load(item.srcUrl);

                break;
            }
            // No player is set here; SpDetailAdapter attaches the shared player when this page is
            // selected.
            case 1: { //vedio
                MiLanProMediumTextView title = helper.getView(R.id.sp_detail_video_title);
                MiLanProLightTextView subTitle = helper.getView(R.id.sp_detail_video_subtitle);

                title.setText(item.title);
                if (!TextUtils.isEmpty(item.titleColor)) {
                    title.setTextColor(Color.parseColor(item.titleColor));
                }

                subTitle.setText(item.content);

                if (!TextUtils.isEmpty(item.contentColor)) {
                    subTitle.setTextColor(Color.parseColor(item.contentColor));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Adds no behaviour beyond the base class; the player is managed by SpDetailAdapter.
     */
    @Override
    public void onViewAttachedToWindow(@NotNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull @NotNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
