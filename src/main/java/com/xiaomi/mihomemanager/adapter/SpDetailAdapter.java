/*
 * Shows a product-detail feed in a RecyclerView, where each row is a SpdataWrapper of type 0
 * (single image), 1 (video), 2 (swipeable pager of several items) or 4 (fixed system page image).
 * convert fills the row's views and sends a Firebase view event. Video rows start playing only
 * when attached and isVideo is true. Pager rows play or track each page as it is selected. Every
 * path plays through the one shared ExoPlayerManager player, released when the adapter leaves its
 * RecyclerView. The static brfPosition and brfUrl remember the last tracked item, so each new view
 * event is preceded by an exit event for the one before.
 */
package com.xiaomi.mihomemanager.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoPlayerManager;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.firebase.Track;
import com.xiaomi.mihomemanager.model.model4.SpData;
import com.xiaomi.mihomemanager.model.model4.SpdataWrapper;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.widget.milan.MiLanProLightTextView;
import com.xiaomi.mihomemanager.widget.milan.MiLanProMediumTextView;
import com.xiaomi.mihomemanager.widget.viewpager2.IndicatorView;
import com.xiaomi.mihomemanager.widget.viewpager2.InfiniteViewPager2;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpDetailAdapter extends BaseMultiItemQuickAdapter<SpdataWrapper, BaseViewHolder> {

    private static final String TAG = "SpDetailAdapter";
    /**
     * When false, attaching a video row neither stops nor starts the shared player.
     */
    private boolean isVideo;
    /**
     * Link of the last item that had a view event, sent again as the link of the next exit event.
     */
    public static String brfUrl;
    /**
     * 0-based index of the last tracked item; -1 means none yet, so no exit event is sent. Being
     * static, it carries over between adapter instances.
     */
    public static int brfPosition = -1;
    public SpDetailAdapter(@Nullable List<SpdataWrapper> data, boolean isVideo) {
        super(data);
        this.isVideo = isVideo;

        // The pad and phone layouts for type 0 must both contain the sp_detail_image ids read in
        // convert.
        if (MiConfig.sIsPad) {
            addItemType(0, R.layout.pad_sp_detail_image_item);
        } else {
            addItemType(0, R.layout.sp_detail_image_item);
        }
        addItemType(1, R.layout.sp_detail_vedio_item);
        addItemType(2, R.layout.sp_detail_muti_item);
        addItemType(4, R.layout.sp_detail_miui_item);
    }

    /**
     * The view type comes from each SpdataWrapper and picks one of the layouts registered in the
     * constructor. Types 0, 1 and 4 read the first SpData of the wrapper, and type 2 reads the
     * whole list.
     */
    @Override
    protected void convert(@NotNull BaseViewHolder helper, SpdataWrapper item) {
        // 0-单图， 1-视频，2-多图
        switch (helper.getItemViewType()) {
            case 0: {

                MiLanProMediumTextView title = helper.getView(R.id.sp_detail_image_title);
                MiLanProLightTextView subTitle = helper.getView(R.id.sp_detail_image_subtitle);
                SimpleDraweeView detailImage = helper.getView(R.id.sp_detail_image);
                // The wrapper's list must be non-empty here; index 0 is the only item a
                // single-image row shows.
                SpData data = item.spDataList.get(0);

                title.setText(data.title);
                // Colours are applied only when present and must be strings Color.parseColor
                // accepts, such as #RRGGBB. When absent, the layout's colour stays.
                if (!TextUtils.isEmpty(data.titleColor)) {
                    title.setTextColor(Color.parseColor(data.titleColor));
                }

                subTitle.setText(data.content);
                if (!TextUtils.isEmpty(data.contentColor)) {
                    subTitle.setTextColor(Color.parseColor(data.contentColor));
                }

                FrescoHelper.with(detailImage).load(data.srcUrl);

                // A single-image row always reports position 1, without updating brfPosition or
                // brfUrl.
                FirebaseManager.getInstance().viewEvent(new Track.Builder()
                        .setTip("ms_kspdetailview")
                        .setLink(data.srcUrl)
                        .setKeyValue("ms_b_position","1")
                        .build());
                break;
            }
            // Only the text is bound here; playback starts in onViewAttachedToWindow once the row
            // is on screen.
            case 1: {// vedio
                MiLanProMediumTextView title = helper.getView(R.id.sp_detail_video_title);
                MiLanProLightTextView subTitle = helper.getView(R.id.sp_detail_video_subtitle);
                SpData data = item.spDataList.get(0);
                title.setText(data.title);
                if (!TextUtils.isEmpty(data.titleColor)) {
                    title.setTextColor(Color.parseColor(data.titleColor));
                }

                subTitle.setText(data.content);
                if (!TextUtils.isEmpty(data.contentColor)) {
                    subTitle.setTextColor(Color.parseColor(data.contentColor));
                }
                break;
            }
            case 2: {

                InfiniteViewPager2 viewPager = helper.getView(R.id.sp_detail_item_viewpager);
                // A new SpItemAdapter is built on every bind, so the pager always shows this
                // wrapper's current list.
                SpItemAdapter adapter = new SpItemAdapter(item.spDataList);

                // Keeps one page on each side of the current one laid out, so a neighbouring video
                // page can be looked up by getViewByPosition when it is selected.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setIndicator(new IndicatorView(getContext())
                        .setIndicatorColor(0x4DFFFFFF)
                        .setIndicatorSelectorColor(Color.WHITE)
                )
                        .setAdapter(adapter);

                viewPager.setOuterPageChangeListener(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);

                        // Every page change stops the shared player first, so a video on the
                        // previous page does not keep playing.
                        ExoPlayerManager.getInstance().stopPlayer();
                        if (item.spDataList.get(position) != null) {

                            if (item.spDataList.get(position).type == 1) {
                                // The video page's PlayerView is looked up in the inner adapter,
                                // because the player must be attached to the page now showing.
                                PlayerView playerView = (PlayerView) adapter.getViewByPosition(position, R.id.sp_detail_video);
                                playVideo(playerView, item.spDataList.get(position).srcUrl, position);
                            } else {
                                // Tracking example: moving from page 0 to page 2 sends an exit
                                // event with position "1" for page 0, then a view event with
                                // position "3" for page 2.
                                if (brfPosition >= 0) {
                                    FirebaseManager.getInstance().clickEvent(new Track.Builder()
                                            .setTip("ms_kspdetailexit")
                                            .setLink(brfUrl)
                                            .setKeyValue("ms_b_position",String.valueOf(brfPosition+1))
                                            .build());
                                }
                                brfPosition = position;
                                brfUrl = item.spDataList.get(position).srcUrl;
                                FirebaseManager.getInstance().viewEvent(new Track.Builder()
                                        .setTip("ms_kspdetailview")
                                        .setLink(brfUrl)
                                        .setKeyValue("ms_b_position",String.valueOf(position+1))
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        super.onPageScrollStateChanged(state);
                    }
                });
                // Auto-play is turned off so pages change only when the user swipes.
                viewPager.setAutoPlay(false);

                break;
            }
            case 4: {
                SimpleDraweeView detailImage = helper.getView(R.id.sp_detail_miui_page);
                // The url string is only a label for the tracking link; the image itself is loaded
                // from the mipmap resource below.
                String url = "";
                if (MiConfig.sIsPad) {
                    url = "R.mipmap.pad_miui_12_page";
                    FrescoHelper.with(detailImage).load(R.mipmap.pad_miui_12_page);
                } else {
                    url = "R.mipmap.miui_12_page";
                    FrescoHelper.with(detailImage).load(R.mipmap.miui_12_page);
                }

                FirebaseManager.getInstance().viewEvent(new Track.Builder()
                        .setTip("ms_kspdetailview")
                        .setLink(url)
                        .setKeyValue("ms_b_position","1")
                        .build());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Binds the shared player to playerView, starts url, and then updates tracking in the same
     * exit-then-view order as page selection. The tracked link is read from index position of the
     * first wrapper's list. Any exception is logged rather than thrown, so a bad URL or missing
     * view does not crash the list.
     */
    public void playVideo(PlayerView playerView, String url, int position) {
        try {
            SimpleExoPlayer simpleExoPlayer = ExoPlayerManager.getInstance().getExoPlayer();
            playerView.setUseController(true);
            playerView.setPlayer(simpleExoPlayer);
            ExoPlayerManager.getInstance().play(simpleExoPlayer, Uri.parse(url));

            if (brfPosition >= 0) {
                FirebaseManager.getInstance().clickEvent(new Track.Builder()
                        .setTip("ms_kspdetailexit")
                        .setLink(brfUrl)
                        .setKeyValue("ms_b_position",String.valueOf(brfPosition+1))
                        .build());
            }
            brfPosition = position;
            brfUrl = getData().get(0).spDataList.get(position).srcUrl;
            FirebaseManager.getInstance().viewEvent(new Track.Builder()
                    .setTip("ms_kspdetailview")
                    .setLink(brfUrl)
                    .setKeyValue("ms_b_position",String.valueOf(position+1))
                    .build());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onViewAttachedToWindow(@NotNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() == 1 && isVideo) {
            // Stops and resets the shared player before restarting it, so the new row never
            // resumes the previous row's media.
            ExoPlayerManager.getInstance().getExoPlayer().stop(true);
            // The layout position indexes getData() to find this row's wrapper and video URL.
            int position = holder.getLayoutPosition();
            PlayerView playerView = holder.getView(R.id.sp_detail_video);

            playVideo(playerView, getData().get(position).spDataList.get(0).srcUrl, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull @NotNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() == 1 && isVideo) {
            PlayerView playerView = holder.getView(R.id.sp_detail_video);
            // Unbinds the shared player from the detached view, so the player is not left attached
            // to a view that is off screen.
            playerView.setPlayer(null);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NotNull RecyclerView recyclerView) {
        // Releases the shared player once the whole list is gone; later playback has to get a
        // player through ExoPlayerManager again.
        ExoPlayerManager.getInstance().releasePlayer();
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
