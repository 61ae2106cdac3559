/*
 * Plays a list of videos in one ExoPlayer, with a horizontal, center-snapping indicator strip used
 * to pick the item; the list comes from the inherited dataItem. Selecting an item, either by
 * letting the strip settle or by tapping an entry, stops the player, resolves a local copy under
 * the resource path or else the item's source URI, and prepares it. When the player reports ready,
 * the container is sized or the screen orientation is set from the item's typeExt. Strip positions
 * run one ahead of list indexes, so currentVideoPosition is kept at the strip position minus one.
 * A single Handler drives the delayed switch and the 3-second auto-hides, and it is cleared before
 * the player is released.
 */
package com.xiaomi.mihomemanager.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.VideoIndicatorAdapter;
import com.xiaomi.mihomemanager.exoplayer.ExoLoadControl;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.NavBarUtil;

import java.util.List;

public class MutiVideoActivity extends BaseSellingPointSlideActivity {

    @BindView(R.id.video_container)
    FrameLayout mVideoContainer;
    @BindView(R.id.video_preview_img)
    SimpleDraweeView videoPreviewImg;
    @BindView(R.id.video_category_indicator)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_full_screen_back)
    ImageView mFullScreenBackIv;
    @BindView(R.id.iv_video_pause)
    ImageView mVideoPause;
    @BindView(R.id.indicator_container)
    FrameLayout mIndicatorContainer;
    private LinearLayoutManager layoutManager;
    @BindView(R.id.player_view)
    PlayerView playerView;
    /**
     * Screen width and height in pixels, filled in onCreate before initIndicatorView reads the
     * width.
     */
    private int[] screenSize;
    /**
     * Stays null if the inherited dataItem is null, in which case every later get() on it fails.
     */
    private List<DataItem> dataItemList;
    VideoIndicatorAdapter videoIndicatorAdapter;
    // 当前播放视频的索引
    private int currentVideoPosition = 0;
    /**
     * Strip position centered last; it starts at 1 because list index 0 sits at strip position 1.
     * Tap scrolling is measured from this value.
     */
    private int tempPosition = 1;
    private SimpleExoPlayer exoPlayer;
    private boolean isFullScreen = false;//以全屏模式对视频进行播放
    private boolean isShowIndicator = true;//全屏播放时时背边指示器展示或者隐藏
    private boolean isVideoPauseVisible = false;//全屏时暂停或开始播放图标展示与否
    /**
     * Static, so the play/pause state is shared by every instance of this screen and outlives any
     * one of them. It is compared against the three constants below.
     */
    private static int VIDEO_STATUS = 1;//目前视频的播放状态
    private Handler mHandler = new Handler();//异步消息延时处理
    private Player.EventListener eventListener;
    private static final int VIDEO_START = 0x01;//视频开始播放
    private static final int VIDEO_PAUSE = 0x02;//视频暂停
    private static final int VIDEO_RESTART = 0x03;//视频重新播放
    private int mVideoViewLayoutWidth = 0;
    private int mVideoViewLayoutHeight = 0;
    /**
     * Indicator strip width: screen width minus 17dp on each side, plus the navigation bar height
     * in landscape.
     */
    private int indicatorViewWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while videos play; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        initData();
        // Must run before initIndicatorView, which sizes the adapter from screenSize[0].
        screenSize = getScreenSize();
        setBaseBg("#000000");
        initIndicatorView();
        initPlayer();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_test_layout, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A video already loaded continues from where onPause left it.
        if (exoPlayer != null && exoPlayer.getMediaItemCount() > 0) {
            if (VIDEO_STATUS != VIDEO_PAUSE) {
                exoPlayer.play();
            }
            return;
        }
        // Reached only while the player has no media item, such as the first resume after
        // onCreate, so playback starts from the current index.
        String localFilePath = getLocalVideoPath();
        if (!TextUtils.isEmpty(localFilePath)) {
            playVideo(localFilePath);
        }else {
            playVideo(dataItemList.get(currentVideoPosition).source);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            exoPlayer.pause();
        }
    }

    private void initData() {
        if (dataItem != null) {
            dataItemList = dataItem.dataItemList;
        }
    }

    /**
     * 初始化底部视频指示器，滑动停止后播放居中项对应的视频，
     * 全屏时滑动停止后隐藏指示器
     */
    private void initIndicatorView() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //屏幕宽度减去两端边距的宽度
        indicatorViewWidth = screenSize[0] - 2 * DensityUtil.dip2px(17);
        videoIndicatorAdapter = new VideoIndicatorAdapter(this, dataItemList, indicatorViewWidth, DensityUtil.dip2px(80));
        videoIndicatorAdapter.setOnCategoryItemClickListener(itemClickListener);
        mRecyclerView.setAdapter(videoIndicatorAdapter);
        // The snap helper centers the nearest entry when a fling ends, and the scroll listener
        // reads that centered view to decide which video to play.
        LinearSnapHelper linearCenterSnapHelper = new LinearSnapHelper();
        linearCenterSnapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = linearCenterSnapHelper.findSnapView(layoutManager);
                    // Strip position, not list index; a snapped position of 3 plays
                    // dataItemList.get(2).
                    int pos = layoutManager.getPosition(snapView);
                    videoIndicatorAdapter.setCenterPos(pos);
                    tempPosition = pos;
                    currentVideoPosition = pos - 1;
                    Log.e("Snapped Item Position:", "" + pos);
                    videoIndicatorAdapter.notifyDataSetChanged();
                    // The switch is deferred 100ms and runs on mHandler, so onDestroy and
                    // cancelFullScreen can drop it before it touches the player. stop(true) clears
                    // the old media so the prepare in playVideo starts fresh.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exoPlayer.stop(true);
                            String localFilePath = getLocalVideoPath();
                            if (!TextUtils.isEmpty(localFilePath)) {
                                playVideo(localFilePath);
                            } else {
                                playVideo(dataItemList.get(currentVideoPosition).source);
                            }
                        }
                    }, 100);
                    // In full screen, settling on a new video slides the strip away again.
                    if (isFullScreen && isShowIndicator) {
                        hideIndicatorAnim();
                    }
                }
            }
        });

    }


    private VideoIndicatorAdapter.OnCategoryItemClickListener itemClickListener = new VideoIndicatorAdapter.OnCategoryItemClickListener() {
        @Override
        public void onCategoryItemClick(int position) {
            // Scrolls by the position difference times the 80dp item width given to the adapter;
            // with tempPosition 1 and a tap on 3, that is 2 × 80dp to the right. The snap helper
            // then centers the entry, and the idle callback also fires.
            mRecyclerView.scrollBy((position - tempPosition) * DensityUtil.dip2px(80), 0);
            videoIndicatorAdapter.setCenterPos(position);
            currentVideoPosition = position - 1;
            videoIndicatorAdapter.notifyDataSetChanged();
            exoPlayer.stop(true);
            String localFilePath = getLocalVideoPath();
            if (!TextUtils.isEmpty(localFilePath)) {
                playVideo(localFilePath);
            } else {
                playVideo(dataItemList.get(currentVideoPosition).source);
            }
            // Updated last so the next tap measures its scroll distance from this entry.
            tempPosition = position;
        }
    };


    //指示器向下隐藏动画
    private void hideIndicatorAnim() {
        // Moves the strip 200px down while fading it out over 500ms. The flag below flips as soon
        // as the animation starts, not when it ends.
        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(mIndicatorContainer, "translationY", 0.0F, 200F);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mIndicatorContainer, "alpha", 1.0f, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorTranslate).with(animatorAlpha);
        set.setDuration(500);
        set.start();
        isShowIndicator = false;
    }

    //指示器向上展示动画
    private void showIndicatorAnim() {
        ObjectAnimator animatorTranslate = ObjectAnimator.ofFloat(mIndicatorContainer, "translationY", 200.0F, 0F);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mIndicatorContainer, "alpha", 0.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorTranslate).with(animatorAlpha);
        set.setDuration(500);
        set.start();
        isShowIndicator = true;
    }

    private int[] getScreenSize() {
        int[] size = new int[2];
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        size[0] = dm.widthPixels;
        size[1] = dm.heightPixels;
        return size;
    }

    /**
     * 根据视频类型（typeExt是否为"h"）调整视频容器的宽高和上边距
     */
    private void setVideoViewOrientation() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVideoContainer.getLayoutParams();
        // A typeExt other than "h", compared case-insensitively, is treated as a portrait video.
        // The container then spans the screen width minus dip2px(1) on each side, and its height
        // follows the full screen aspect including the navigation bar. For a 1080×2160 screen with
        // a 120px bar and dip2px(1) = 3, the width is 1074 and the height is (int)(1074 ×
        // 2280/1080) = 2267.
        if (!"h".equalsIgnoreCase(dataItemList.get(currentVideoPosition).typeExt)) {
            Log.e("setVideoViewOrientation", "screenSize width = " + screenSize[0] + " screenSize height =" + (screenSize[1] + NavBarUtil.getNavBarHeight(this)));
            layoutParams.width = screenSize[0] - DensityUtil.dip2px(1) * 2;
            float heightPerWidth = (float) (screenSize[1] + NavBarUtil.getNavBarHeight(this)) / screenSize[0] * 1.0f;
            float tempHeight = (layoutParams.width) * heightPerWidth;
            layoutParams.height = (int) tempHeight;
            Log.e("setVideoViewOrientation", "width = " + layoutParams.width + " height =" + layoutParams.height + " tempHeight =" + tempHeight);
            layoutParams.setMargins(0, DensityUtil.dip2px(37), 0, 0);
        } else {
            // Landscape video: full width, with the height scaled by the inverse ratio. For the
            // same 1080×2280 numbers this gives (int)(1080 × 1080/2280) = 511, placed 200dp down.
            layoutParams.width = screenSize[0];
            float heightPerWidth = (screenSize[0] * 1.0f) / (screenSize[1] + NavBarUtil.getNavBarHeight(this));
            float tempHeight = (layoutParams.width) * heightPerWidth;
            layoutParams.height = (int) tempHeight;
            layoutParams.setMargins(0, DensityUtil.dip2px(200), 0, 0);
        }
        mVideoContainer.setLayoutParams(layoutParams);
    }

    /**
     * 根据视频类型设置屏幕方向：typeExt为"h"时设置为横屏，否则为竖屏
     */
    private void setScreenOrientation() {
        if (!"h".equalsIgnoreCase(dataItemList.get(currentVideoPosition).typeExt)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, the navigation bar height is added back to the strip width.
            indicatorViewWidth = getScreenSize()[0] - 2 * DensityUtil.dip2px(17) + NavBarUtil.getNavBarHeight(this);
        } else {
            indicatorViewWidth = getScreenSize()[0] - 2 * DensityUtil.dip2px(17);
        }
        // Posted so it runs after the container has been laid out in the new configuration. The
        // adapter is re-sized and set again, then scrolled by currentVideoPosition × 80dp so the
        // centered entry matches the video that is playing.
        mIndicatorContainer.post(new Runnable() {
            @Override
            public void run() {
                videoIndicatorAdapter.setViewWidth(indicatorViewWidth, DensityUtil.dip2px(80));
                videoIndicatorAdapter.setCenterPos(currentVideoPosition + 1);
                mRecyclerView.setAdapter(videoIndicatorAdapter);
                mRecyclerView.scrollBy(currentVideoPosition * DensityUtil.dip2px(80), 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are dropped before releasePlayer nulls exoPlayer, because the queued
        // 100ms switch calls exoPlayer.stop.
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private String getLocalVideoPath() {
        // Keeps only the text after the last '/', or the whole source if it has none:
        // ".../clips/a.mp4" becomes "a.mp4". Returns the path under Constant.RESOURCE_PATH if that
        // file exists, otherwise "". Callers then fall back to streaming the source.
        String placeName = dataItemList.get(currentVideoPosition).source.substring(dataItemList.get(currentVideoPosition).source.lastIndexOf("/") + 1);
        if (FileUtils.isFileExist(Constant.RESOURCE_PATH + placeName)) {
            return Constant.RESOURCE_PATH + placeName;
        }
        return "";
    }

    //退出全屏模式
    private void cancelFullScreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Drops every pending task on mHandler: the indicator auto-hide, the pause-icon hide and
        // any queued video switch.
        mHandler.removeCallbacksAndMessages(null);
        mFullScreenBackIv.setVisibility(View.GONE);
        setToolbarVisible(true);
        showIndicatorAnim();
        setVideoViewOrientation();
        isFullScreen = false;
    }

    @OnClick({R.id.iv_full_screen_back, R.id.iv_video_pause, R.id.player_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_full_screen_back:
                if (isFullScreen) {
                    cancelFullScreen();
                }
                break;
            case R.id.iv_video_pause:
                // Branch one: the video is playing, so pause it and show the start icon. Removing
                // pauseRunnable keeps the icon on screen while paused.
                if (VIDEO_STATUS == VIDEO_START && exoPlayer.isPlaying()) {//当点击按钮时视频还处于正常播放状态
                    VIDEO_STATUS = VIDEO_PAUSE;
                    mHandler.removeCallbacks(pauseRunnable);
                    exoPlayer.pause();
                    mVideoPause.setImageResource(R.drawable.video_start_icon);
                } else if (VIDEO_STATUS == VIDEO_PAUSE) {// 当点击按钮时，视频处于暂停状态
                    VIDEO_STATUS = VIDEO_START;
                    exoPlayer.play();
                    mVideoPause.setImageResource(R.drawable.video_pause_icon);
                    mVideoPause.setVisibility(View.GONE);
                    isVideoPauseVisible = false;
                } else {// 其他情况重新播放当前视频，置为开始状态
                    VIDEO_STATUS = VIDEO_START;
                    String localFilePath = getLocalVideoPath();
                    if (!TextUtils.isEmpty(localFilePath)) {
                        playVideo(localFilePath);
                    } else {
                        playVideo(dataItemList.get(currentVideoPosition).source);
                    }
                    mVideoPause.setImageResource(R.drawable.video_pause_icon);
                    mVideoPause.setVisibility(View.GONE);
                    isVideoPauseVisible = false;
                    if (isFullScreen && isShowIndicator) {
                        hideIndicatorAnim();
                    }
                }
                break;
            case R.id.player_view:
                //有两种可能：指示器在展示、指示器隐藏
                if (!isShowIndicator && isFullScreen) {
                    showIndicatorAnim();
                    // showIndicatorAnim has just set isShowIndicator, so in full screen the strip
                    // is scheduled to hide again after 3 seconds.
                    if (isShowIndicator && isFullScreen) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideIndicatorAnim();
                            }
                        }, 3000);
                    }
                }
                // A tap during playback shows the pause icon for 3 seconds through pauseRunnable.
                // While the icon is showing, further taps do not extend that time.
                if (!isVideoPauseVisible && VIDEO_STATUS == VIDEO_START) {
                    mVideoPause.setVisibility(View.VISIBLE);
                    isVideoPauseVisible = true;
                    mHandler.postDelayed(pauseRunnable, 3000);
                }
                break;
        }
    }

    /**
     * Hides the pause icon and resets its flag; it is posted 3 seconds after a tap and cancelled
     * when the user pauses.
     */
    private Runnable pauseRunnable = new Runnable() {
        @Override
        public void run() {
            mVideoPause.setVisibility(View.GONE);
            isVideoPauseVisible = false;
        }
    };

    @Override
    public void onBackPressed() {
        if (isFullScreen) {
            cancelFullScreen();
        } else {
            super.onBackPressed();
        }
    }


    private void initPlayer() {
        eventListener = new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // READY and ENDED run the same steps: mark the video as started, reset the pause
                // icon, drop the preview image, then fit the layout. The layout step sets the
                // orientation in full screen and sizes the container otherwise.
                if (playbackState == ExoPlayer.STATE_READY) {
                    VIDEO_STATUS = VIDEO_START;
                    mVideoPause.setVisibility(View.GONE);
                    mVideoPause.setImageResource(R.drawable.video_pause_icon);
                    isVideoPauseVisible = false;
                    videoPreviewImg.setVisibility(View.GONE);
                    if (isFullScreen) {
                        //设置全屏方向
                        setToolbarVisible(false);
                        setScreenOrientation();
                    } else {
                        setVideoViewOrientation();
                    }
                } else if (playbackState == ExoPlayer.STATE_ENDED) {
                    VIDEO_STATUS = VIDEO_START;
                    mVideoPause.setVisibility(View.GONE);
                    mVideoPause.setImageResource(R.drawable.video_pause_icon);
                    isVideoPauseVisible = false;
                    videoPreviewImg.setVisibility(View.GONE);
                    if (isFullScreen) {
                        //设置全屏方向
                        setToolbarVisible(false);
                        setScreenOrientation();
                    } else {
                        setVideoViewOrientation();
                    }
                }
            }
        };
        // ExoLoadControl sets how this player buffers.
        exoPlayer = new SimpleExoPlayer.Builder(this)
                .setLoadControl(new ExoLoadControl())
                .build();
        //设置播放模式，循环播放
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoPlayer.addListener(eventListener);
        playerView.setPlayer(exoPlayer);
        // playWhenReady is set once here, so every later prepare in playVideo starts playback on
        // its own.
        exoPlayer.setPlayWhenReady(true);
        // The built-in controls are hidden, so taps on the view go to onViewClicked.
        playerView.setUseController(false);
        playerView.requestFocus();
    }

    /**
     * Replaces the media item and prepares it. It does nothing after releasePlayer has set
     * exoPlayer to null.
     */
    private void playVideo(String path) {
        if (exoPlayer != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(path));
            exoPlayer.prepare();
        }
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            // After this, exoPlayer is null, which playVideo and the onResume/onPause null checks
            // rely on.
            exoPlayer.removeListener(eventListener);
            exoPlayer = null;
        }
    }
}
