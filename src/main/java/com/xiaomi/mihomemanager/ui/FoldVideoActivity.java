/*
 * Plays one video on a rotated SurfaceView through the shared BaseAV player, whose video and audio
 * players are looked up by path. onResume picks the path: a local copy under
 * Constant.RESOURCE_PATH if one exists, otherwise the first data item's source. It then probes the
 * first frame on a worker thread to choose the orientation, rebuilds the surface and starts
 * playback. Audio progress callbacks drive the seek bar and close the activity at the end.
 * Dragging the bar pauses playback and attaches a fresh surface; releasing it seeks both players.
 */
package com.xiaomi.mihomemanager.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.kyleduo.switchbutton.SwitchButton;
import com.miui.myplayer.base.BaseAV;
import com.miui.myplayer.decoder.AudioPlayer;
import com.miui.myplayer.decoder.VideoPlayer;
import com.miui.myplayer.utils.StorageUtils;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 折叠屏视频播放页面
 */
public class FoldVideoActivity extends BaseSellingPointActivity implements AudioPlayer.ProgressListener, SeekBar.OnSeekBarChangeListener {

  private static final int ICON_DIMEN = 500;

  private SurfaceView surface;
  private TextView tv;
  private BaseAV baseAV;
  @SuppressLint("UseSwitchCompatOrMaterialCode")
  private SwitchButton mSwitch;

  private SeekBar seekBar;
  private TextView seekBarCurrentTime;
  private TextView seekBarTotalTime;
  private RelativeLayout relativeLayout;
  /**
   * True while playback should run; onStopTrackingTouch resumes only when it is set, and
   * onProgressChanged clears it once progress reaches the bar's maximum.
   */
  private boolean isPlaying;
  private boolean needToRestart;
  /**
   * Total length as reported by the audio player, in the same unit as progress; formatTime and the
   * microsecond conversion both treat it as seconds.
   */
  private int totalTime;
  /**
   * Assigned together with mPath in onResume and read by the orientation probe thread, hence
   * volatile.
   */
  private volatile String mFilePath;
  private String mPath = null;
  private boolean isFrom30 = false;
  /**
   * Chooses the data source call in getVideoOrientation: the local file overload when true, the
   * header-map overload used for remote sources when false.
   */
  private boolean isFileExist = false;
  /**
   * Starts empty and is replaced only for launches flagged with extra_flag_30; onResume reads
   * element 0 whenever isFrom30 is set.
   */
  private List<DataItem> dataList = new ArrayList<>();
  /**
   * Written by the orientation probe thread from the first decoded frame.
   */
  private int mVideoHeight;
  private int mVideoWidth;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fills isFrom30 and dataList, which onResume relies on to resolve the video path.
    initData();
    isPlaying = true;
    needToRestart = false;

    seekBar = findViewById(R.id.seekBar);
    seekBar.setOnSeekBarChangeListener(this);

    seekBarCurrentTime =  findViewById(R.id.seekBar_currTime);
    seekBarTotalTime =  findViewById(R.id.seekBar_totalTime);

    tv =  findViewById(R.id.textView);

    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int screenHeight = dm.heightPixels;
    int screenWidth = dm.widthPixels;

    relativeLayout =  findViewById(R.id.relativeLayout);

    mSwitch =  findViewById(R.id.btn_switch);
    mSwitch.setOnClickListener(v->{baseAV.toggleButton();});

    // The switch's click handler calls baseAV, which exists only after playFixedVideo runs, so the
    // switch stays disabled until playFixedVideo enables it.
    mSwitch.setEnabled(false);
    mSwitch.setChecked(true);

    findViewById(R.id.fold_video_close_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        FoldVideoActivity.this.finish();
      }
    });

  }

  /**
   * Without extras, or without the flag, isFrom30 stays false and dataList stays the empty list;
   * the inherited dataItem supplies the list only when it is non-null.
   */
  private void initData() {
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      isFrom30 = extras.getBoolean("extra_flag_30");
      if (isFrom30 && dataItem != null) {
        dataList = dataItem.dataItemList;
      }
    }
  }

  /**
   * 获取视频方向
   */
  private void getVideoOrientation() {
    // Decodes the first sync frame at or after time 0 off the main thread and uses that frame's
    // size as the video size. Any failure, such as a null frame, is only printed, and the
    // orientation is left unchanged.
    new Thread(()->{
      try {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        if (!isFileExist) {
          media.setDataSource(mFilePath, new HashMap());
        } else {
          media.setDataSource(mFilePath);
        }
        Bitmap bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);

        mVideoWidth = bitmap.getWidth();
        mVideoHeight = bitmap.getHeight();

        setScreenOrientationDefault();
        media.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }).start();

  }

  private void setScreenOrientationDefault() {
    // Example: a 1080x1920 frame has height greater than width and gives portrait; a square or
    // wide frame gives landscape.
    if (mVideoHeight > mVideoWidth) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }

  private void setScreenOrientation() {
    // A typeExt of "h", in any letter case, means landscape; any other value, including null,
    // means portrait.
    if (!"h".equalsIgnoreCase(dataList.get(0).typeExt)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }
  @Override
  protected View setCustomContentView() {
    return LayoutInflater.from(this).inflate(R.layout.activity_fold_video, null);
  }

  private void surfaceOnClickListener() {
  }

  /**
   * init fix video
   */
  private void playFixedVideo() {

    // Drops the players already registered for this path so that init's start call builds new
    // ones; only the video map is checked before both entries are removed.
    if (baseAV != null && baseAV.mUriVideoPlayer.get(mPath) != null) {
      baseAV.mUriAudioPlayer.remove(mPath);
      baseAV.mUriVideoPlayer.remove(mPath);
    }
    // Index 0 holds the previous video surface, or the layout's first child on the first run. The
    // new surface takes that bottom slot beneath the controls.
    relativeLayout.removeViewAt(0);

    surface = new SurfaceView(this);
    surface.setOnClickListener(v -> surfaceOnClickListener());
    relativeLayout.addView(surface, 0);
    surface.setRotation(180);

    init(surface.getHolder());

    // The seek controls stay hidden while playing; only onProgressChanged shows them, once
    // progress reaches the maximum.
    seekBar.setVisibility(View.INVISIBLE);
    seekBarCurrentTime.setVisibility(View.INVISIBLE);
    seekBarTotalTime.setVisibility(View.INVISIBLE);

    isPlaying = true;
    needToRestart = false;

    mSwitch.setEnabled(true);
  }

  /**
   * Binds the shared BaseAV to this activity and surface, starts the path without looping, then
   * subscribes to its audio player. That last step needs start to have registered an audio player
   * for mPath.
   */
  private void init(SurfaceHolder holder) {

    StorageUtils.makeDirs("/sdcard/AV/");
    baseAV = BaseAV.getBaseAV();
    baseAV.setContext(this, holder);
    baseAV.setLooping(false);
    baseAV.setDataSourceFile(mPath);
    baseAV.start(mPath);
    tv.setText(mPath);

    baseAV.mUriAudioPlayer.get(mPath).setProgressChangeListener(this);
  }

  @Override
  protected void onResume() {
    // Keeps the screen on only while the activity is resumed; onPause clears the flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onResume();

    String dataSource = "";
    if (isFrom30) {
      // Keeps only the file name after the last slash, for example ".../clips/demo.mp4" becomes
      // "demo.mp4", and looks for it under RESOURCE_PATH.
      dataSource = dataList.get(0).source.substring(dataList.get(0).source.lastIndexOf("/") + 1);
    }

    // A local copy wins; otherwise flagged launches fall back to the remote source. If neither
    // applies, mPath keeps its previous value.
    if (!FileUtils.isFileExist(Constant.RESOURCE_PATH + dataSource)) {
      isFileExist = false;
      if (isFrom30) {
        mPath = mFilePath = dataList.get(0).source;
      }
    } else {
      isFileExist = true;
      mPath = mFilePath = Constant.RESOURCE_PATH + dataSource;
    }

    // The probe runs in the background, so playback starts at once and the orientation may change
    // after it has begun.
    getVideoOrientation();
    playFixedVideo();
  }

  @Override
  protected void onPause() {
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onPause();
    if (baseAV != null) {
      // Playback is rebuilt from scratch by the next onResume.
      baseAV.stop(mPath);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * AudioPlayer Listener
   */
  @Override
  public void onChangeCurrentProgress(int currentProgress) {
    // When progress equals the total reported through setTotalTime, the activity closes.
    seekBarCurrentTime.setText(formatTime(currentProgress));
    seekBar.setProgress(currentProgress);
    if (currentProgress == totalTime) {
      finish();
    }
  }

  @Override
  public void setTotalTime(int progress) {
    totalTime = progress;
    // Sets the bar's maximum to the same total, so the end check in onProgressChanged fires at the
    // same point.
    seekBar.setMax(progress);
    seekBarTotalTime.setText(formatTime(progress));
  }

  /**
   * activityConfigurationChange
   */
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // A change into portrait is answered by requesting landscape.
    if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }


  /**
   * SeekBar.OnSeekBarChangeListener
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    String currentTime = formatTime(progress);
    // Reaching the maximum stops playback and reveals the seek controls. Other changes only
    // refresh the label during a drag; the position is applied on release.
    if (progress == seekBar.getMax()) {
      isPlaying =false;
      baseAV.stop(mPath);
      seekBar.setVisibility(View.VISIBLE);
      seekBarCurrentTime.setVisibility(View.VISIBLE);
      seekBarTotalTime.setVisibility(View.VISIBLE);
      needToRestart = true;
    } else {
      if (fromUser) {
        seekBarCurrentTime.setText(currentTime);
      }
    }
  }

  /**
   * Pauses playback and attaches a new surface while the user drags the seek bar.
   * @param seekBar
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    try {
      // A failed pause is only printed, and the surface swap below still goes ahead.
      baseAV.pause();
    } catch (IOException e) {
      e.printStackTrace();
    }
    surface = new SurfaceView(getApplicationContext());

    surface.setOnClickListener(v -> surfaceOnClickListener());

    // Inserting at index 0 pushes the current surface to index 1, which onStopTrackingTouch
    // removes when the drag ends.
    relativeLayout.addView(surface, 0);
    surface.setRotation(180);
    // if video url path can not play
    VideoPlayer videoPlayer = baseAV.mUriVideoPlayer.get(mPath);
    // No video player for the path means playback never started, so the new surface is left
    // unattached.
    if (videoPlayer == null) {
      Toast.makeText(this, "error, please select again", Toast.LENGTH_SHORT).show();
      return;
    }
    videoPlayer.setHolder(surface.getHolder());
  }

  /***
   * Resumes playback and seeks both players to the chosen position.
   * @param seekBar
   */
  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Playback stopped at the end stays stopped; only a running one resumes.
    if (isPlaying) {
      baseAV.resume();
    }
    relativeLayout.removeViewAt(1);
    if (baseAV.mUriVideoPlayer.get(mPath) == null || baseAV.mUriAudioPlayer.get(mPath) == null) {
      Toast.makeText(this, "error, please select again", Toast.LENGTH_SHORT).show();
      return;
    }
    // Converts seconds to microseconds, for example 42 becomes 42,000,000. The int product stays
    // in range up to 2147 seconds.
    int currentTimeUs = seekBar.getProgress() * 1000 * 1000;
    baseAV.mUriAudioPlayer.get(mPath).setCurrentTime(currentTimeUs);
    baseAV.mUriVideoPlayer.get(mPath).setCurrentTime(currentTimeUs);
  }

  /**
   * Minutes are not padded or wrapped into hours: 125 gives "2:05" and 3700 gives "61:40".
   */
  private String formatTime(int total) {
    int minute = total / 60;
    int second = total % 60;
    if (second < 10) {
      return minute + ":" + "0" + second;
    }
    return minute + ":" + second;
  }
}
