/*
 * Binds a mixed list of page items into one RecyclerView and picks a layout by each item's type
 * number: image titles, text titles and content, selling-point cards or strips, features, videos
 * and statements. The constructor registers the type numbers that have layouts, and which set it
 * registers depends on MiConfig.sIsOverSea. convert then fills each view by casting the item to
 * the model class for its type. Type 5 nests a horizontal RecyclerView run by
 * PadSellingPointAdapter; a click there opens PadSpDetailActivity with spdataWrappers, and
 * dragging is reported through LiveEventBus. When the outer list uses a GridLayoutManager,
 * onAttachedToRecyclerView sizes each row by item type.
 */
package com.xiaomi.mihomemanager.adapter.pad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoPlayerManager;
import com.xiaomi.mihomemanager.model.model4.PadMainPageData;
import com.xiaomi.mihomemanager.model.model4.SpdataWrapper;
import com.xiaomi.mihomemanager.ui.pad.PadSpDetailActivity;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FrescoUtil;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.widget.HorizontalItemDecoration;
import com.xiaomi.mihomemanager.widget.milan.MiLanProMediumTextView;
import com.xiaomi.mihomemanager.widget.milan.MiLanProNormalTextView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PadMainPageAdapter extends BaseMultiItemQuickAdapter<PadMainPageData.MainItemWrapper, BaseViewHolder> {

    private Activity activity;
    private Context context;
    List<PadMainPageData.MainItemWrapper> data;
    /**
     * Holds the detail data opened on a selling-point click. The clicked item's position in the
     * nested strip indexes this list directly, so its order must match the sellingpoint list of
     * the type 5 item.
     */
    List<SpdataWrapper> spdataWrappers;
    private Boolean isFullScreen = true;

    public PadMainPageAdapter(Activity activity, Context context, @Nullable List<PadMainPageData.MainItemWrapper> data, List<SpdataWrapper> spdataWrappers) {
        super(data);
        // Types 3 and 4 are registered in both modes. When sIsOverSea is set, only types 1 and 7
        // are added; otherwise types 0, 5, 6 and 2 are added. Each mode therefore binds its own
        // set of cases in convert.
        addItemType(3, R.layout.pad_main_text_title_layout);
        addItemType(4, R.layout.pad_main_text_content_layout);
        if (MiConfig.sIsOverSea) {
            addItemType(1, R.layout.pad_main_selling_point_oversea_item);
            addItemType(7, R.layout.pad_main_video_item);
        } else {
            addItemType(0, R.layout.pad_main_image_title_item);
            addItemType(5, R.layout.pad_main_selling_point_layout);
            addItemType(6, R.layout.pad_common_statement);
            addItemType(2, R.layout.pad_main_miui_point_item);
        }
        this.activity = activity;
        this.data = data;
        this.context = context;
        this.spdataWrappers = spdataWrappers;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, PadMainPageData.MainItemWrapper itemWrapper) {
        // The switch reads the holder's view type instead of inspecting the item, so each cast
        // relies on the item's type number matching its model class. For example, a type 3 item
        // must be a TextTitle.
        int type = holder.getItemViewType();
        switch (type) {
            case 0:
                PadMainPageData.ImageTitle imageTitle = (PadMainPageData.ImageTitle) itemWrapper;
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.main_item_title_img);
                FrescoHelper.with(context)
                        .build(imageView)
                        .load(imageTitle.imgUrl);
                break;
            case 1:
                PadMainPageData.SellingPoint sellingPoint = (PadMainPageData.SellingPoint) itemWrapper;
                View sellingPointCon = holder.getView(R.id.selling_point_con);
                SimpleDraweeView simpleImageView = (SimpleDraweeView) holder.getView(R.id.sp_imageview);
                GridLayoutManager.LayoutParams conParams = (GridLayoutManager.LayoutParams) sellingPointCon.getLayoutParams();
                // Two cards share a row: the screen width, minus 30dp and 266dp of fixed space, is
                // halved. Worked example: at 2560px width and a density where those are 60px and
                // 532px, (2560 - 60 - 532) / 2 = 984px.
                int spWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(30) - DensityUtil.dip2px(266)) / 2;
                // The height keeps the card's current aspect ratio from its layout params. For
                // example, 400x300 params give 984 * 300 / 400 = 738px. The ratio is read before
                // the params are overwritten, so rebinding a recycled holder keeps the same ratio.
                int spHeight = (int) ((float) spWidth * conParams.height / conParams.width);
                conParams.width = spWidth;
                conParams.height = spHeight;
                sellingPointCon.setLayoutParams(conParams);
                FrescoUtil.loadImageByWidth(simpleImageView, sellingPoint.imageUrl, spWidth);
                break;
            case 2:
                PadMainPageData.Feature feature = (PadMainPageData.Feature) itemWrapper;
                MiLanProMediumTextView miuiTitle = (MiLanProMediumTextView) holder.getView(R.id.pad_miui_point_title);
                MiLanProNormalTextView miuiContent = (MiLanProNormalTextView) holder.getView(R.id.pad_miui_point_content);
                miuiTitle.setText(feature.title);
                miuiContent.setText(feature.content);
                SimpleDraweeView miIamge = (SimpleDraweeView) holder.getView(R.id.pad_miui_point_img);
                FrescoHelper.with(context)
                        .build(miIamge)
                        .load(feature.imageUrl);
                break;
            case 3:
                PadMainPageData.TextTitle textTitle = (PadMainPageData.TextTitle) itemWrapper;
                TextView titleView = (TextView) holder.getView(R.id.main_title_text);
                titleView.setText(textTitle.text);
                break;
            case 4:
                PadMainPageData.Param param = (PadMainPageData.Param) itemWrapper;
                TextView content = (TextView) holder.getView(R.id.main_content_text);
                content.setText(param.param);
                break;
            case 7:
                PadMainPageData.Video video = (PadMainPageData.Video) itemWrapper;
                // convert starts no playback here; the video item only shows its cover picture.
                String videoPic = video.videoPic;
                SimpleDraweeView videoPicView = (SimpleDraweeView)holder.getView(R.id.video_imageview);
                FrescoHelper.with(context)
                        .build(videoPicView)
                        .load(videoPic);
                break;
            case 5:
                // The strip's items are copied into a new list that belongs to the nested adapter.
                // If the cast yields null, the strip stays empty.
                List<PadMainPageData.MainItemWrapper> sellingpoints = new ArrayList<>();
                PadMainPageData.SellingPointItem nowSpItem = (PadMainPageData.SellingPointItem) itemWrapper;
                if (nowSpItem != null) {
                    sellingpoints.addAll(nowSpItem.sellingpoint);
                }
                RecyclerView sellingpointRv = holder.getView(R.id.sellingpoint_recyclerview);
                LinearLayoutManager llm = new LinearLayoutManager(context);
                llm.setOrientation(LinearLayoutManager.HORIZONTAL);
                LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
                // A recycled holder comes back with the previous binding's snap helper still
                // attached. Attaching another snap helper to a view that already has a fling
                // listener throws, so the listener is cleared first.
                sellingpointRv.setOnFlingListener(null);//解决报错java.lang.IllegalStateException
                linearSnapHelper.attachToRecyclerView(sellingpointRv);
                PadSellingPointAdapter adapter = new PadSellingPointAdapter(context, sellingpoints);
                sellingpointRv.setLayoutManager(llm);
                // Without this check, each rebinding of the same RecyclerView would stack one more
                // spacing decoration.
                if (sellingpointRv.getItemDecorationCount() == 0) {
                    sellingpointRv.addItemDecoration(new HorizontalItemDecoration(5, context));
                }
                sellingpointRv.setAdapter(adapter);
                // Clicks act only on type 1 items. The same position indexes both the nested list
                // and spdataWrappers. An entry whose spDataList is empty opens nothing; otherwise
                // the detail screen gets the whole list under extra_detail_data and the index
                // under extra_detail_index.
                adapter.setOnItemClickListener((adapter1, view, position) -> {
                    if (adapter1.getItemViewType(position) == 1) {
                        if(spdataWrappers.get(position).spDataList.size() == 0){
                            return;
                        }
                        Intent intent = new Intent(context, PadSpDetailActivity.class);
                        // putParcelableArrayListExtra accepts only an ArrayList, so this cast
                        // needs spdataWrappers to be an ArrayList of Parcelable elements.
                        intent.putParcelableArrayListExtra("extra_detail_data",(ArrayList<? extends Parcelable>) spdataWrappers);
                        intent.putExtra("extra_detail_index", position);
                        context.startActivity(intent);
                    }
                });
                sellingpointRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // Each setPadding call replaces all four sides. Reaching the start
                            // gives left padding only, and reaching the end gives right padding
                            // only. When both ends are fully visible, the right-only call runs
                            // second and wins.
                            int total = layoutManager.getItemCount();
                            int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                            int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                            ConstraintLayout.LayoutParams conLayoutParams =
                                    (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
                            // A strip of 3 or fewer items is held at 960dp wide with 90dp/238dp
                            // end padding. A longer strip spans its parent with 180dp/165dp.
                            if (total <= 3) {
                                conLayoutParams.width = DensityUtil.dip2px(960);
                                if (firstItem == 0) {
                                    recyclerView.setPadding(DensityUtil.dip2px(90), 0, 0, 0);
                                }
                                if (lastItem == total - 1) {
                                    recyclerView.setPadding(0, 0, DensityUtil.dip2px(238), 0);
                                }
                            } else {
                                conLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                                if (firstItem == 0) {
                                    recyclerView.setPadding(DensityUtil.dip2px(180), 0, 0, 0);
                                }
                                if (lastItem == total - 1) {
                                    recyclerView.setPadding(0, 0, DensityUtil.dip2px(165), 0);
                                }
                            }
                            // The width was changed on the params object in place, so the params
                            // are set back, which makes the view lay out again with the new width.
                            recyclerView.setLayoutParams(conLayoutParams);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Subscribers to viewpager2_scroll_state get false when a drag on the
                        // strip starts and true when it comes to rest. The settling state posts
                        // nothing, so false holds until the strip is idle.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            LiveEventBus.get("viewpager2_scroll_state")
                                    .post(false);
                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            LiveEventBus.get("viewpager2_scroll_state")
                                    .post(true);
                        }
                    }
                });
                break;
            case 6:
                PadMainPageData.Statement statement = (PadMainPageData.Statement) itemWrapper;
                MiLanProNormalTextView statementTitleTv = (MiLanProNormalTextView) holder.findView(R.id.statement_title_tv);
                MiLanProNormalTextView statementContentTv = (MiLanProNormalTextView) holder.findView(R.id.statement_content_tv);
                // The statement text is written only when MiConfig.sMiPhoneInfo is set. Otherwise
                // the views keep their layout text or whatever a recycled holder last showed.
                if(MiConfig.sMiPhoneInfo!=null) {
                    statementTitleTv.setText(statement.title);
                    statementContentTv.setText(statement.content);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        // Only a grid manager gets a span lookup, and only the manager present at attach time is
        // checked. Under any other manager, the manager alone sizes the rows.
        if (manager instanceof GridLayoutManager) {

            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Span sizes come from integer division of the span count. With a span count
                    // of 4, type 2 takes 1 span (four per row), type 1 takes 2 (two per row), and
                    // every other type fills the row.
                    int itemViewType = getItemViewType(position);
                    int totalSpanSize = gridManager.getSpanCount();

                    switch (itemViewType) {
                        case 2:
                            return totalSpanSize / 4;
                        case 1:
                            return totalSpanSize / 2;
                        default:
                            return totalSpanSize;
                    }
                }
            });
        }
    }
    /**
     * Plays url in playerView using the player held by ExoPlayerManager's single instance, with
     * on-screen controls hidden. The view is bound to the player before play is called, so frames
     * render into it.
     */
    public void playVideo(PlayerView playerView, String url){
        SimpleExoPlayer exoPlayer = ExoPlayerManager.getInstance().getExoPlayer();
        playerView.setUseController(false);
        playerView.setPlayer(exoPlayer);
        ExoPlayerManager.getInstance().play(exoPlayer,Uri.parse(url));
    }

}
