// Stand-in for com.miui.myplayer's BaseAV: plays a video file or URL through android.media.MediaPlayer, with one AudioPlayer and one VideoPlayer per source.
package com.miui.myplayer.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.miui.myplayer.decoder.AudioPlayer;
import com.miui.myplayer.decoder.VideoPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseAV {
    private static final String TAG = "BaseAV";
    private static BaseAV sBaseAV;

    /**
     * The players of each started source, by the path given to start.
     */
    public final Map<String, AudioPlayer> mUriAudioPlayer = new HashMap<>();
    public final Map<String, VideoPlayer> mUriVideoPlayer = new HashMap<>();

    /**
     * The players still playing or paused, by path; each AudioPlayer owns its MediaPlayer.
     */
    private final Map<String, AudioPlayer> mPlaying = new HashMap<>();
    private SurfaceHolder mHolder;
    private boolean mLooping;
    private String mDataSource;
    private String mCurrentPath;

    public static synchronized BaseAV getBaseAV() {
        if (sBaseAV == null) {
            sBaseAV = new BaseAV();
        }
        return sBaseAV;
    }

    /**
     * holder is where the next started video shows.
     */
    public void setContext(Context context, SurfaceHolder holder) {
        mHolder = holder;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /**
     * A file path or URL, played by the next start.
     */
    public void setDataSourceFile(String path) {
        mDataSource = path;
    }

    /**
     * Registers the players under path and plays the data source once it is prepared. A source
     * that cannot be opened is logged and stays silent.
     */
    public void start(String path) {
        stop(path);
        final MediaPlayer player = new MediaPlayer();
        final AudioPlayer audioPlayer = new AudioPlayer(player);
        VideoPlayer videoPlayer = new VideoPlayer(player);
        mPlaying.put(path, audioPlayer);
        mUriAudioPlayer.put(path, audioPlayer);
        mUriVideoPlayer.put(path, videoPlayer);
        mCurrentPath = path;
        if (mHolder != null) {
            videoPlayer.setHolder(mHolder);
        }
        player.setLooping(mLooping);
        player.setOnPreparedListener(mp -> audioPlayer.onPrepared());
        player.setOnCompletionListener(mp -> audioPlayer.onCompletion());
        player.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "cannot play " + mDataSource + ": error " + what + "/" + extra);
            return true;
        });
        try {
            player.setDataSource(mDataSource);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + mDataSource + ": " + e);
        }
    }

    /**
     * Ends playback of path and frees its player; its entries in the maps stay until replaced.
     */
    public void stop(String path) {
        AudioPlayer audioPlayer = mPlaying.remove(path);
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    public void pause() throws IOException {
        AudioPlayer audioPlayer = mPlaying.get(mCurrentPath);
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    public void resume() {
        AudioPlayer audioPlayer = mPlaying.get(mCurrentPath);
        if (audioPlayer != null) {
            audioPlayer.resume();
        }
    }

    /**
     * The switch would turn the sound effect on or off; MediaPlayer plays without one, so
     * nothing changes.
     */
    public void toggleButton() {
    }

    private BaseAV() {
    }
}
