/*
 * Plays one full-screen video chosen by intent extras, preferring a copy under the local resource
 * path over the remote address. onCreate reads the extras and builds the player. Each onResume
 * picks the file path and starts playback. It also launches a background probe that reads the
 * first frame's size, requests portrait or landscape, and prepares the media again. When the
 * player is ready and the page button has a stop time, a polling task pauses near that time and
 * shows a button that replays the video. The end of playback closes the screen after 1.5 seconds.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoLoadControl;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoActivity extends BaseSellingPointActivity implements View.OnClickListener {
    private SimpleExoPlayer exoPlayer;
    private PlayerView playerView;
    private RelativeLayout mLoadingView;
    private PageModel.PageButton mPageButton;
    private TextView mExperienceBtn;
    /**
     * Only the first element is read, and only in the isFrom30 mode, where its source is the video
     * address.
     */
    private List<DataItem> dataList = new ArrayList<>();
    private PageModel mPageModel;
    private Player.EventListener eventListener;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * True when mFilePath names the local copy; it decides which setDataSource overload the probe
     * thread uses.
     */
    private boolean isFileExist = false;
    /**
     * Written on the main thread in onResume and read by the probe thread; volatile makes the new
     * value visible there.
     */
    private volatile String mFilePath;
    /**
     * Chooses where the video address comes from: dataList when set, otherwise the page button, or
     * the page model when there is no button.
     */
    private boolean isFrom30 = false;
    private ImageButton mRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        mLoadingView = findViewById(R.id.loading_layout);
        mLoadingView.setVisibility(View.GONE);
        playerView = findViewById(R.id.player_view);
        mExperienceBtn = findViewById(R.id.experience_btn);
        mRightBtn = findViewById(R.id.right_btn);
        mExperienceBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        // Runs after playerView is found because the player is attached to it; mRightBtn must also
        // exist, since the ready callback shows it.
        initPlayer();
    }

    /**
     * With no extras, isFrom30 stays false and both page fields stay null.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFrom30 = bundle.getBoolean("extra_flag_30");
            if (isFrom30) {
                // dataItem is inherited; when it is null, dataList keeps its empty initial list.
                if (dataItem != null) {
                    dataList = dataItem.dataItemList;
                }
            } else {
                mPageButton = (PageModel.PageButton) bundle.get("extra_video_button_info");
                mPageModel = (PageModel) bundle.get("extra_menu_page_info");
            }
        }
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.video_fragment, null);
    }

    @Override
    public void onResume() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The file name is the text after the last slash, e.g. "media/intro.mp4" gives
        // "intro.mp4"; with no slash, lastIndexOf returns -1 and the whole string is used.
        String videoName;
        if (isFrom30) {
            videoName = dataList.get(0).source.substring(dataList.get(0).source.lastIndexOf("/") + 1);
        } else if (mPageButton != null) {
            videoName = mPageButton.link.substring(mPageButton.link.lastIndexOf("/") + 1);
        } else {
            videoName = mPageModel.video.substring(mPageModel.video.lastIndexOf("/") + 1);
        }
        // A local copy under Constant.RESOURCE_PATH wins; otherwise the full address from the same
        // source is streamed.
        if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + videoName)) {
            isFileExist = false;
            if (isFrom30) {
                mFilePath = dataList.get(0).source;
            } else if (mPageButton != null) {
                mFilePath = mPageButton.link;
            } else {
                mFilePath = mPageModel.video;
            }
        } else {
            isFileExist = true;
            mFilePath = Constant.RESOURCE_PATH + videoName;
        }
        playerView.requestFocus();
        // The probe runs on its own thread, so playVideo below starts at once, and the probe
        // prepares the media again once it knows the frame size.
        getVideoOrientation();
        playVideo();
        mLoadingView.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Takes the first sync frame at or after time 0 and compares its width and height; any
     * exception, such as a null frame or an unreadable source, is printed and leaves orientation
     * and playback unchanged.
     */
    private void getVideoOrientation() {
        new Thread(() -> {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                if (!isFileExist) {
                    // Remote addresses use the overload that takes request headers, here an empty
                    // map; local paths use the plain path overload.
                    retriever.setDataSource(mFilePath, new HashMap<String, String>());
                } else {
                    retriever.setDataSource(mFilePath);
                }
                Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                mVideoWidth = bitmap.getWidth();
                mVideoHeight = bitmap.getHeight();
                setScreenOrientationDefault();
                retriever.release();
                // playVideo touches the player, so it is posted back to the UI thread.
                runOnUiThread(() -> {
                    playVideo();
                    mLoadingView.setVisibility(View.GONE);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Frames taller than wide get portrait; square or wider frames get landscape, e.g. 1080x1920
     * gives portrait and 1920x1080 gives landscape.
     */
    private void setScreenOrientationDefault() {
        if (mVideoHeight > mVideoWidth) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Picks orientation from the first item's typeExt: "h" in any case gives landscape, and
     * anything else, including null, gives portrait.
     */
    private void setScreenOrientation() {
        if (!"h".equalsIgnoreCase(dataList.get(0).typeExt)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onPause() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        exoPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releasePlayer clears the field, so a second call does nothing.
        releasePlayer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.experience_btn:
                // setMediaItem resets the position, so this replays from the start; playWhenReady
                // is still true, so preparing also resumes playback after the stop-time pause.
                playVideo();
                mExperienceBtn.setVisibility(View.GONE);
                break;
            case R.id.right_btn:
                VideoActivity.this.finish();
                break;
        }
    }

    private void initPlayer() {
        // 播放状态监听
        eventListener = new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // The close button stays hidden until playback is ready; a stop time on the page
                // button starts the polling task.
                if (state == Player.STATE_READY) {
                    mRightBtn.setVisibility(View.VISIBLE);
                    if (mPageButton != null) {
                        if (!TextUtils.isEmpty(mPageButton.stopTime)) {
                            new Thread(runnable).start();
                        }
                    }
                } else if (state == Player.STATE_ENDED) {
                    // 离开页面
                    new Handler().postDelayed(() -> {
                        VideoActivity.this.finish();
                    }, 1500);
                }
            }
        };
        // ExoLoadControl supplies the buffering policy; playWhenReady true makes every later
        // prepare start playing by itself, and hiding the controller leaves the two buttons as the
        // only controls.
        exoPlayer = new SimpleExoPlayer.Builder(this).setLoadControl(new ExoLoadControl()).build();
        exoPlayer.addListener(eventListener);
        playerView.setPlayer(exoPlayer);
        exoPlayer.setPlayWhenReady(true);
        playerView.setUseController(false);
        playerView.requestFocus();
    }

    /**
     * Replaces the media item with mFilePath and prepares it; does nothing once releasePlayer has
     * cleared the player.
     */
    private void playVideo() {
        if (exoPlayer != null) {
            exoPlayer.setMediaItem(MediaItem.fromUri(mFilePath));
            exoPlayer.prepare();
        }
    }

    private void releasePlayer() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer.removeListener(eventListener);
            exoPlayer = null;
        }
    }

    // Polls playback position and pauses once it is within 100 ms of the button's stop time
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Stops polling once the activity is closing.
            if (VideoActivity.this.isFinishing() || VideoActivity.this.isDestroyed()) {
                return;
            }
            int currentTime = (int) exoPlayer.getCurrentPosition();
            Log.e("getCurrentTime", "" + currentTime);
            // stopTime is seconds as text, e.g. "12.5" gives 12500 ms, matched when the position
            // is strictly between 12400 and 12600; non-numeric text throws NumberFormatException.
            int time = (int) (Float.parseFloat(mPageButton.stopTime.trim()) * 1000);
            if (time - 100 < currentTime && currentTime < (time + 100)) {
                // The first run is on a plain worker thread, so pausing and showing the button go
                // to the UI thread; returning here ends polling.
                VideoActivity.this.runOnUiThread(() -> {
                    exoPlayer.pause();
                    mExperienceBtn.setVisibility(View.VISIBLE);
                });
                return;
            }
            // Later checks run on the main looper every 100 ms, half the width of the match
            // window.
            new Handler(Looper.getMainLooper()).postDelayed(this, 100);
        }
    };

    @Override
    public void finish() {
        super.finish();
    }
}
