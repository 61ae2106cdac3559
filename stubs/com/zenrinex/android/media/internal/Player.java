// Stand-in for the 360° player engine: it plays one source through android.media.MediaPlayer and posts its events to the owner's handler under the engine's event codes.
package com.zenrinex.android.media.internal;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.zenrinex.android.media.BandwidthEstimator;
import com.zenrinex.android.media.MediaPlayer;
import com.zenrinex.android.media.MetaData;
import com.zenrinex.android.media.RepresentationSelector;
import com.zenrinex.android.media.TrackInfo;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Plays one source through android.media.MediaPlayer and forwards that player's callbacks to the
 * owner's handler under the event codes below. Until the source is prepared, the track list is
 * empty, the position is 0 and the duration is -1. Metadata, statistics, representation, bandwidth
 * and buffer-size calls give fixed or empty results whatever the source holds.
 */
public class Player {
    private static final String TAG = "Player";

    // Event codes, as com.zenrinex.android.media.MediaPlayer reads them.
    private static final int MSG_PREPARED = 1;
    private static final int MSG_ERROR = 3;
    private static final int MSG_BUFFERING_START = 4;
    private static final int MSG_BUFFERING_END = 5;
    private static final int MSG_SEEK_COMPLETE = 6;
    private static final int MSG_PLAYBACK_COMPLETE = 8;
    private static final int MSG_VIDEO_SIZE_CHANGED = 9;
    private static final int MSG_RENDERING_START = 12;
    private static final int MSG_BUFFERING_UPDATE = 13;
    private static final int MSG_VIDEO_OUTPUT_TIMESTAMP_MS = 15;

    private final Handler mEventHandler;
    private final android.media.MediaPlayer mPlayer = new android.media.MediaPlayer();
    private final Map<String, Integer> mCustomVideoParameters = new HashMap<String, Integer>();
    private MediaPlayer.Mode mEditMode = MediaPlayer.Mode.PLAYBACK;
    private String mPath;
    private boolean mDataSourceFailed;
    /** Set once prepared; the position, duration and tracks are known from then on. */
    private volatile boolean mPrepared;

    public Player(Handler eventHandler, Context context, int audioSessionId) {
        mEventHandler = eventHandler;
        if (audioSessionId != 0) {
            mPlayer.setAudioSessionId(audioSessionId);
        }
        EventForwarder forwarder = new EventForwarder();
        mPlayer.setOnPreparedListener(forwarder);
        mPlayer.setOnCompletionListener(forwarder);
        mPlayer.setOnSeekCompleteListener(forwarder);
        mPlayer.setOnErrorListener(forwarder);
        mPlayer.setOnInfoListener(forwarder);
        mPlayer.setOnBufferingUpdateListener(forwarder);
        mPlayer.setOnVideoSizeChangedListener(forwarder);
    }

    private class EventForwarder implements android.media.MediaPlayer.OnPreparedListener,
            android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnSeekCompleteListener,
            android.media.MediaPlayer.OnErrorListener, android.media.MediaPlayer.OnInfoListener,
            android.media.MediaPlayer.OnBufferingUpdateListener, android.media.MediaPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            mPrepared = true;
            post(MSG_PREPARED, 0, 0, null);
        }

        @Override
        public void onCompletion(android.media.MediaPlayer mp) {
            post(MSG_PLAYBACK_COMPLETE, 0, 0, null);
        }

        @Override
        public void onSeekComplete(android.media.MediaPlayer mp) {
            post(MSG_SEEK_COMPLETE, 0, 0, null);
        }

        /**
         * Returning true marks the error handled, so android.media.MediaPlayer does not go on to
         * call onCompletion after it.
         */
        @Override
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            post(MSG_ERROR, what, extra, null);
            return true;
        }

        @Override
        public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
            switch (what) {
                case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    post(MSG_BUFFERING_START, extra, 0, null);
                    return true;
                case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    post(MSG_BUFFERING_END, extra, 0, null);
                    return true;
                case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    post(MSG_RENDERING_START, 0, 0, null);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            post(MSG_BUFFERING_UPDATE, percent, 0, null);
        }

        @Override
        public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
            post(MSG_VIDEO_SIZE_CHANGED, width, height, null);
        }
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        mEventHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void setEditMode(MediaPlayer.Mode mode) {
        mEditMode = mode;
    }

    public int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    public void setAudioSessionId(int sessionId) {
        mPlayer.setAudioSessionId(sessionId);
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    /**
     * A path or a URL. A failure is reported as an error when preparing. A length given as the
     * open-ended (1 << 59) - 1 with offset 0 means the whole file or stream.
     */
    public void setDataSource(String path, long offset, long length) {
        reset();
        mPath = path;
        try {
            if (offset == 0) {
                mPlayer.setDataSource(path);
            } else {
                FileInputStream in = new FileInputStream(path);
                try {
                    mPlayer.setDataSource(in.getFD(), offset, length);
                } finally {
                    in.close();
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "setDataSource failed: " + path, e);
            mDataSourceFailed = true;
        }
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        reset();
        mPath = null;
        try {
            mPlayer.setDataSource(fd, offset, length);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "setDataSource failed: " + fd, e);
            mDataSourceFailed = true;
        }
    }

    private void reset() {
        mPrepared = false;
        mDataSourceFailed = false;
        mPlayer.reset();
    }

    /**
     * Unlike prepareAsync, a successful synchronous prepare posts no MSG_PREPARED; only the flag
     * is set.
     */
    public boolean prepare() {
        if (mDataSourceFailed) {
            return false;
        }
        try {
            mPlayer.prepare();
            mPrepared = true;
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "prepare failed", e);
            return false;
        }
    }

    public void prepareAsync() {
        if (mDataSourceFailed) {
            post(MSG_ERROR, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, null);
            return;
        }
        mPlayer.prepareAsync();
    }

    public void start() {
        mPlayer.start();
    }

    public void resume() {
        mPlayer.start();
    }

    public void pause() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPrepared) {
            mPlayer.stop();
            mPrepared = false;
        }
    }

    public void release() {
        mPrepared = false;
        mPlayer.release();
    }

    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    /** 0 before the source is prepared. */
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    /** -1 before the source is prepared. */
    public int getDurationMs() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    public MediaFormat getVideoFormat() {
        MediaFormat format = new MediaFormat();
        format.setInteger(MediaFormat.KEY_WIDTH, mPlayer.getVideoWidth());
        format.setInteger(MediaFormat.KEY_HEIGHT, mPlayer.getVideoHeight());
        return format;
    }

    public void setVideoScalingMode(int mode) {
        mPlayer.setVideoScalingMode(mode);
    }

    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    public void setSpeed(float speed) {
        mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(speed));
    }

    public boolean hasAudio() {
        for (TrackInfo track : getTrackInfo()) {
            if (track.getTrackType() == TrackInfo.TrackType.AUDIO) {
                return true;
            }
        }
        return false;
    }

    /** Empty before the source is prepared. */
    public TrackInfo[] getTrackInfo() {
        if (!mPrepared) {
            return new TrackInfo[0];
        }
        android.media.MediaPlayer.TrackInfo[] tracks = mPlayer.getTrackInfo();
        TrackInfo[] result = new TrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            switch (tracks[i].getTrackType()) {
                case android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO:
                    result[i] = new TrackInfo(TrackInfo.TrackType.VIDEO);
                    break;
                case android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                    result[i] = new TrackInfo(TrackInfo.TrackType.AUDIO);
                    break;
                case android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                case android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE:
                    result[i] = new TrackInfo(TrackInfo.TrackType.SUBTITLE);
                    break;
                default:
                    result[i] = new TrackInfo(TrackInfo.TrackType.UNKNOWN);
                    break;
            }
        }
        return result;
    }

    /** Representations belong to adaptive streams, which this engine does not play. */
    public void selectTrack(boolean select, int index, Vector<Integer> representations) {
        if (select) {
            mPlayer.selectTrack(index);
        } else {
            mPlayer.deselectTrack(index);
        }
    }

    /** No adaptive streams, so there is nothing to select. */
    public void setRepresentationSelector(RepresentationSelector selector) {
    }

    /** android.media.MediaPlayer measures no bandwidth to report. */
    public void setBandwidthEstimator(BandwidthEstimator estimator) {
    }

    /** android.media.MediaPlayer sizes its own buffer. */
    public void setMaxBufferSize(int bytes) {
    }

    public MediaPlayer.Statistics getStatistics() {
        return new MediaPlayer.Statistics(0, null, mPath);
    }

    /** android.media.MediaPlayer reads none of the container's own keys (display mode, gyro data). */
    public MetaData getMediaMetaData() {
        return new MetaData();
    }

    public void setCustomVideoConfigurationParameter(String key, int value) {
        mCustomVideoParameters.put(key, value);
    }

    /** 0 when the key was never set. */
    public int getCustomVideoConfigurationParameter(String key) {
        Integer value = mCustomVideoParameters.get(key);
        return value != null ? value : 0;
    }

    /** In PREVIEW the rendered frame times drive the timeline (item ends, progress). */
    public void setRenderedVideoTimeStamp(long timestampMs) {
        // In any other mode the timestamp is dropped and nothing is posted.
        if (mEditMode == MediaPlayer.Mode.PREVIEW) {
            post(MSG_VIDEO_OUTPUT_TIMESTAMP_MS, 0, 0, Integer.valueOf((int) timestampMs));
        }
    }
}
