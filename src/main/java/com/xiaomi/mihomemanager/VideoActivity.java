/*
 * Plays the video named by MiHomeManagerService.sInfo with the screen kept on, and finishes when
 * playback completes. onResume uses a local copy under ScreenSaverActivity.PATH + "/Download/" if
 * one exists. Otherwise it plays the remote URL directly and passes it to
 * MiHomeManagerService.downFailedFile. Playback starts only once the player is prepared, and
 * onPause resets the view so the next onResume can load the video again.
 */
package com.xiaomi.mihomemanager;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;

import com.devbrackets.android.exomedia.EMVideoView;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.utils.FileUtils;

public class VideoActivity extends Activity {
    private volatile String mFilePath;
    private EMVideoView mVideoView;
    private String mVideoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.video_fragment);
        mVideoView = (EMVideoView) findViewById(R.id.videoView);
    }

    @Override
    public void onResume() {
        // Marks for ScreenSaverActivity that the video screen has been shown, on every resume.
        ScreenSaverActivity.video_back = true;
        if (mVideoView == null) {
            mVideoView = (EMVideoView) findViewById(R.id.videoView);
        }
        // With no info there is nothing to play; super.onResume still runs before finishing
        // because Android requires the super call.
        if (MiHomeManagerService.sInfo == null) {
            super.onResume();
            finish();
            return;
        }
        String video_path = ScreenSaverActivity.PATH + "/Download/";
        // The local file name is the URL text after its last slash, e.g. ".../media/clip.mp4"
        // gives "clip.mp4".
        mVideoName = MiHomeManagerService.sInfo.vedio_url.substring(MiHomeManagerService.sInfo.vedio_url.lastIndexOf("/") + 1);
        if (FileUtils.isFileExist(video_path + mVideoName)) {
            mFilePath = video_path + mVideoName;
            mVideoView.setVideoPath(mFilePath);
        } else {
            mFilePath = MiHomeManagerService.sInfo.vedio_url;
            MiHomeManagerService.downFailedFile(mFilePath, 1);
        }
        mVideoView.setVideoPath(mFilePath);
        mVideoView.requestFocus();
        mVideoView.setDefaultControlsEnabled(false);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                VideoActivity.this.finish();
            }
        });
        super.onResume();
    }

    @Override
    public void onPause() {
        // Releases the current playback on pause so resources are not held while hidden.
        mVideoView.reset();
        super.onPause();
    }

}
