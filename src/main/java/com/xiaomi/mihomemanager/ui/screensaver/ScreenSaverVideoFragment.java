/*
 * Plays one looping screensaver video with ExoPlayer and, on the small screen of a fold device,
 * also loops a frame animation loaded from assets. onCreateView sets the screen orientation from
 * static config, inflates the layout, runs initView and registers on the EventBus. initView picks
 * the video name and source: the local copy under Constant.RESOURCE_PATH, or else the remote URL,
 * which also starts a download. onActivityCreated then builds the player from mFilePath.
 * onDestroyView releases the player, unregisters and stops the animation, so these steps are tied
 * to the view's lifetime.
 */
package com.xiaomi.mihomemanager.ui.screensaver;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.exoplayer.ExoLoadControl;
import com.xiaomi.mihomemanager.frameanimation.FrameAnimationView;
import com.xiaomi.mihomemanager.frameanimation.FrameDrawable;
import com.xiaomi.mihomemanager.model.VideoEvent;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.ui.GalleryActivity;
import com.xiaomi.mihomemanager.ui.SettingsActivity;
import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenSaverVideoFragment extends Fragment {

    private static final String TAG = ScreenSaverVideoFragment.class.getSimpleName();
    /**
     * Used both as the asset folder that holds the frames and as the prefix that the sort pattern
     * expects before each frame number, as in "fold-12.png".
     */
    private static final String FRAME_NAME = "fold";

    private PlayerView playerView;
    /**
     * Volatile because onEvent runs on whatever thread posts the VideoEvent (EventBus's default
     * posting mode), while playVideo reads the field on the main thread.
     */
    private volatile String mFilePath;
    /**
     * Last path segment of the chosen source URL; it stays null when no matching config is
     * present.
     */
    private String mVideoName;
    private FrameAnimationView mFrameAnimationView;
    private SimpleExoPlayer simpleExoPlayer;

    public static ScreenSaverVideoFragment newInstance() {
        return new ScreenSaverVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // New-version config wins when sScreenData exists: 0 means portrait and any other value
        // means landscape. Otherwise the legacy is_landscape decides: "0" gives portrait, "1"
        // gives landscape, and null or missing info gives portrait. Any other string leaves the
        // orientation unchanged.
        if(MiConfig.sIsNewVersion && MiConfig.sScreenData != null){
            if(MiConfig.sScreenData.orientation == 0){
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }else {
            if (MiHomeManagerService.sInfo != null) {
                if (MiHomeManagerService.sInfo.is_landscape == null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    if ("0".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if ("1".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }else{
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        View view = inflater.inflate(R.layout.video_fragment, container, false);
        initView(view);
        // Paired with the unregister in onDestroyView; registering the same subscriber twice
        // without unregistering makes EventBus throw.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView has already set mFilePath by the time the player is
        // built.
        playVideo();
    }

    private void initView(View view) {
        String path = Constant.RESOURCE_PATH;
        playerView = view.findViewById(R.id.player_view);
        // A fold device uses vedio_url on the large screen and vedio_url2 on the small one. Other
        // devices use the first urlList entry in new-version mode and vedio_url otherwise. The
        // substring after the last "/" gives the file name, for example "a/b/clip.mp4" gives
        // "clip.mp4". A value with no slash is kept whole, because lastIndexOf returns -1 and -1 +
        // 1 = 0.
        if (Device.IS_FOLD_DEVICE) {
            if (Device.inLargeScreen()) {
                if (MiHomeManagerService.sInfo != null && !TextUtils.isEmpty(MiHomeManagerService.sInfo.vedio_url)) {
                    mVideoName = MiHomeManagerService.sInfo.vedio_url.substring(MiHomeManagerService.sInfo.vedio_url.lastIndexOf("/") + 1);
                }
            } else {
                if(MiHomeManagerService.sInfo != null && !TextUtils.isEmpty(MiHomeManagerService.sInfo.vedio_url2))
                    mVideoName = MiHomeManagerService.sInfo.vedio_url2.substring(MiHomeManagerService.sInfo.vedio_url2.lastIndexOf("/") + 1);
            }
        } else {
            if (MiConfig.sIsNewVersion) {
                if (MiConfig.sScreenData != null && MiConfig.sScreenData.urlList != null && MiConfig.sScreenData.urlList.size() > 0) {
                    mVideoName = MiConfig.sScreenData.urlList.get(0).substring(MiConfig.sScreenData.urlList.get(0).lastIndexOf("/") + 1);
                }
            }else if(MiHomeManagerService.sInfo != null && !TextUtils.isEmpty(MiHomeManagerService.sInfo.vedio_url)){
                mVideoName = MiHomeManagerService.sInfo.vedio_url.substring(MiHomeManagerService.sInfo.vedio_url.lastIndexOf("/") + 1);
            }
        }

        // A cached local file is played from disk. Otherwise the same branch rules choose the
        // remote URL to stream, and NetroidDownLoadUtil is asked to fetch it into RESOURCE_PATH.
        // Completion is reported back through onEvent.
        if (FileUtils.isFileExist(path + mVideoName)) {
            mFilePath = path + mVideoName;
        } else {
            if (Device.IS_FOLD_DEVICE) {
                if(MiHomeManagerService.sInfo != null) {
                    if (Device.inLargeScreen()) {
                        mFilePath = MiHomeManagerService.sInfo.vedio_url;
                    } else {
                        mFilePath = MiHomeManagerService.sInfo.vedio_url2;
                    }
                }
            } else {
                if (MiConfig.sIsNewVersion) {
                    if (MiConfig.sScreenData != null && MiConfig.sScreenData.urlList != null && MiConfig.sScreenData.urlList.size() > 0) {
                        mFilePath = MiConfig.sScreenData.urlList.get(0);
                    }
                }else if(MiHomeManagerService.sInfo != null){
                    mFilePath = MiHomeManagerService.sInfo.vedio_url;
                }
            }
            NetroidDownLoadUtil.getInstance().downFailedFile(Constant.RESOURCE_PATH, mFilePath, 1);
        }

        // Taps do nothing while pref_status_bar_enable is false. SplashActivity is chosen when an
        // SKU pref is set, in new-version mode, or when the legacy info has no price_pic_url.
        // Otherwise SMART_PRODUCT_TYPE picks SplashActivity or GalleryActivity, but only when
        // details exist and no earlier click is recorded. isClick is set before any launch.
        view.findViewById(R.id.foregrd).setOnClickListener((View v) -> {
            boolean enable = Preference.getBooleanPref(MiHomeApp.getContext(), "pref_status_bar_enable", true);
            if (!enable) {
                return;
            }

            Intent intent = null;
            String sku = Preference.getStringPref(MiHomeApp.getContext(), "pref_show_mj_device_sku", "");
            if (!TextUtils.isEmpty(sku)) {
                ScreenSaverActivity.isClick = true;
                intent = new Intent(getActivity(), SplashActivity.class);
            } else if (MiConfig.sIsNewVersion) {
                ScreenSaverActivity.isClick = true;
                intent = new Intent(getActivity(), SplashActivity.class);
            } else {
                if (MiHomeManagerService.sInfo != null) {
                    if (StringUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url)) {
                        ScreenSaverActivity.isClick = true;
                        intent = new Intent(getActivity(), SplashActivity.class);
                    } else {
                        if (MiHomeManagerService.sInfo.details != null && !ScreenSaverActivity.isClick) {
                            ScreenSaverActivity.isClick = true;
                            if (TextUtils.equals(Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_TYPE, "MiPhone"), "MiPhone")) {
                                intent = new Intent(getActivity(), SplashActivity.class);
                            } else {
                                intent = new Intent(getActivity(), GalleryActivity.class);
                            }
                        }
                    }
                }
            }

            // On a fold device the target is started only on the large screen. After the pref
            // check, the activity is finished in every case, even when no intent was chosen.
            if (intent != null) {
                if (Device.IS_FOLD_DEVICE) {
                    if (Device.inLargeScreen()) {
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
            getActivity().finish();
        });
        FrameLayout foldTipLayout = view.findViewById(R.id.fold_tip_layout);
        mFrameAnimationView = view.findViewById(R.id.frame_animation);
        // The fold tip and its animation appear only on the small screen of a fold device.
        if (Device.IS_FOLD_DEVICE && !Device.inLargeScreen()) {
            foldTipLayout.setVisibility(View.VISIBLE);
            initFoldAnimation();
        } else {
            foldTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The player is released before unregistering. The animation view is stopped and its
        // listener cleared whether or not initFoldAnimation ever started it.
        releasePlayer();
        EventBus.getDefault().unregister(this);
        mFrameAnimationView.stop();
        mFrameAnimationView.setOnFrameListener(null);
        super.onDestroyView();

    }

    @Subscribe
    public void onEvent(VideoEvent event) {
        // Only this exact message is handled. It points mFilePath at the downloaded file but does
        // not restart a player that is already prepared.
        if (TextUtils.equals(event.getMsg(), "video download compeleted")) {
            mFilePath = Constant.RESOURCE_PATH + mVideoName;
        }
    }

    private void playVideo() {
        // A null or empty path creates no player, so releasePlayer later finds nothing to release.
        if (!TextUtils.isEmpty(mFilePath)) {
            try {
                // REPEAT_MODE_ALL loops the single item, and playWhenReady starts playback as soon
                // as prepare has buffered enough under the custom load control.
                simpleExoPlayer = new SimpleExoPlayer.Builder(getActivity()).setLoadControl(new ExoLoadControl()).build();
                simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                simpleExoPlayer.setPlayWhenReady(true);
                playerView.setPlayer(simpleExoPlayer);
                playerView.setUseController(false);
                playerView.requestFocus();
                MediaItem mediaItem = MediaItem.fromUri(mFilePath);
                simpleExoPlayer.setMediaItem(mediaItem);
                simpleExoPlayer.prepare();

            } catch (Exception e) {
                // Setup errors are only logged. A player built before the failure stays assigned
                // and is still released in onDestroyView.
                Log.e(TAG, e.toString());
            }
        }
    }

    private void releasePlayer() {
        // The null check and the reset to null make repeated calls do nothing.
        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }
    }

    private void initFoldAnimation() {
        List<String> frameFileNames = null;
        try {
            // AssetManager.list returns bare names inside the folder, not paths. An IOException
            // leaves the list null and skips the animation.
            String[] names = getActivity().getAssets().list(FRAME_NAME);
            if (names != null) {
                frameFileNames = Arrays.asList(names);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (frameFileNames != null) {
            // Frames are sorted by number, not as strings. The lookbehind and lookahead pattern
            // captures the text between "fold-" and "png", so "fold-10.png" yields 10. This puts
            // "fold-2.png" before "fold-10.png", where string order would put 10 first. Names that
            // do not match, or whose capture is not a number, compare as equal.
            Collections.sort(frameFileNames, new Comparator<String>() {
                private final String MATCH_FRAME_NUM = String.format("(?<=%s-).*(?=.png)", FRAME_NAME);
                private final Pattern pattern = Pattern.compile(MATCH_FRAME_NUM);

                @Override
                public int compare(String lName, String rName) {
                    try {
                        Matcher l = pattern.matcher(lName);
                        Matcher r = pattern.matcher(rName);
                        if (l.find() && r.find()) {
                            int lNum = Integer.valueOf(l.group());
                            int rNum = Integer.valueOf(r.group());
                            return lNum - rNum;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
            List<FrameDrawable> list = new ArrayList<>();
            for (String name : frameFileNames) {
                String assetPath = FRAME_NAME + "/" + name;
                // Each frame lasts 50 ms, so for example 20 frames make a one-second cycle.
                FrameDrawable drawable = new FrameDrawable(assetPath, 50L);
                list.add(drawable);
            }
            // setOneShot(false) makes the animation repeat until onDestroyView stops it.
            mFrameAnimationView.setOneShot(false);
            mFrameAnimationView.addFrameDrawable(list);
            mFrameAnimationView.setOnFrameListener(new FrameAnimationView.OnFrameListener() {
                @Override
                public void onFrameStart() {
                    Log.d(TAG, "帧动画播放开始！");
                }

                @Override
                public void onFrameEnd() {
                    Log.d(TAG, "帧动画播放结束！");
                }
            });
            mFrameAnimationView.start();

        }

    }
}
