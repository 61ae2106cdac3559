/*
 * Plays one video in an endless loop, choosing the downloaded file when it exists and otherwise
 * streaming from the URL while asking the service to download it again. Playback starts when the
 * player is prepared. On completion the path is set again from mFilePath and playback restarts, so
 * a "video download compeleted" EventBus event switches the following loops to the local file.
 * Tapping the foreground opens GalleryActivity under the same conditions as the other screensaver
 * fragments and then finishes the activity.
 */
package com.xiaomi.mihome.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.devbrackets.android.exomedia.EMVideoView;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.model.VideoEvent;
import com.xiaomi.mihomemanager.GalleryActivity;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ScreenSaverActivity;
import com.xiaomi.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenSaverVideoFragment extends Fragment {

    private EMVideoView mVideoView;
    private View mForeground;
    /**
     * Written by the EventBus handler and read by the completion listener, which sets it as the
     * path for the next loop.
     */
    private volatile String mFilePath;
    private String mVideoName;

    public static ScreenSaverVideoFragment newInstance() {
        return new ScreenSaverVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if ((MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.is_landscape != null)) {
            if ("0".equalsIgnoreCase(MiHomeManagerService.sInfo.is_landscape)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        View v = inflater.inflate(R.layout.video_fragment, container, false);
        // Runs before the EventBus registration, so mVideoView is bound before any event or
        // listener can use it.
        initView(v);
        EventBus.getDefault().register(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are attached here because mVideoView is bound during onCreateView.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.setVideoPath(mFilePath);
                mVideoView.start();
            }
        });
    }

    /**
     * Dereferences sInfo and vedio_url without null checks. The file name is the text after the
     * last '/', which initView looks up in the download folder; default player controls are turned
     * off.
     */
    private void initView(View view) {
        String videoUrl = ScreenSaverActivity.PATH + "/Download/";

        mVideoView = (EMVideoView) view.findViewById(R.id.videoView);
        mVideoName = MiHomeManagerService.sInfo.vedio_url.substring(MiHomeManagerService.sInfo.vedio_url.lastIndexOf("/") + 1);
        if (FileUtils.isFileExist(videoUrl + mVideoName)) {
            mFilePath = videoUrl + mVideoName;
        } else {
            mFilePath = MiHomeManagerService.sInfo.vedio_url;
            // Streams from the URL for now and asks the service to fetch the file; the images
            // fragment passes 0 instead of 1 to the same call.
            MiHomeManagerService.downFailedFile(mFilePath, 1);
        }
        mVideoView.setVideoPath(mFilePath);
        mVideoView.requestFocus();
        mVideoView.setDefaultControlsEnabled(false);

        mForeground = view.findViewById(R.id.foregrd);
        mForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((MiHomeManagerService.sInfo != null) && (MiHomeManagerService.sInfo.price_pic_url != null) && !TextUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url.trim()) &&
                        (MiHomeManagerService.sInfo.details != null) && !ScreenSaverActivity.isClick) {
                    ScreenSaverActivity.isClick = true;
                    Intent intent = new Intent(getActivity(), GalleryActivity.class);
                    startActivity(intent);
                }
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the player and stops event delivery together, since the event handler only sets
        // a path for this view.
        mVideoView.release();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(VideoEvent event) {
        // The message text must match exactly; the new path takes effect at the next completion.
        if (TextUtils.equals(event.getMsg(), "video download compeleted")) {
            mFilePath = ScreenSaverActivity.PATH + "/Download/" + mVideoName;
        }
    }
}
