/*
 * Wraps an internal Player in an Android-style playback state machine, and adds PREVIEW and EXPORT
 * modes that play a sequence of editor items alongside a looping background-music Player. Each
 * Player gets a Handler on its own HandlerThread. PlayerEventHandler changes mState under
 * mStateLock and copies each event to CallbackDispatcher, which runs on the constructing thread's
 * looper (or the main looper) and calls listeners while holding mListenerLock. Control methods
 * check mState first and then throw, ignore the call, or report an invalid-state error as message
 * 3. In the edit modes setEditMode must come before setDataSource(MediaEditorInfo), the dispatcher
 * advances items as timestamps arrive, and audio buffers and video timestamps are queued for an
 * outside consumer that drains them with the pop methods.
 */
package com.zenrinex.android.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zenrinex.android.media.internal.Player;
import com.zenrinex.android.media.internal.VideoThread;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Vector;

/**
 * MediaPlayer class can be used to control playback of audio/video files and streams.
 */
public class MediaPlayer {
    /**
     * Scaling modes accepted by setVideoScalingMode; any other value makes it throw
     * IllegalArgumentException.
     */
    public final static int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    public final static int VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING = 2;

    /**
     * Interface definition of a callback to be invoked when the
     * video size is first known or updated.
     */
    public interface OnVideoSizeChangedListener {
        /**
         * Called to notify the client of changes in video dimensions.
         * {@code mediaPlayer} changed the size of the video content.
         * {@code width} video width.
         * {@code height} video height.
         */
        void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);
    }


    /**
     * Interface definition for a callback to be invoked when there has
     * been an error during an asynchronous operation (other errors
     * will throw exceptions at  method call time).
     */
    public interface OnErrorListener {

        /**
         * Called to indicate an error.
         * {@code mediaPlayer} the MediaPlayer the error pertains to.
         * {@code what} the type of error that has occurred.
         * {@code extra} an extra code, specific to the error.
         * @return True if the method handled the error, false if it didn't.
         * Returning false, or not having an OnErrorListener at all, will
         * cause the OnCompletionListener to be called.
         */
        boolean onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    /**
     * Receives message 17 from CallbackDispatcher, but only while mState is PREPARING or PLAYING;
     * as dispatched here, what is always 0.
     */
    public interface OnVideoBadDataListener {
        void onVideoBadData(MediaPlayer mediaPlayer, int what);
    }

    /**
     * Interface definition of a callback to be invoked when the
     * player has the corresponding data for the text track, as soon
     * as the data is available during playback.
     */
    public interface OnSubtitleDataListener {
        /**
         * Called to indicate an avaliable timed text
         * {@code mediaPlayer} the MediaPlayer the info pertains to.
         * {@code data} the subtitle data.
         */
        void onSubtitleData(MediaPlayer mediaPlayer, SubtitleData data);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the mediaPlayer.
     */
    public interface OnInfoListener {

        /**
         * Called to indicate an info or a warning.
         * {@code mediaPlayer} the MediaPlayer the info pertains to.
         * {@code what} the type of info or warning.
         * <ul>
         * <li>701 buffering beginning
         * <li>702 buffering end
         * <li>3 rendering start
         * </ul>
         * {@code extra} an extra code, specific to the info.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(MediaPlayer mediaPlayer, int what, int extra);
    }

    /**
     * Interface definition for a callback to be invoked indicating
     * buffering status of a media resource.
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update the buffering status of a media stream.
         *
         * {@code mediaPlayer} the MediaPlayer the update pertains to.
         * {@code percent} the buffered percentage reported by the player.
         */
        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);
    }

    /**
     * Called for message 14, with the sample taken from the message object.
     */
    public interface OnVideoOutputSampleListener {
        void onVideoOutputSample(MediaPlayer mediaPlayer, VideoThread.VideoOutputSample videoOutputSample);
    }

    /**
     * Called for message 10, with the Statistics object carried by the message.
     */
    public interface OnRepresentationChangedListener {
        void onRepresentationChanged(MediaPlayer mediaPlayer, Statistics statistics);
    }

    /**
     * Message 11 is routed by arg1: 1 calls onOutputControlInfo and 2 calls onOutputBlocked, while
     * other values are only logged; PlayerEventHandler drops arg1 2 while the player is PREPARING
     * or PREPARED.
     */
    public interface OnOutputControlEventListener {
        void onOutputBlocked(MediaPlayer mediaPlayer, OutputBlockedInfo outputBlockedInfo);

        void onOutputControlInfo(MediaPlayer mediaPlayer, OutputControlInfo outputControlInfo);
    }

    /**
     * Interface definition for a callback to be invoked when a
     * seek operation has been completed.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         * {@code mediaPlayer} the MediaPlayer that issued the seek operation.
         */
        void onSeekComplete(MediaPlayer mediaPlayer);
    }

    /**
     * Interface definition for a callback to be invoked when a
     * playback has been completed.
     */
    public interface OnCompletionListener {
        /**
         * Called to indicate the completion of a playback operation.
         * {@code mediaPlayer} the MediaPlayer that issued the completion operation.
         */
        void onCompletion(MediaPlayer mediaPlayer);
    }

    /**
     * Interface definition for a callback to be invoked when a
     * playback has been prepared.
     */
    public interface OnPreparedListener {
        /**
         * Called when the mediaPlayer is ready for playback.
         * {@code mediaPlayer} the MediaPlayer that is ready for playback.
         */
        void onPrepared(MediaPlayer mediaPlayer);
    }

    /**
     * Called for message 20 only in EXPORT mode; the value comes from MediaEditorInfo.getProgress
     * and is capped at 100 before delivery.
     */
    public interface OnExportProgressListener {
        void onExportProgress(MediaPlayer mediaPlayer, int perc);
    }

    /**
     * Called in EXPORT mode when the current item's end is detected and getNextItem returns null,
     * just before onCompletion.
     */
    public interface OnExportCompleteListener {
        void onExportComplete(MediaPlayer mediaPlayer);
    }

    /**
     * Payload cast from the message object before it is handed to onOutputControlInfo.
     */
    public static class OutputControlInfo {
        public MetaData info;
    }

    public static class OutputBlockedInfo {
        public static final int AUDIO_MUTED = 1;
        public static final int EXTERNAL_DISPLAY_BLOCKED = 2;
        public int what;
    }

    /**
     * Value holder for link speed, server address and video URI, returned by getStatistics and
     * passed to the representation listener; only the URI can change after construction.
     */
    public static class Statistics {

        private final String serverIP;
        private String videoURI;
        private final int linkSpeed;

        public Statistics(int linkSpeed, String serverIP, String videoURI) {
            this.linkSpeed = linkSpeed;
            this.serverIP = serverIP;
            this.videoURI = videoURI;
        }

        public int getLinkSpeed() {
            return linkSpeed;
        }

        public String getServerIP() {
            return serverIP;
        }

        public String getVideoUri() {
            return videoURI;
        }

        public void setVideoUri(String uri) {
            this.videoURI = uri;
        }
    }

    // Player states; mState is guarded by mStateLock.
    public enum State {
        /**
         * PlayerEventHandler sets PREPARED on event 1 and COMPLETED on event 8, and the control
         * methods set the other states; END is set by release, and most methods, reset included,
         * throw IllegalStateException in END.
         */
        IDLE, INITIALIZED, PREPARING, PREPARED, PLAYING, PAUSED, ERROR, END, COMPLETED,
    }

    public enum Mode {
        /**
         * PLAYBACK plays one data source. PREVIEW and EXPORT play the items of a MediaEditorInfo
         * with an optional music Player, and EXPORT mutes the main Player and queues samples and
         * timestamps for an outside consumer.
         */
        PLAYBACK, PREVIEW, EXPORT,
    }

    /**
     * Event thread and handler for the main Player; reset replaces both and release drops them.
     */
    private HandlerThread mPlayerEventThread;
    private Handler mPlayerEventHandler;

    /**
     * Separate event thread for the background-music Player, so its events are handled apart from
     * the main Player's thread.
     */
    private HandlerThread mBGMPlayerEventThread;
    private Handler mBGMPlayerEventHandler;

    /**
     * Delivers every listener callback on the looper chosen in the constructor; it is null only
     * when neither the constructing thread nor the process has a looper.
     */
    private final Handler mCallbackDispatcher;
    private Player mPlayer;
    private Player mBGMPlayer;
    /**
     * Main player state. Writes happen under mStateLock, and the event handlers and the dispatcher
     * read it from their own threads.
     */
    private State mState;
    /**
     * Background-music state as tracked here: INITIALIZED once its source is set, PREPARED when
     * its prepare event arrives, back to INITIALIZED on stop, and IDLE on reset.
     */
    private State mBGMPlayerState = State.IDLE;
    /**
     * Guards mState. Several methods hold it while calling into the Player, and because Java
     * monitors are reentrant, the nested blocks in seekTo and the nested setDataSource calls do
     * not deadlock.
     */
    private final Object mStateLock = new Object();

    /**
     * Guards every listener field. CallbackDispatcher holds it for the whole of each dispatch, so
     * a setter called from another thread waits until the running callback returns.
     */
    private final Object mListenerLock = new Object();
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnVideoBadDataListener mOnVideoBadDataListener;
    private OnErrorListener mOnErrorListener;
    private OnVideoOutputSampleListener mOnVideoOutputSampleListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnCompletionListener mOnCompletionListener;
    private OnPreparedListener mOnPreparedListener;
    private OnSubtitleDataListener mOnSubtitleDataListener;
    private OnRepresentationChangedListener mOnRepresentationChangedListener;
    private OnOutputControlEventListener mOnOutputControlEventListener;
    private OnExportProgressListener mOnExportProgressListener;
    private OnExportCompleteListener mOnExportCompleteListener;

    /**
     * Created by setWakeMode without reference counting; updateKeepDeviceAlive keeps it held
     * exactly while mState is PLAYING.
     */
    private PowerManager.WakeLock mWakeLock;
    private Context mContext;
    /**
     * Session ids are read from each Player at construction and handed to the new Players that
     * reset builds, so the ids survive a reset.
     */
    private int mAudioSessionId;
    private int mBGMAudioSessionId;
    /**
     * Holder from setDisplay. Its keep-screen-on flag follows mKeepScreenOn and the playing state,
     * and reset reattaches its surface to the new Player.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private Surface mSurface = null;
    private boolean mKeepScreenOn = false;

    /**
     * Guards mMediaEditorInfo. setDataSource and seekTo take it inside mStateLock, and the
     * dispatcher takes it inside mListenerLock.
     */
    private Object mMediaEditorInfoLock = new Object();
    private MediaEditorInfo mMediaEditorInfo;
    /**
     * Item currently loaded into the main Player in the edit modes; null until
     * setDataSource(MediaEditorInfo) finds a first item, and null again after the last item ends.
     */
    private MediaItem mCurItem = null;
    /**
     * Set by an edit-mode seekTo, and reset to null and -1 by stop, reset, release and at an
     * item's end; a positive mTargetPos makes the next prepared event seek there.
     */
    private MediaItem mTargetItem = null;
    private int mTargetPos = -1;
    /**
     * Set by play() from COMPLETED, so the next seek-complete event is consumed silently instead
     * of reaching the seek listener.
     */
    private boolean mSeekFromCompleted;
    private boolean mEditPrepared;
    /**
     * True while the seek to an item's clip start, issued from the prepared handling, is pending;
     * its seek-complete event is then reported as onPrepared instead of onSeekComplete.
     */
    private boolean mInternalSeek = false;

    // Presentation timestamp of a rendered video frame, in ms.
    public class videoTimeStamp {
        public long vpts_ms;
    }

    /**
     * Rendered video timestamps from message 15, drained by popVideoOutputTimeStamp. Each queue
     * has its own lock, and all are cleared by stop in the edit modes, by reset and by release.
     */
    private ArrayDeque<videoTimeStamp> mVideoTimestampQueue = new ArrayDeque<videoTimeStamp>();
    /**
     * Timestamps from message 16, queued only in EXPORT mode and only while there is a current
     * item.
     */
    private ArrayDeque<videoTimeStamp> mVideoTimestampExportQueue = new ArrayDeque<videoTimeStamp>();
    private long mFirstVTimeStamp = -1;
    private Object mVideoTimeStampQueueLock = new Object();
    private Object mVideoTimeStampExportQueueLock = new Object();

    /**
     * Encoded audio buffers from message 18, queued in EXPORT mode when the editor has no music
     * overlay, with timestamps already remapped through the current item.
     */
    private ArrayDeque<WriteBufferRef> mAudioEncodedSampleQueue = new ArrayDeque<WriteBufferRef>();
    private Object mAudioEncodedSampleQueueLock = new Object();

    /**
     * Decoded main-player audio from message 19, queued in EXPORT mode when the editor has a music
     * overlay, remapped the same way.
     */
    private ArrayDeque<WriteBufferRef> mAudioOutputSampleQueue = new ArrayDeque<WriteBufferRef>();
    private Object mAudioOutputSampleQueueLock = new Object();

    /**
     * Audio buffers from the background-music Player, queued directly by BGMPlayerEventHandler for
     * messages 11 and 19 with no remapping.
     */
    private ArrayDeque<WriteBufferRef> mBGMAudioOutputSampleQueue = new ArrayDeque<WriteBufferRef>();
    private Object mBGMAudioOutputSampleQueueLock = new Object();

    /**
     * Starts as PLAYBACK; setDataSource(MediaEditorInfo) returns without effect until setEditMode
     * changes the mode.
     */
    private Mode mEditMode = Mode.PLAYBACK;
    /**
     * True when the loaded item has a music clip and the music Player was given its source; it
     * gates the music pause, resume, stop and seek calls.
     */
    private boolean mHasMusicOverlay = false;;

    /**
     * Item-end bookkeeping in ms. Message 21 sets the last timestamp, export timestamps in message
     * 15 set the recorded one, and message 22 sets the first. -33 is the start and reset value,
     * and a negative recorded value turns the timestamp-based end test off.
     */
    private int mVideoItemLastTimestampMs = -33;
    private int mVideoItemLastRecordedTimestampMs = -33;
    private int mVideoItemFirstTimestampMs = 0;

    private String fileName = "/sdcard/dump_bgm_audio_frame_output_buffer";
    FileOutputStream outputStream;

    private static final String TAG = "MediaPlayer";
    private static final boolean LOGS_ENABLED = true;
    /**
     * Smallest content length accepted by the descriptor overload and the ranged path overload of
     * setDataSource.
     */
    private static final int MIN_FILE_LENGTH = 8;


    /**
     * Descriptor opened by setDataSource(Context, Uri); reset and release close and clear it, and
     * the URI-string fallback closes it.
     */
    private AssetFileDescriptor mAssetFileDescriptor;

    /**
     * Reads under mStateLock, so the value is consistent with any transition made on another
     * thread, though it may change right after returning.
     */
    public State getState() {
        synchronized (mStateLock) {
            return this.mState;
        }
    }

    private String mDataSource = null;

    /**
     * Runs on the main Player's event thread. It applies the state change an event implies, drops
     * events that must not reach listeners in the current state, and copies the rest to
     * CallbackDispatcher. The weak reference lets the MediaPlayer be collected while events are
     * queued; such events are then logged and dropped.
     */
    private static class PlayerEventHandler extends Handler {

        private final WeakReference<MediaPlayer> mMediaPlayer;

        public PlayerEventHandler(WeakReference<MediaPlayer> weakReference, Looper looper) {
            super(looper);
            mMediaPlayer = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayer player = mMediaPlayer.get();
            if (player == null) {
                Log.e(TAG, "No MediaPlayer reference. Message will be unhandled.");
                return;
            }

            // Codes 1, 8, 6, 11 and 13 get special treatment; every other code is forwarded
            // unchanged.
            switch (msg.what) {
                case 1: { // prepared
                    synchronized (player.mStateLock) {
                        player.mState = State.PREPARED;
                    }
                    break;
                }
                // Sets COMPLETED and then releases the wake lock and keep-screen-on, since
                // updateKeepDeviceAlive holds them only while PLAYING.
                case 8: { // playback complete
                    synchronized (player.mStateLock) {
                        player.mState = State.COMPLETED;
                        player.updateKeepDeviceAlive();
                    }
                    break;
                }

                // seekTo pauses a playing Player before seeking. This resumes it once the seek is
                // done, but only if mState is still PLAYING, so a pause issued meanwhile wins.
                case 6: { // seek complete: resume if still playing
                    synchronized (player.mStateLock) {
                        if ((player.mState == State.PLAYING)) {
                            player.mPlayer.resume();
                        }
                    }
                    break;
                }

                // Returning here skips forwarding, so listeners never see arg1 2 while the player
                // is preparing or prepared.
                case 11: { // output control event
                    synchronized (player.mStateLock) {
                        // Blocked output is not reported while preparing or prepared
                        if (msg.arg1 == 2
                                && (player.mState == State.PREPARED || player.mState == State.PREPARING)) {
                            return;
                        }
                    }
                    break;
                }
                // Buffering updates that arrive while the player is only INITIALIZED are dropped
                // rather than forwarded.
                case 13: { // buffering update
                    synchronized (player.mStateLock) {
                        if (player.mState == State.INITIALIZED) {
                            return;
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // obtainMessage copies what, arg1, arg2 and obj into a new message, because the
            // incoming one is recycled once this method returns. With no dispatcher, events still
            // update the state but no listener is called.
            if (player.mCallbackDispatcher != null) {
                player.mCallbackDispatcher
                        .obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on the background-music event thread. It keeps the music looping, ties its resume to
     * the main player's PLAYING state and queues its audio buffers; it forwards nothing to
     * CallbackDispatcher.
     */
    private static class BGMPlayerEventHandler extends Handler {

        private final WeakReference<MediaPlayer> mMediaPlayer;

        public BGMPlayerEventHandler(WeakReference<MediaPlayer> weakReference, Looper looper) {
            super(looper);
            mMediaPlayer = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayer player = mMediaPlayer.get();
            if (player == null) {
                Log.e(TAG, "No MediaPlayer reference. Message will be unhandled.");
                return;
            }
            switch (msg.what) {
                // Resumes the music after its seek only while the main player is PLAYING, the same
                // rule the main handler uses.
                case 6: { // seek complete
                    synchronized (player.mStateLock) {
                        if (player.mState == State.PLAYING) {
                            player.mBGMPlayer.resume();
                        }
                    }
                    break;
                }
                // Seeking to 0 on completion makes the music clip repeat until it is stopped or
                // released.
                case 8: { // playback complete: loop the music clip
                    Log.v(TAG, "BGMPlayer notify completed -> BGMPlayer seekTo(0)");
                    player.mBGMPlayer.seekTo(0);
                    break;
                }
                // The music starts as soon as it is prepared. In PREVIEW it plays at the item's
                // music volume, so 80 gives 0.8 on both channels, or 0.5 when the editor has no
                // current item; in every other mode it plays silent.
                case 1: { // prepared

                    synchronized (player.mStateLock) {
                        Log.v(TAG, "BGMPlayer start");
                        if (player.mEditMode == Mode.PREVIEW) {
                            player.mBGMPlayer.setVolume(player.getMusicClipVol() / 100f, player.getMusicClipVol() / 100f);
                        } else {
                            player.mBGMPlayer.setVolume(0, 0);
                        }
                        player.mBGMPlayerState = State.PREPARED;
                        player.mBGMPlayer.start();
                    }
                    break;
                }
                // Both codes carry a WriteBufferRef, which is queued for popBGMAudioOutputSample.
                case 11:
                case 19: { // audio output data
                    WriteBufferRef buf = (WriteBufferRef) msg.obj;
                    synchronized (player.mBGMAudioOutputSampleQueueLock) {
                        player.mBGMAudioOutputSampleQueue.add(buf);
                    }
                    break;
                }

                default: {
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Only ERROR and END are refused. The lock is released before the selector reaches the Player.
     */
    public void setRepresentationSelector(RepresentationSelector rs) {
        synchronized (mStateLock) {
            switch (mState) {
                case ERROR:
                case END:
                    throw new IllegalStateException("Can't call setRepresentationSelector in " + this.mState + " state.");
                case IDLE:
                case INITIALIZED:
                case PREPARING:
                case PREPARED:
                case COMPLETED:
                case PLAYING:
                case PAUSED:
                    break;
            }
        }

        mPlayer.setRepresentationSelector(rs);
    }

    /**
     * Same state rule as setRepresentationSelector.
     */
    public void setBandwidthEstimator(BandwidthEstimator be) {
        synchronized (mStateLock) {
            switch (mState) {
                case ERROR:
                case END:
                    throw new IllegalStateException("Can't call setBandwidthEstimator in " + this.mState + " state.");
                case IDLE:
                case INITIALIZED:
                case PREPARING:
                case PREPARED:
                case COMPLETED:
                case PLAYING:
                case PAUSED:
                    break;
            }
        }
        mPlayer.setBandwidthEstimator(be);
    }

    /**
     * Starts both event threads before creating the Players, so each Player gets a handler on a
     * running looper. Callbacks go to the calling thread's looper if it has one, otherwise to the
     * main looper. Only the application context is kept.
     */
    public MediaPlayer(Context context) {
        Log.v(TAG, "Library version: 0.1");
        Log.v(TAG, "MediaPlayer(Context)");

        if (context != null) {
            mContext = context.getApplicationContext();
        }

        mPlayerEventThread = new HandlerThread("MediaPlayerEventThread", -1);
        mPlayerEventThread.start();
        mPlayerEventHandler = new PlayerEventHandler(new WeakReference<MediaPlayer>(this), mPlayerEventThread.getLooper());

        mBGMPlayerEventThread = new HandlerThread("BMGMediaPlayerEventThread", -1);
        mBGMPlayerEventThread.start();
        mBGMPlayerEventHandler = new BGMPlayerEventHandler(new WeakReference<MediaPlayer>(this), mBGMPlayerEventThread.getLooper());

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mCallbackDispatcher = new CallbackDispatcher(new WeakReference<MediaPlayer>(this), looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mCallbackDispatcher = new CallbackDispatcher(new WeakReference<MediaPlayer>(this), looper);
        } else {
            mCallbackDispatcher = null;
        }

        // Session id 0 is passed here; reset later passes the id read back from this Player.
        mPlayer = new Player(mPlayerEventHandler, mContext, 0);
        mPlayer.setEditMode(mEditMode);
        mAudioSessionId = mPlayer.getAudioSessionId();

        mBGMPlayer = new Player(mBGMPlayerEventHandler, mContext, 0);
        mBGMPlayer.setEditMode(mEditMode);
        mBGMAudioSessionId = mBGMPlayer.getAudioSessionId();

        this.mState = State.IDLE;
        this.mBGMPlayerState = State.IDLE;
    }

    /**
     * Without a context, the Players receive a null context.
     */
    public MediaPlayer() {
        this(null);
    }

    /**
     * Releases and clears listeners if the object is collected without release; for a player
     * already in END, release only clears the queues.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release(true);
    }

    /**
     * END throws and ERROR ignores the call silently. Otherwise the old holder's keep-screen-on is
     * cleared before the switch, and updateKeepDeviceAlive sets the flag on the new holder.
     */
    public void setDisplay(SurfaceHolder sh) throws IllegalStateException {
        Log.v(TAG, "setDisplay()");
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case END: {
                    throw new IllegalStateException("Setting display not available from state END");
                }
                case ERROR: {
                    return;
                }
            }
        }

        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(false);
        }

        // A null holder detaches video output from the Player.
        if (sh == null) {
            mPlayer.setSurface(null);
        } else {
            mPlayer.setSurface(sh.getSurface());
        }

        mSurfaceHolder = sh;
        updateKeepDeviceAlive();
    }

    /**
     * Same state rule as setDisplay, but the surface is not stored, so reset reattaches only a
     * holder given through setDisplay.
     */
    public void setSurface(Surface sf) throws IllegalStateException {
        Log.v(TAG, "setSurface()" + sf);

        synchronized (this.mStateLock) {
            switch (this.mState) {
                case END: {

                    throw new IllegalStateException("Setting surface not available from state END");
                }
                case ERROR: {

                    return;
                }
            }
        }

        mPlayer.setSurface(sf);
        // Clearing the holder's flag here is redone at once by updateKeepDeviceAlive from the
        // current state.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(false);
        }

        updateKeepDeviceAlive();
    }

    public void setDataSource(String path) throws IllegalStateException, IOException {
        if (path != null && path.contains("rtsp") && !path.contains("live")) {
            // Recorded camera files are fetched over HTTP instead of RTSP
            path = path.replace("rtsp", "http").replace("/tmp/SD0/DCIM", ":50422");
            Log.v(TAG, "setDataSource replace");
        } else {
            Log.v(TAG, "setDdataSource not replace");
        }
        Log.v(TAG, "setDataSource(path)" + path);
        if (path == null) {
            throw new IllegalArgumentException("Path can't be null");
        }
        // ERROR ignores the call and any state other than IDLE throws. The Player gets offset 0
        // and length (1L << 59) - 1, and mDataSource keeps the rewritten path.
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case ERROR: {
                    // Ignored in error state
                    return;
                }
                case IDLE:
                    break;
                default: {

                    throw new IllegalStateException("Must be idle when calling setDataSource");
                }
            }
            mPlayer.setDataSource(path, 0, (1L << 59) - 1);

            this.mDataSource = path;
            this.mState = State.INITIALIZED;
        }

    }


    /**
     * Plain paths and file URIs go through setDataSource(String). Other schemes are opened through
     * the content resolver and passed on as a descriptor; if that fails with a SecurityException
     * or IOException, the URI string is passed to setDataSource(String) instead.
     */
    public void setDataSource(Context context, Uri uri) throws IllegalStateException, IOException {
        Log.v(TAG, "setDataSource(context, uri)");
        if (context == null || uri == null) {
            throw new IllegalArgumentException("Context or Uri can't be null");
        }
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case ERROR:
                    return;
                case IDLE:
                    break;
                default:
                    throw new IllegalStateException("Must be idle when calling setDataSource");
            }
            final String scheme = uri.getScheme();
            // A URI with no scheme or a "file" scheme uses its path. mDataSource is then
            // overwritten with that path as given, even if setDataSource(String) rewrote an rtsp
            // path for the Player.
            if (scheme == null || scheme.equals("file")) {
                setDataSource(uri.getPath());
                mDataSource = uri.getPath();

                return;
            }

            try {
                mAssetFileDescriptor = context.getContentResolver()
                        .openAssetFileDescriptor(uri, "r");
                // A null descriptor becomes an IOException, so it takes the same fallback as a
                // failed open.
                if (mAssetFileDescriptor == null) {
                    Log.e(TAG, "Could not open FD");
                    throw new IOException("Failed to open Uri");
                }
                // A negative declared length (unknown extent) uses the whole-descriptor overload.
                // Otherwise the exact offset and length are passed on, and a declared length under
                // MIN_FILE_LENGTH throws IllegalArgumentException, which is not caught here.
                if (mAssetFileDescriptor.getDeclaredLength() < 0) {
                    setDataSource(mAssetFileDescriptor
                            .getFileDescriptor());
                } else {
                    setDataSource(mAssetFileDescriptor
                                    .getFileDescriptor(),
                            mAssetFileDescriptor
                                    .getStartOffset(),
                            mAssetFileDescriptor
                                    .getDeclaredLength());
                }

                return;
            } catch (final SecurityException s) {
                Log.e(TAG, "Caught SecurityException ", s);
            } catch (final IOException i) {
            }

            // Reached only after a caught exception; the opened descriptor, if any, is closed
            // before the fallback.
            Log.v(TAG, "Couldn't open file on client side, trying server side");
            if (mAssetFileDescriptor != null)
                mAssetFileDescriptor.close();
            setDataSource(uri.toString());
            mDataSource = uri.toString();

        }

    }

    /**
     * Arguments are checked before the state, so bad arguments throw even in ERROR. The overflow
     * test keeps offset + length within a long: offset 10 with length Long.MAX_VALUE - 5 fails,
     * because 10 > 5.
     */
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IllegalStateException, IOException {
        Log.v(TAG, "setDataSource(" + fd + ", " + offset + ", " + length + ")");
        if (fd == null) {
            throw new IllegalArgumentException("FileDescriptor can't be null");
        }
        if (offset < 0) {
            throw new IllegalArgumentException("Content offset is negative");
        }
        if (length < MIN_FILE_LENGTH) {
            throw new IllegalArgumentException("Content length is too short");
        }
        if (offset > Long.MAX_VALUE - length) {
            throw new IllegalArgumentException("Content length not supported");
        }
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case ERROR:
                    return;
                case IDLE:
                    break;
                default:
                    throw new IllegalStateException("Must be idle when calling setDataSource");
            }
            // This overload does not update mDataSource.
            mPlayer.setDataSource(fd, offset, length);

            this.mState = State.INITIALIZED;
        }
    }

    /**
     * A length of -1 skips the length and overflow checks and is passed through; any other length
     * follows the same rules as the descriptor overload.
     */
    public void setDataSource(String path, long offset, long length) throws IllegalStateException, IOException {
        Log.v(TAG, "setDataSource(" + path + ", " + offset + ", " + length + ")");
        if (path == null) {
            throw new IllegalArgumentException("Path can't be null");
        }
        if (offset < 0) {
            throw new IllegalArgumentException("Content offset is negative");
        }
        if (length != -1 && length < MIN_FILE_LENGTH) {
            throw new IllegalArgumentException("Content length is too short");
        }
        if (length != -1 && offset > Long.MAX_VALUE - length) {
            throw new IllegalArgumentException("Content length not supported");
        }
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case ERROR:
                    return;
                case IDLE:
                    break;
                default:
                    throw new IllegalStateException("Must be idle when calling setDataSource");
            }
            mPlayer.setDataSource(path, offset, length);
            this.mDataSource = path;
            this.mState = State.INITIALIZED;

        }

    }

    /**
     * Delegates with offset 0 and length (1L << 59) - 1. That length passes the delegate's checks,
     * since it is at least MIN_FILE_LENGTH and 0 <= Long.MAX_VALUE - length. The delegate
     * re-checks IDLE under the same reentrant lock, and a null fd throws there.
     */
    public void setDataSource(FileDescriptor fd) throws IllegalStateException, IOException {
        Log.v(TAG, "setDataSource(fd)" + fd);
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case ERROR: {
                    return;
                }
                case IDLE: {
                    break;
                }
                default: {

                    throw new IllegalStateException(
                            "Must be idle when calling setDataSource");
                }
            }

            setDataSource(fd, 0, (1L << 59) - 1);

        }
    }

    /**
     * Acts only in PREVIEW or EXPORT; in PLAYBACK it returns without changing the state. It loads
     * the first item's file into the main Player, using File.length, which is 0 for a missing
     * file, and if the item has a music clip it starts preparing the music Player asynchronously.
     */
    public void setDataSource(MediaEditorInfo mediaEditorInfo) throws IllegalStateException, IOException {
        Log.v(TAG, "setDataSource(MediaEditorInfo)");

        if (mEditMode == Mode.PLAYBACK) {
            return;
        }

        synchronized (this.mStateLock) {
            switch (this.mState) {
                case ERROR: {
                    return;
                }
                case IDLE: {
                    break;
                }
                default: {
                    throw new IllegalStateException(
                            "Must be idle when calling setDataSource");
                }
            }

            synchronized (mMediaEditorInfoLock) {
                mMediaEditorInfo = mediaEditorInfo;

                // With no items, or a null first item, nothing is loaded and mState stays IDLE, so
                // a later prepare throws.
                if (mMediaEditorInfo.mItems.size() > 0) {
                    MediaItem item = mMediaEditorInfo.getFirstItem();
                    if (item != null) {
                        File file = new File(item.FilePath);
                        Log.v(TAG, "first item(path:" + item.FilePath + " clipstart:" + item.ClipStartPos + " clipend:" + item.ClipEndPos + " globalstart:" + item.GlobalStartPos + " globalend:" + item.GlobalEndPos + " vol:" + item.Vol + " musicpath:" + item.MusicClipPath + "musicVol:" + item.MusicClipVol);
                        mPlayer.setDataSource(item.FilePath, 0, file.length());
                        mPlayer.setEditMode(mEditMode);
                        // EXPORT mutes the main Player here. play() and setCurMediaItemVol change
                        // the volume only in PREVIEW, so it stays muted.
                        if (mEditMode == Mode.EXPORT) {
                            Log.v(TAG, "Mute for export mode");
                            mPlayer.setVolume(0, 0);
                        }
                        mCurItem = item;
                        mState = State.INITIALIZED;
                        Log.v(TAG, "CurItem has musicclip:" + mCurItem.hasMusicClip() + ":" + mCurItem.MusicClipPath);
                        // The music Player is prepared at once. Its prepared event starts it, and
                        // the main player's prepared handling waits until mBGMPlayerState is
                        // PREPARED.
                        if (((mCurItem.hasMusicClip() == true) && (mBGMPlayer != null))) {
                            mHasMusicOverlay = true;
                            File f = new File(mCurItem.MusicClipPath);
                            mBGMPlayer.setDataSource(mCurItem.MusicClipPath, 0, f.length());
                            Log.v(TAG, "BGMPlayer setDataSource");
                            mBGMPlayer.setEditMode(mEditMode);
                            mBGMPlayerState = State.INITIALIZED;
                            mBGMPlayer.prepareAsync();
                            Log.v(TAG, "BGMPlayer prepare");
                        } else {
                            mHasMusicOverlay = false;
                        }

                    }

                }
            }
        }
    }

    /**
     * Stores the mode and pushes it to both Players; reset and each new item keep using it. Call
     * it before setDataSource(MediaEditorInfo), which ignores PLAYBACK.
     */
    public void setEditMode(Mode mode) {
        Log.v(TAG, "editor mode set to be " + mode);
        mEditMode = mode;
        if (mPlayer != null) {
            mPlayer.setEditMode(mode);
        }
        if (mBGMPlayer != null) {
            mBGMPlayer.setEditMode(mode);
        }
    }

    public Mode getEditMode() {
        Log.v(TAG, "editor mode: " + mEditMode);
        return mEditMode;
    }

    /**
     * Reflects only the item loaded by setDataSource(MediaEditorInfo). stop and reset clear it,
     * and moving to the next item does not update it.
     */
    public boolean hasMusicOverlay() {
        return mHasMusicOverlay;
    }

    public boolean hasAudioTrack() {
        if (mPlayer != null) {
            return mPlayer.hasAudio();
        }
        else {
            return false;
        }
    }

    /**
     * IDLE, ERROR and END report an invalid-state error through message 3 instead of throwing; the
     * mode is validated only after the state check.
     */
    public void setVideoScalingMode(int mode) throws IllegalStateException, IllegalArgumentException {
        Log.v(TAG, "setVideoScalingMode(" + mode + ")");
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case IDLE:
                case ERROR:
                case END: {
                    moveToErrorStateAndSendInvalidStateCallback_l();
                    return;
                }
            }

        }
        if (!isVideoScalingModeSupported(mode)) {
            final String msg = "Scaling mode " + mode
                    + " is not supported";
            throw new IllegalArgumentException(msg);
        }
        mPlayer.setVideoScalingMode(mode);
    }

    private static boolean isVideoScalingModeSupported(final int mode) {
        return mode == VIDEO_SCALING_MODE_SCALE_TO_FIT
                || mode == VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING;
    }

    /**
     * Ignored silently in END and ERROR; in any other state, IDLE included, the volume goes to the
     * Player.
     */
    public void setVolume(float left, float right) throws IllegalStateException {
        Log.v(TAG, "setVolume(" + left + ", " + right + ")");
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case END:
                case ERROR:
                    return;
            }
            mPlayer.setVolume(left, right);
        }
    }

    /**
     * Synchronous prepare. INITIALIZED moves to PREPARING, then to PREPARED with a prepared
     * callback posted. On failure both Players are released and the state ends as ERROR: release
     * sets END, which is then overwritten. Returns whether the final state is PREPARED.
     */
    public boolean prepare() throws IllegalStateException {
        Log.v(TAG, "prepare()");
        synchronized (this.mStateLock) {
            if (mState != State.INITIALIZED) {
                throw new IllegalStateException(
                        "Must be initialized when calling prepare");
            }
        }

        synchronized (this.mStateLock) {
            this.mState = State.PREPARING;
        }
        // mStateLock is not held during mPlayer.prepare(), so the event handlers can run
        // meanwhile.
        final boolean success = mPlayer.prepare();
        if (success) {
            synchronized (this.mStateLock) {
                this.mState = State.PREPARED;
            }
            // Message 1 goes straight to the dispatcher, so in the edit modes the same prepared
            // handling runs as after prepareAsync.
            mCallbackDispatcher.sendEmptyMessage(1);
        } else {
            synchronized (this.mStateLock) {
                release(false);
                mState = State.ERROR;
            }
        }
        synchronized (this.mStateLock) {
            return this.mState == State.PREPARED;
        }
    }

    /**
     * The Player is asked to prepare before mState becomes PREPARING, and both happen under
     * mStateLock. The event thread's PREPARED on event 1 must wait for this block, so this method
     * cannot overwrite it.
     */
    public void prepareAsync() throws IllegalStateException {
        Log.v(TAG, "prepareAsync()");
        synchronized (this.mStateLock) {
            if (mState != State.INITIALIZED) {
                throw new IllegalStateException(
                        "Must be initialized when calling prepare");
            }
            mPlayer.prepareAsync();
            this.mState = State.PREPARING;
        }
    }


    public void play() throws IllegalStateException {
        Log.v(TAG, "play()");
        synchronized (this.mStateLock) {
            if (this.mState == State.PREPARED) {
                // In PREVIEW with a music overlay, the main volume follows the item volume, so Vol
                // 50 gives 0.5; the music Player was already started by its own prepared event.
                if ((mEditMode == Mode.PREVIEW) && (hasMusicOverlay() == true)) {
                    mPlayer.setVolume(getCurMediaItemVol() / 100f, getCurMediaItemVol() / 100f);
                }
                mPlayer.start();
                this.mState = State.PLAYING;
            } else {
                // Resuming from PAUSED also resumes the music in the edit modes when there is an
                // overlay.
                if (this.mState == State.PAUSED) {
                    mPlayer.resume();
                    if ((mEditMode != Mode.PLAYBACK) && (hasMusicOverlay() == true)) {
                        mBGMPlayer.resume();
                        Log.v(TAG, "BGMPlayer resume");
                    }
                    this.mState = State.PLAYING;
                } else {
                    // From COMPLETED, a position below 0 or at or past the duration restarts from
                    // 0. In PLAYBACK, seekTo runs while the state is still COMPLETED, so it does
                    // not pause, and the event handler resumes the Player when the seek completes
                    // because mState is PLAYING by then. mSeekFromCompleted hides that seek from
                    // the listener. A position inside the media just resumes.
                    if (this.mState == State.COMPLETED) {
                        Log.v(TAG, "play() internal getCurrrentPosition");
                        if ((mPlayer.getCurrentPosition() < 0) || (mPlayer.getCurrentPosition() >= mPlayer.getDurationMs())) {
                            seekTo(0);
                            mSeekFromCompleted = true;
                        } else {
                            mPlayer.resume();
                        }
                        this.mState = State.PLAYING;
                    } else {
                        // A call while PLAYING changes nothing except re-applying the wake lock
                        // and screen flags; END throws, and every other state reports an
                        // invalid-state error.
                        if (this.mState != State.PLAYING) {
                            if (this.mState == State.END) {
                                throw new IllegalStateException("Can't play from END state.");
                            }
                            moveToErrorStateAndSendInvalidStateCallback_l();
                            return;
                        }

                    }
                }
            }
            updateKeepDeviceAlive();
        }

    }

    /**
     * Allowed from PLAYING, PAUSED and COMPLETED. A pause from COMPLETED also moves to PAUSED, so
     * a later play resumes instead of restarting.
     */
    public void pause() throws IllegalStateException {
        Log.v(TAG, "pause()");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException(
                        "Can't call pause in END state");
            }
            if ((this.mState != State.PLAYING) && (this.mState != State.PAUSED)
                    && (this.mState != State.COMPLETED)) {
                moveToErrorStateAndSendInvalidStateCallback_l();
                return;
            }
            mPlayer.pause();
            if ((mEditMode != Mode.PLAYBACK) && (hasMusicOverlay() == true)) {
                Log.v(TAG, "BGMPlayer pause");
                mBGMPlayer.pause();
            }
            this.mState = State.PAUSED;
            updateKeepDeviceAlive();
        }

    }

    /**
     * Valid from PREPARED through COMPLETED, and returns to INITIALIZED, so prepare or
     * prepareAsync must run before playing again. In the edit modes it also stops the music,
     * clears the seek target and every sample and timestamp queue, and clears mHasMusicOverlay
     * even when no music was loaded.
     */
    public void stop() throws IllegalStateException {
        Log.v(TAG, "stop()");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException("Can't call stop in END state");
            }
            if ((this.mState != State.PREPARED) && (this.mState != State.PLAYING)
                    && (this.mState != State.PAUSED) && (this.mState != State.COMPLETED)) {
                moveToErrorStateAndSendInvalidStateCallback_l();
                return;
            }
            Log.v(TAG, "Player stop");
            mPlayer.stop();
            if (mEditMode != Mode.PLAYBACK)  {
                if (hasMusicOverlay() == true) {
                    Log.v(TAG, "BGMPlayer stop");
                    mBGMPlayer.stop();
                    mBGMPlayerState = State.INITIALIZED;
                }
                mTargetItem = null;
                mTargetPos = -1;
                mHasMusicOverlay = false;

                synchronized (mVideoTimeStampQueueLock) {
                    mVideoTimestampQueue.clear();
                }
                synchronized (mVideoTimeStampExportQueueLock) {
                    mVideoTimestampExportQueue.clear();
                }
                synchronized (mAudioEncodedSampleQueueLock) {
                    mAudioEncodedSampleQueue.clear();
                }
                synchronized (mAudioOutputSampleQueueLock) {
                    mAudioOutputSampleQueue.clear();
                }
                synchronized (mBGMAudioOutputSampleQueueLock) {
                    mBGMAudioOutputSampleQueue.clear();
                }
            }
            this.mState = State.INITIALIZED;
            updateKeepDeviceAlive();
        }

    }

    /**
     * Valid from PREPARED through COMPLETED; END throws and other states report an invalid-state
     * error. Completion is reported asynchronously through message 6.
     */
    public void seekTo(int msec) throws IllegalStateException {
        Log.v(TAG, "seekTo(" + msec + ")");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException(
                        "Can't use seekTo in END state");
            }
            if ((this.mState != State.PREPARED) && (this.mState != State.PLAYING)
                    && (this.mState != State.PAUSED) && (this.mState != State.COMPLETED)) {
                moveToErrorStateAndSendInvalidStateCallback_l();
                return;
            }
            // In PLAYBACK, negative positions clamp to 0, and a playing Player is paused first;
            // the event handler resumes it when the seek completes.
            if (mEditMode == Mode.PLAYBACK) {
                int toPosition = msec;
                if (toPosition < 0) {
                    toPosition = 0;
                }
                if (this.mState == State.PLAYING) {
                    mPlayer.pause();
                }
                mPlayer.seekTo(toPosition);
                return;
            }

            // The edit modes map the requested position to an item and to a position inside it;
            // when LocateTargetItem returns null, nothing more happens.
            synchronized (mMediaEditorInfoLock) {
                mInternalSeek = false;
                mTargetItem = mMediaEditorInfo.LocateTargetItem(msec);
                mTargetPos = mMediaEditorInfo.LocateTargetPos(msec);
                Log.v(TAG, "seekTo in edit/preview mode, target item:" + mTargetItem + " target pos:" + mTargetPos);
                if (mTargetItem != null) {
                    if (mCurItem == mTargetItem) {
                        Log.v(TAG, "seekTo in curr item");

                        if (this.mState == State.PLAYING) {
                            Log.v(TAG, "seekTo pause()");
                            mPlayer.pause();
                        }
                        Log.v(TAG, "seekTo " + mTargetPos);
                        mPlayer.seekTo(mTargetPos);
                        if (hasMusicOverlay() == true) {
                            Log.v(TAG, "BGMPlayer seekTo");
                            // The music keeps its own timeline and seeks to the requested position
                            // modulo its duration: 95000 ms with a 30000 ms clip seeks to 5000.
                            mBGMPlayer.seekTo(msec % mBGMPlayer.getDurationMs());
                        }
                    } else {
                        // Switching items reloads the main Player and prepares it asynchronously,
                        // and the prepared event then seeks to mTargetPos if it is positive.
                        // mState drops to INITIALIZED and becomes PREPARED when the prepare event
                        // arrives, not PLAYING.
                        Log.v(TAG, "seekTo in other item");
                        mPlayer.stop();
                        synchronized (this.mStateLock) {
                            this.mState = State.INITIALIZED;
                        }
                        mCurItem = mTargetItem;
                        File f = new File(mCurItem.FilePath);
                        mPlayer.setDataSource(mCurItem.FilePath, 0, f.length());
                        mPlayer.prepareAsync();
                    }
                }
            }

        }

    }


    /**
     * Track queries and selection require PREPARED, PLAYING, PAUSED or COMPLETED, and throw
     * otherwise.
     */
    public TrackInfo[] getTrackInfo() throws IllegalStateException {
        Log.v(TAG, "getTrackInfo()");
        synchronized (this.mStateLock) {
            if ((this.mState != State.PREPARED) && (this.mState != State.PLAYING)
                    && (this.mState != State.PAUSED) && (this.mState != State.COMPLETED)) {
                throw new IllegalStateException(
                        "Must be prepared, playing, paused or completed when calling getTrackInfo");
            }
        }

        return mPlayer.getTrackInfo();
    }

    public void selectTrack(int index) throws IllegalStateException {
        Log.v(TAG, "selectTrack(" + index + ")");
        synchronized (this.mStateLock) {
            if ((this.mState != State.PREPARED) && (this.mState != State.PLAYING)
                    && (this.mState != State.PAUSED) && (this.mState != State.COMPLETED)) {
                throw new IllegalStateException(
                        "Must be prepared, playing, paused or completed when calling selectTrack");
            }
        }
        // The first argument is true to select and false to deselect; null means no representation
        // list is given.
        mPlayer.selectTrack(true, index, null);
    }

    public void selectTrack(int trackIndex, Vector<Integer> representations) throws IllegalStateException {
        Log.v(TAG, "selectTrack(" + trackIndex + ", representations)");
        synchronized (mStateLock) {
            switch (mState) {
                case PREPARED:
                case PLAYING:
                case PAUSED:
                case COMPLETED:
                    break;
                default:
                    throw new IllegalStateException("Must be prepared, playing, paused or completed when calling selectTrack");
            }
        }
        mPlayer.selectTrack(true, trackIndex, representations);
    }

    public void deselectTrack(int index) throws IllegalStateException {
        Log.v(TAG, "deselectTrack(" + index + ")");
        synchronized (this.mStateLock) {
            if ((this.mState != State.PREPARED) && (this.mState != State.PLAYING)
                    && (this.mState != State.PAUSED) && (this.mState != State.COMPLETED)) {
                throw new IllegalStateException(
                        "Must be prepared, playing or paused when calling deselectTrack");
            }
        }
        mPlayer.selectTrack(false, index, null);
    }

    /**
     * Returns the player to IDLE with new Players on new event threads. It works from any state
     * except END, ERROR included.
     */
    public void reset() {
        Log.v(TAG, "reset()");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException(
                        "Reset can not be called from state END");
            }
            // The old event threads are quit, so their queued events are discarded, and pending
            // callbacks are removed from the dispatcher.
            if (mPlayer != null) {
                Log.v(TAG, "Player release");
                mPlayer.release();
            }
            if (mBGMPlayer != null) {
                Log.v(TAG, "BGMPlayer release");
                mBGMPlayer.release();
                mBGMPlayerState = State.IDLE;
                mHasMusicOverlay = false;
            }
            // Unlike stop, reset clears the seek target, the overlay flag and every queue in all
            // modes.
            mTargetItem = null;
            mTargetPos = -1;
            mHasMusicOverlay = false;

            synchronized (mVideoTimeStampQueueLock) {
                mVideoTimestampQueue.clear();
            }
            synchronized (mVideoTimeStampExportQueueLock) {
                mVideoTimestampExportQueue.clear();
            }
            synchronized (mAudioEncodedSampleQueueLock) {
                mAudioEncodedSampleQueue.clear();
            }
            synchronized (mAudioOutputSampleQueueLock) {
                mAudioOutputSampleQueue.clear();
            }
            synchronized (mBGMAudioOutputSampleQueueLock) {
                mBGMAudioOutputSampleQueue.clear();
            }

            if (this.mAssetFileDescriptor != null) {
                try {
                    this.mAssetFileDescriptor.close();
                } catch (IOException e) {
                }
                this.mAssetFileDescriptor = null;
            }
            if (this.mCallbackDispatcher != null) {
                this.mCallbackDispatcher.removeCallbacksAndMessages(null);
            }
            if (this.mPlayerEventThread != null) {
                this.mPlayerEventThread.quit();
            }
            // The new threads are started with Thread.MAX_PRIORITY as their HandlerThread
            // priority, where the constructor used -1.
            this.mPlayerEventThread = new HandlerThread("MediaPlayerEventThread", Thread.MAX_PRIORITY);
            this.mPlayerEventThread.start();
            this.mPlayerEventHandler = new PlayerEventHandler(new WeakReference<MediaPlayer>(this), this.mPlayerEventThread.getLooper());

            // The new Player reuses the saved audio session id and the edit mode; listeners and
            // the surface holder carry over, and a new setDataSource is needed before preparing.
            this.mPlayer = new Player(this.mPlayerEventHandler, this.mContext, this.mAudioSessionId);
            mPlayer.setEditMode(mEditMode);

            if (mSurfaceHolder != null) {
                mPlayer.setSurface(mSurfaceHolder.getSurface());
            }

            if (mBGMPlayerEventThread != null) {
                mBGMPlayerEventThread.quit();
            }
            mBGMPlayerEventThread = new HandlerThread("BGMMediaPlayerEventThread", Thread.MAX_PRIORITY);
            mBGMPlayerEventThread.start();
            mBGMPlayerEventHandler = new BGMPlayerEventHandler(new WeakReference<MediaPlayer>(this), mBGMPlayerEventThread.getLooper());
            mBGMPlayer = new Player(mBGMPlayerEventHandler, mContext, mBGMAudioSessionId);
            mBGMPlayer.setEditMode(mEditMode);

            this.mState = State.IDLE;
            updateKeepDeviceAlive();
        }

    }

    /**
     * In IDLE, INITIALIZED, ERROR and PREPARING it reports an invalid-state error and returns -1;
     * a null Player after the state check also gives -1.
     */
    public int getDuration() throws IllegalStateException {
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException(
                        "getDuration not available from END state.");
            }
            if ((this.mState == State.IDLE) || (this.mState == State.INITIALIZED)
                    || (this.mState == State.ERROR) || (this.mState == State.PREPARING)) {
                moveToErrorStateAndSendInvalidStateCallback_l();
                return -1;
            }
        }
        if (this.mPlayer == null) {
            return -1;
        }
        return this.mPlayer.getDurationMs();
    }

    /**
     * IDLE reports an invalid-state error and returns 0, ERROR returns 0 quietly, and END throws;
     * INITIALIZED and PREPARING still ask the Player.
     */
    public int getCurrentPosition() throws IllegalStateException {
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException(
                        "Position not available from END state");
            }
            if (mState == State.IDLE) {
                moveToErrorStateAndSendInvalidStateCallback_l();
                return 0;
            }
            if (mState == State.ERROR) {
                return 0;
            }
        }
        if (mPlayer == null) {
            return 0;
        }
        int curPos = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDurationMs();
        // A position past a positive duration is clamped, and event 8 is posted, so mState becomes
        // COMPLETED and the completion listener runs; each such call posts another event 8.
        // Example: position 10050 with duration 10000 returns 10000.
        if ((curPos > duration) && (duration > 0)) {
            curPos = duration;
            synchronized (mStateLock) {
                // past the end: report playback complete
                mPlayerEventHandler.sendMessage(mPlayerEventHandler
                        .obtainMessage(8));
            }
        }
        return curPos;
    }

    /**
     * The public release also clears every listener.
     */
    public void release() {
        Log.v(TAG, "release()");
        release(true);
    }

    /**
     * Listeners are cleared first, under mListenerLock, so callbacks still queued find no
     * listener.
     */
    private void release(boolean cleanListeners) {
        Log.v(TAG, "release(" + cleanListeners + ")");
        synchronized (this.mListenerLock) {
            if (cleanListeners) {
                mOnBufferingListener = null;
                mOnCompletionListener = null;
                mOnErrorListener = null;
                mOnInfoListener = null;
                mOnOutputControlEventListener = null;
                mOnPreparedListener = null;
                mOnRepresentationChangedListener = null;
                mOnSeekCompleteListener = null;
                mOnSubtitleDataListener = null;
                mOnVideoSizeChangedListener = null;
                mOnVideoBadDataListener = null;
                mOnExportCompleteListener = null;
                mOnExportProgressListener = null;
            }
        }
        synchronized (this.mStateLock) {
            // A player in ERROR just moves to END, and one in END stays there; in both cases the
            // Players and event threads are left as they are.
            if ((this.mState == State.ERROR) || (this.mState == State.END)) {
                if (this.mState == State.ERROR) {
                    this.mState = State.END;
                }

            } else {
                // Every other state releases both Players and quits both event threads. The main
                // thread uses quitSafely, so messages already due are still delivered.
                if (mPlayer != null) {
                    mPlayer.release();
                    mPlayer = null;
                }
                if (mBGMPlayer != null) {
                    mBGMPlayer.release();
                    mBGMPlayer = null;
                }
                if (mBGMPlayerEventThread != null) {
                    mBGMPlayerEventThread.quit();
                    mBGMPlayerEventThread = null;
                    mBGMPlayerEventHandler = null;
                }
                this.mState = State.END;
                updateKeepDeviceAlive();
                this.mPlayerEventThread.quitSafely();
                this.mPlayerEventThread = null;
                this.mPlayerEventHandler = null;

                if (this.mAssetFileDescriptor != null) {
                    try {
                        this.mAssetFileDescriptor.close();
                    } catch (IOException e) {
                    }
                    this.mAssetFileDescriptor = null;
                }
            }



        }

        // The queues are cleared in every case, outside mStateLock.
        synchronized (mVideoTimeStampQueueLock) {
            mVideoTimestampQueue.clear();
        }
        synchronized (mVideoTimeStampExportQueueLock) {
            mVideoTimestampExportQueue.clear();
        }
        synchronized (mAudioEncodedSampleQueueLock) {
            mAudioEncodedSampleQueue.clear();
        }
        synchronized (mAudioOutputSampleQueueLock) {
            mAudioOutputSampleQueue.clear();
        }
        synchronized (mBGMAudioOutputSampleQueueLock) {
            mBGMAudioOutputSampleQueue.clear();
        }

        if (mEditMode != Mode.PLAYBACK) {
            mTargetItem = null;
            mTargetPos = -1;
        }
    }


    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        Log.v(TAG, "setOnVideoSizeChangedListener()");
        synchronized (this.mListenerLock) {
            mOnVideoSizeChangedListener = listener;
        }
    }

    public void setOnVideoBadDataListener(OnVideoBadDataListener listener) {
        Log.v(TAG, "setOnVideoBadDataListener()");
        synchronized (this.mListenerLock) {
            mOnVideoBadDataListener = listener;
        }
    }

    public void setOnExportProgressListener(OnExportProgressListener listener) {
        Log.v(TAG, "setOnExportProgressListener()");
        synchronized (this.mListenerLock) {
            mOnExportProgressListener = listener;
        }
    }

    public void setOnExportCompleteListener(OnExportCompleteListener listener) {
        Log.v(TAG, "setOnExportCompleteListener()");
        synchronized (this.mListenerLock) {
            mOnExportCompleteListener = listener;
        }
    }

    public void setOnErrorListener(OnErrorListener listener) {
        Log.v(TAG, "setOnErrorListener()");
        synchronized (this.mListenerLock) {
            mOnErrorListener = listener;
        }
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        Log.v(TAG, "setOnCompletionListener()");
        synchronized (this.mListenerLock) {
            mOnCompletionListener = listener;
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        Log.v(TAG, "setOnBufferingUpdateListener()");
        synchronized (this.mListenerLock) {
            mOnBufferingListener = listener;
        }
    }

    public void setOnInfoListener(OnInfoListener listener) {
        Log.v(TAG, "setOnInfoListener()");
        synchronized (this.mListenerLock) {
            mOnInfoListener = listener;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        Log.v(TAG, "setOnPreparedListener()");
        synchronized (this.mListenerLock) {
            mOnPreparedListener = listener;
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        Log.v(TAG, "setOnSeekCompleteListener()");
        synchronized (this.mListenerLock) {
            mOnSeekCompleteListener = listener;
        }
    }

    public void setOnSubtitleDataListener(OnSubtitleDataListener listener) {
        synchronized (this.mListenerLock) {
            mOnSubtitleDataListener = listener;
        }
    }

    /**
     * Returns the id stored here, not one queried from the Player.
     */
    public int getAudioSessionId() throws IllegalStateException {
        Log.v(TAG, "getAudioSessionId()");
        synchronized (this.mStateLock) {
            if ((this.mState == State.END)) {
                throw new IllegalStateException("Audio session not available after release");
            }
        }
        return this.mAudioSessionId;
    }

    /**
     * The state test comes before the argument test, so a negative id outside IDLE reports an
     * invalid state instead of throwing.
     */
    public void setAudioSessionId(int sessionId) throws IllegalStateException, IllegalArgumentException {
        Log.v(TAG, "setAudioSessionId(" + sessionId + ")");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException("Can't call setAudioSessionId in END state.");
            }
            if (this.mState != State.IDLE) {
                moveToErrorStateAndSendInvalidStateCallback_l();
                return;
            }
            if (sessionId < 0) {
                throw new IllegalArgumentException(
                        "Audio Session id can not be negative");
            }
            mPlayer.setAudioSessionId(sessionId);
            this.mAudioSessionId = sessionId;
        }

    }

    public int getVideoHeight() throws IllegalStateException {
        Log.v(TAG, "getVideoHeight()");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException("Video height not available from state END");
            }
            if (mState == State.ERROR) {
                return 0;
            }
        }
        if (mDataSource!=null && mDataSource.contains("rtsp://")) {
            // fixed height for RTSP sources
            Log.v(TAG, "rtsp height = 720");
            return 720;
        } else {
            return mPlayer.getVideoHeight();
        }
    }

    public MediaFormat getVideoFormat() throws IllegalStateException {
        Log.v(TAG, "getVideoFormat()");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException("Video format data not available from state END");
            }
            if (mState == State.ERROR) {
                // ERROR returns an empty MediaFormat rather than null.
                return new MediaFormat();
            }
        }
        return mPlayer.getVideoFormat();
    }

    public int getVideoWidth() throws IllegalStateException {
        Log.v(TAG, "getVideoWidth()");
        synchronized (this.mStateLock) {
            if (mState == State.END) {
                throw new IllegalStateException("Video width not available from state END");
            }
            if (mState == State.ERROR) {
                return 0;
            }
        }

       if (mDataSource!=null && mDataSource.contains("rtsp://")) {
            // fixed width for RTSP sources
            Log.v(TAG, "rtsp width = 1440");
            return 1440;
        } else {
            return mPlayer.getVideoWidth();
        }
    }

    /**
     * Takes effect on the surface holder only while PLAYING.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        Log.v(TAG, "setScreenOnWhilePlaying(" + screenOn + ")");
        mKeepScreenOn = screenOn;
        updateKeepDeviceAlive();
    }

    /**
     * Rebuilds the wake lock with the new mode as its flags and keeps its held status across the
     * swap; since the lock is not reference counted, one release frees it fully.
     */
    @SuppressLint("Wakelock")
    public void setWakeMode(Context context, int mode) {
        Log.v(TAG, "setWakeMode(context, " + mode + ")");
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        boolean wasHeld = false;

        if ((this.mWakeLock != null) && (this.mWakeLock.isHeld())) {
            wasHeld = true;
            this.mWakeLock.release();
        }

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        this.mWakeLock = pm.newWakeLock(mode, "MediaPlayer");
        this.mWakeLock.setReferenceCounted(false);
        if (wasHeld) {
            this.mWakeLock.acquire();
        }
    }

    /**
     * Same state rule as seekTo; the speed goes to the Player unchecked.
     */
    public void setSpeed(float speed) {
        Log.v(TAG, "setSpeed(" + speed + ")");
        synchronized (this.mStateLock) {
            if (this.mState == State.END) {
                throw new IllegalStateException(
                        "SetSpeed not available in END state.");
            }
            if ((this.mState != State.PREPARED) && (this.mState != State.PLAYING)
                    && (this.mState != State.PAUSED) && (this.mState != State.COMPLETED)) {
                moveToErrorStateAndSendInvalidStateCallback_l();
                return;
            }
            mPlayer.setSpeed(speed);
        }

    }

    /**
     * Allowed from PREPARED through COMPLETED; other states throw.
     */
    public Statistics getStatistics() {
        Log.v(TAG, "getStatistics()");
        synchronized (mStateLock) {
            switch (mState) {
                case PREPARED:
                case PLAYING:
                case PAUSED:
                case COMPLETED:
                    break;
                default:
                    throw new IllegalStateException("Must be prepared, playing or paused when calling getStatistics");
            }
        }
        return mPlayer.getStatistics();
    }

    public void setOnRepresentationChangedListener(OnRepresentationChangedListener listener) {
        Log.v(TAG, "setOnRepresentationChangedListener()");
        synchronized (this.mListenerLock) {
            mOnRepresentationChangedListener = listener;
        }
    }

    public void setOnOutputControlListener(OnOutputControlEventListener listener) {
        Log.v(TAG, "setOnOutputControlListener()");
        synchronized (this.mListenerLock) {
            mOnOutputControlEventListener = listener;
        }
    }

    /**
     * The early states report an invalid-state error and return null, and END throws; every other
     * state asks the Player.
     */
    public MetaData getMediaMetaData() throws IllegalStateException {
        Log.v(TAG, "getMediaMetaData()");
        synchronized (this.mStateLock) {
            switch (this.mState) {
                case IDLE:
                case INITIALIZED:
                case ERROR:
                case PREPARING:
                    moveToErrorStateAndSendInvalidStateCallback_l();
                    return null;
                case END:
                    throw new IllegalStateException("Can't call getMediaMetaData from state END");
            }
        }

        return mPlayer.getMediaMetaData();
    }

    /**
     * Sizes below 1 throw before the state check, and the state must be IDLE or INITIALIZED.
     */
    public void setMaxBufferSize(int bufferSizeInMbytes) {
        if (bufferSizeInMbytes < 1)
            throw new IllegalArgumentException(
                    "Only positive values are allowed");
        synchronized (this.mStateLock) {
            if ((this.mState != State.INITIALIZED) && (this.mState != State.IDLE)) {
                throw new IllegalStateException("Must be initialized or"
                        + " idle when calling setMaxBufferSize");
            }
        }

        // The product is computed as a long, so it cannot overflow an int: 2048 gives 2147483648,
        // which is clamped to Integer.MAX_VALUE, while 100 gives 104857600 bytes.
        if ((bufferSizeInMbytes * 1024L * 1024L) >= Integer.MAX_VALUE) {
            mPlayer.setMaxBufferSize(Integer.MAX_VALUE);
        } else {
            mPlayer.setMaxBufferSize(bufferSizeInMbytes * 1024 * 1024);
        }
    }

    /**
     * Only IDLE and INITIALIZED accept parameters; the reader below has no state check.
     */
    public void setCustomVideoConfigurationParameter(String key, int value) {
        Log.v(TAG, "setCustomVideoConfigurationParameter("
                + key + ":" + value + ")");
        synchronized (this.mStateLock) {
            if ((this.mState == State.IDLE)
                    || (this.mState == State.INITIALIZED)) {
                mPlayer.setCustomVideoConfigurationParameter(key, value);
            } else {
                throw new IllegalStateException("Custom MediaFormat Parameter must be set in IDLE"
                        + " or INITIALIZED state.");
            }
        }

    }

    public int getCustomVideoConfigurationParameter(String key) {
        return mPlayer.getCustomVideoConfigurationParameter(key);
    }

    /**
     * The wake lock and screen-on both follow one test, mState == PLAYING. Screen-on also needs
     * setScreenOnWhilePlaying(true), and without setWakeMode there is no wake lock to manage.
     */
    @SuppressLint("Wakelock")
    private void updateKeepDeviceAlive() {
        synchronized (mStateLock) {
            Log.v(TAG, "updateKeepDeviceAlive Player State: " + mState);
            final boolean wasPlaying = mState == State.PLAYING;
            if (mWakeLock != null) {
                if (wasPlaying && !mWakeLock.isHeld()) {
                    Log.v(TAG, "Acquire wake lock!");
                    mWakeLock.acquire();
                } else if (!wasPlaying && mWakeLock.isHeld()) {
                    Log.v(TAG, "Release wake lock!");
                    mWakeLock.release();
                }
            }

            if (mSurfaceHolder != null) {
                Log.v(TAG, "SetKeepScreenOn(" + (mKeepScreenOn && wasPlaying) + ")");
                mSurfaceHolder.setKeepScreenOn(mKeepScreenOn && wasPlaying);

            }

        }

    }

    /**
     * Runs on the looper picked in the constructor, and is the only place listeners are called. As
     * an inner class, its unqualified fields such as mEditMode and mCurItem belong to the
     * enclosing MediaPlayer, the same object as player.
     */
    private class CallbackDispatcher extends Handler {

        private final WeakReference<MediaPlayer> mMediaPlayer;

        public CallbackDispatcher(WeakReference<MediaPlayer> weakReference, Looper looper) {
            super(looper);
            mMediaPlayer = weakReference;
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayer player = mMediaPlayer.get();
            if (player == null) {
                Log.e(TAG, "No MediaPlayer reference. Callback will be unhandled.");
                return;
            }

            // Listeners run while mListenerLock is held; a setter called from inside a callback
            // runs on the same thread and re-enters the lock.
            synchronized (player.mListenerLock) {
                switch (msg.what) {
                    case 13: { // buffering update
                        if (player.mOnBufferingListener != null) {
                            player.mOnBufferingListener.onBufferingUpdate(player, msg.arg1);
                        }
                        break;
                    }
                    // arg1 becomes what, and extra is always 0; when no error listener is set or
                    // it returns false, onCompletion is called.
                    case 3: { // error
                        Log.v(TAG, "NOTIFY_ERROR:" + msg.arg1);
                        boolean error_was_handled = false;
                        if (player.mOnErrorListener != null) {
                            error_was_handled = player.mOnErrorListener.onError(player, msg.arg1, 0);
                        }
                        if ((!error_was_handled) && (player.mOnCompletionListener != null)) {
                            player.mOnCompletionListener.onCompletion(player);
                        }
                        break;
                    }
                    // Buffering start and end become info codes 701 and 702 with arg1 as extra;
                    // rendering start becomes code 3 with extra 0.
                    case 4: { // buffering start
                        if (player.mOnInfoListener != null) {
                            player.mOnInfoListener.onInfo(player, 701, msg.arg1);
                        }
                        break;
                    }
                    case 5: { // buffering end
                        if (player.mOnInfoListener != null) {
                            player.mOnInfoListener.onInfo(player, 702, msg.arg1);
                        }
                        break;
                    }
                    case 12: { // rendering start
                        if (player.mOnInfoListener != null) {
                            player.mOnInfoListener.onInfo(player, 3, 0);
                        }
                        break;
                    }
                    case 8: { // playback complete
                        if (player.mOnCompletionListener != null) {
                            Log.v(TAG, " notify playback completed");
                            player.mOnCompletionListener.onCompletion(player);
                        }
                        break;
                    }
                    case 10: { // representation changed
                        if (player.mOnRepresentationChangedListener != null) {
                            Statistics stats = (Statistics) msg.obj;
                            player.mOnRepresentationChangedListener.onRepresentationChanged(player, stats);
                        }
                        break;
                    }
                    // PLAYBACK calls onPrepared directly; the edit modes choose between a seek and
                    // the prepared callback.
                    case 1: { // prepared
                        Log.v(TAG, " prepared");
                        if (mEditMode == Mode.PLAYBACK) {
                            if (player.mOnPreparedListener != null) {
                                player.mOnPreparedListener.onPrepared(player);
                            }
                        } else {
                            Log.v(TAG, " onPreparedListner");
                            // After a seek to another item, a positive mTargetPos seeks inside the
                            // new item, and that seek reports onSeekComplete; a target of 0 falls
                            // through to the clip-start branch.
                            if (mTargetPos > 0) {
                                Log.v(TAG, "seekTo(mTargetPos) " + mTargetPos);
                                mPlayer.seekTo(mTargetPos);
                            } else if (mCurItem.ClipStartPos > 0) {
                                Log.v(TAG, "seekTo(mCurItem.ClipStartPos) " + mCurItem.ClipStartPos);
                                mPlayer.seekTo(mCurItem.ClipStartPos);
                                mInternalSeek = true;
                            } else {
                                // With ClipStartPos 0, prepared is reported once the music Player,
                                // if there is one, is PREPARED; otherwise message 1 is re-posted
                                // to this handler with no delay and checked again on a later pass
                                // of the looper.
                                if (((mHasMusicOverlay == true) && (mBGMPlayerState == State.PREPARED)) || (mHasMusicOverlay == false)) {
                                    mEditPrepared = true;
                                    if (player.mOnPreparedListener != null) {
                                        player.mOnPreparedListener.onPrepared(player);
                                        Log.v(TAG, "mOnpreparedListener");
                                    }
                                } else if ((mHasMusicOverlay == true) && (mBGMPlayerState != State.PREPARED)) {
                                    this.sendEmptyMessage(1);
                                    Log.v(TAG, "bgmPlayer not prepared, wait a little more...");
                                }
                            }
                        }
                        break;
                    }
                    // A seek started by play() from COMPLETED is swallowed once. In the edit
                    // modes, the clip-start seek from the prepared handling becomes onPrepared,
                    // and other seeks reach onSeekComplete.
                    case 6: { // seek complete
                        Log.v(TAG, "NOTIFY_SEEK_COMPLETE");
                        if (player.mSeekFromCompleted) {
                            player.mSeekFromCompleted = false;
                            break;
                        } else if (mEditMode == Mode.PLAYBACK) {
                            if (player.mOnSeekCompleteListener != null) {
                                player.mOnSeekCompleteListener.onSeekComplete(player);
                            }
                        } else {
                            if (mInternalSeek == true) {
                                // seek to the clip start finished: the item is ready
                                mInternalSeek = false;
                                if (player.mOnPreparedListener != null) {
                                    player.mOnPreparedListener.onPrepared(player);
                                }
                            } else if (player.mOnSeekCompleteListener != null) {
                                player.mOnSeekCompleteListener.onSeekComplete(player);
                            }
                        }
                        break;
                    }
                    // Without a subtitle listener, the data is only logged.
                    case 7: { // subtitle data
                        SubtitleData subtitleData = (SubtitleData) msg.obj;
                        if (player.mOnSubtitleDataListener != null) {
                            player.mOnSubtitleDataListener.onSubtitleData(player, subtitleData);
                        } else {
                            Log.v(TAG, subtitleData.toString());
                        }

                        break;
                    }
                    // arg1 is the width and arg2 the height.
                    case 9: { // video size changed
                        if (player.mOnVideoSizeChangedListener != null) {
                            player.mOnVideoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
                        }
                        break;
                    }
                    case 11: { // output control event
                        switch (msg.arg1) {
                            case 1:
                                if (player.mOnOutputControlEventListener != null) {
                                    player.mOnOutputControlEventListener.onOutputControlInfo(player,
                                            (OutputControlInfo) msg.obj);
                                }
                                break;
                            case 2:
                                if (player.mOnOutputControlEventListener != null) {
                                    player.mOnOutputControlEventListener.onOutputBlocked(player,
                                            (OutputBlockedInfo) msg.obj);
                                }
                                break;
                            default:
                                Log.w(TAG, "Unknown output control callback");
                        }
                        break;
                    }
                    case 14: { // video output sample
                        if (player.mOnVideoOutputSampleListener != null) {
                            player.mOnVideoOutputSampleListener.onVideoOutputSample(player,
                                    (VideoThread.VideoOutputSample) msg.obj);
                        }
                        break;
                    }
                    // Bad video data is reported only while PREPARING or PLAYING, with what 0.
                    case 17: { // video bad data
                        boolean didListenerExist = false;
                        synchronized (mStateLock) {
                            if ((player.mState == State.PREPARING) || (player.mState == State.PLAYING)) {
                                didListenerExist = true;
                            }
                        }

                        if (didListenerExist) {
                            if (player.mOnVideoBadDataListener != null) {
                                player.mOnVideoBadDataListener.onVideoBadData(player, 0);
                            }
                        }
                        break;
                    }
                    // Every value is queued for popVideoOutputTimeStamp. In the edit modes the
                    // value also drives progress reports and detection of the item's end.
                    case 15: { // video output timestamp in ms
                        videoTimeStamp ts = new videoTimeStamp();
                        ts.vpts_ms = ((Integer) msg.obj).intValue();
                        synchronized (mVideoTimeStampQueueLock) {
                            mVideoTimestampQueue.add(ts);
                        }
                        // In PLAYBACK, or with no current item, the timestamp is only queued.
                        if ((mEditMode==Mode.PLAYBACK) || (mCurItem==null)){
                            break;
                        }
                        int progress = 0;
                        int progress_pts = 0;
                        // PREVIEW uses the raw value as progress and its mCurItem.convert result
                        // as progress_pts. EXPORT records the raw value for the end test, uses it
                        // as progress_pts, and adds ClipStartPos for progress, so 4000 with
                        // ClipStartPos 1000 gives 5000. progress feeds checkItemEnd and
                        // progress_pts feeds getProgress.
                        if (mEditMode == Mode.PREVIEW) {
                            progress = (int) ((Integer) msg.obj);
                            progress_pts = mCurItem.convert(progress);
                        }
                        else {
                            mVideoItemLastRecordedTimestampMs = (Integer)msg.obj;

                            progress_pts = (int)((Integer)msg.obj);
                            progress = progress_pts + mCurItem.ClipStartPos;
                        }
                        Log.v(TAG, "global:" + progress_pts +" clip:"+progress );
                        // The mapped value is posted as message 20, which reaches the export
                        // progress listener only in EXPORT.
                        progress_pts = mMediaEditorInfo.getProgress(progress_pts);
                        if (player.mCallbackDispatcher != null) {
                            player.mCallbackDispatcher.obtainMessage(20, progress_pts).sendToTarget();
                        }
                        // The item ends when its end position is reached or, once a recorded
                        // timestamp exists, when it is within 10 ms of the item's last timestamp.
                        if ((mCurItem.checkItemEnd(progress) == false) && ((mVideoItemLastRecordedTimestampMs < 0)
                                || ((mVideoItemLastRecordedTimestampMs - mVideoItemLastTimestampMs) >= 10)
                                || ((mVideoItemLastRecordedTimestampMs - mVideoItemLastTimestampMs) <= -10))) {
                            break;
                        }
                        // Worked case: with last 5000 and recorded 4995 the difference is -5,
                        // inside the 10 ms window, so the item ends even when checkItemEnd is
                        // false. While recorded is still -33, only checkItemEnd decides.
                        Log.v(TAG, " got end: " + progress);
                        // The Player is paused and mState set to PAUSED before the next item
                        // loads; that item's prepared event later sets PREPARED and runs the
                        // prepared handling above, which leads to onPrepared.
                        mPlayer.pause();
                        mTargetItem = null;
                        mTargetPos = -1;
                        synchronized (player.mStateLock) {
                            player.mState = State.PAUSED;
                        }
                        synchronized (mMediaEditorInfoLock) {
                            if (mMediaEditorInfo.mItems.size() > 0) {
                                Log.v(TAG, " mMediaEditorInfo.mItems.size() " + mMediaEditorInfo.mItems.size());
                                // When getNextItem returns null, the music is paused and, in
                                // EXPORT, onExportComplete runs before onCompletion.
                                mCurItem = mMediaEditorInfo.getNextItem();
                                if (mCurItem != null) {
                                    Log.v(TAG, " mMediaEditorInfo " + mCurItem.FilePath);
                                    File file = new File(mCurItem.FilePath);
                                    mPlayer.setDataSource(mCurItem.FilePath, 0, file.length());
                                    mPlayer.prepareAsync();
                                } else {
                                    Log.v(TAG, "BGMPlayer pause");
                                    mBGMPlayer.pause();
                                    if ((mEditMode == Mode.EXPORT) && (player.mOnExportCompleteListener != null)) {
                                        Log.v(TAG, "onExportComplete");
                                        player.mOnExportCompleteListener.onExportComplete(player);
                                    }
                                    if (player.mOnCompletionListener != null) {
                                        Log.v(TAG, "onCompletion");
                                        player.mOnCompletionListener.onCompletion(player);
                                    }
                                }
                                // Both end-test values return to -33 whenever the editor has
                                // items, so the next item starts with the timestamp test off until
                                // it records a value.
                                mVideoItemLastRecordedTimestampMs = -33;
                                mVideoItemLastTimestampMs = -33;
                            }
                        }
                        break;
                    }
                    // These timestamps are queued only in EXPORT mode with a current item.
                    case 16: { // video output export timestamp in ms
                        Log.v(TAG, " NOTIFY_VIDEO_OUTPUT_EXPORT_TIMESTAMP_MS:" +((Integer) msg.obj).intValue());
                        if ((mEditMode == Mode.EXPORT) && (mCurItem != null)) {
                            videoTimeStamp ts = new videoTimeStamp();
                            ts.vpts_ms = ((Integer) msg.obj).intValue();
                            Log.v(TAG, "export global:" + ts.vpts_ms);
                            synchronized (mVideoTimeStampExportQueueLock) {
                                mVideoTimestampExportQueue.add(ts);
                            }
                        }
                        break;
                    }
                    // Applies only in EXPORT with a music overlay, and only with a current item;
                    // otherwise the buffer is left out of the queue.
                    case 19: { // decoded audio output for export with music overlay
                        synchronized (mMediaEditorInfoLock) {
                            if ((mEditMode == Mode.EXPORT) && (mMediaEditorInfo.hasMusicOverlay() == true)) {
                                synchronized (mAudioOutputSampleQueueLock) {
                                    if (mCurItem != null) {
                                        WriteBufferRef obj = (WriteBufferRef)msg.obj;

                                        // Microseconds are truncated to whole ms before
                                        // conversion: 12,345,678 µs becomes 12345 ms, and a
                                        // converted value c is stored back as c × 1000 µs, so the
                                        // sub-millisecond part is lost. Buffers that map below 0
                                        // are dropped.
                                        int global = (int)(obj.mInfo.presentationTimeUs/1000);
                                        int clip = (int)mCurItem.convert(global);
                                        obj.mInfo.presentationTimeUs = clip*1000L;
                                        if (obj.mInfo.presentationTimeUs >= 0) {
                                            mAudioOutputSampleQueue.add(obj);

                                        } else {
                                            Log.v(TAG, "drop audio "+obj.mInfo.presentationTimeUs);
                                        }

                                    }
                                }
                            }
                            break;
                        }
                    }
                    // The same remapping as for message 19 is applied to encoded audio when the
                    // editor has no overlay.
                    case 18: { // encoded audio for export without music overlay
                        if ((mEditMode == Mode.EXPORT) && (mMediaEditorInfo.hasMusicOverlay() == false)) {
                            synchronized (mAudioEncodedSampleQueueLock) {
                                if (mCurItem != null) {
                                    WriteBufferRef obj = (WriteBufferRef)msg.obj;

                                    int global = (int)(obj.mInfo.presentationTimeUs/1000);
                                    obj.mInfo.presentationTimeUs = mCurItem.convert(global) * 1000L;
                                    if (obj.mInfo.presentationTimeUs >= 0) {
                                        Log.v(TAG, "added apts:" + obj.mInfo.presentationTimeUs);
                                        mAudioEncodedSampleQueue.add(obj);
                                    } else {
                                        Log.v(TAG, "drop audio "+obj.mInfo.presentationTimeUs);

                                    }

                                }
                            }
                        }
                        break;
                    }
                    case 20: { // export progress
                        if ((mEditMode == Mode.EXPORT) && (player.mOnExportProgressListener != null)) {
                            // Values above 100 become 100, and lower values pass unchanged.
                            int progress = (int)msg.obj;
                            if (progress >= 100) {
                                progress = 100;
                            }
                            Log.v(TAG, "export progess:" + progress);
                            player.mOnExportProgressListener.onExportProgress(player, progress);
                        }
                        break;
                    }
                    // These set the values read by the item-end test and by
                    // getVideoFirstTimestampMs.
                    case 21: { // last timestamp of the current video item
                            player.mVideoItemLastTimestampMs = (Integer)msg.obj;
                            Log.v(TAG, "NOTIFY_VIDEO_ITEM_LAST_TIMESTAMP_MS:" + player.mVideoItemLastTimestampMs);
                            break;
                    }
                    case 22: { // first timestamp of the current video item
                            player.mVideoItemFirstTimestampMs = (Integer)msg.obj;
                            Log.v(TAG, "NOTIFY_VIDEO_ITEM_FIRST_TIMESTAMP_MS:" + player.mVideoItemFirstTimestampMs);
                            break;
                    }
                    default: {
                        Log.w(TAG, "Unknown callback");
                        break;
                    }
                }
            }

            super.handleMessage(msg);
        }
    }

    private void moveToErrorStateAndSendInvalidStateCallback_l() {
        if ((mState != State.END) && (mState != State.ERROR)) {
            // Every caller holds mStateLock. Outside END and ERROR, error 3 with arg1 2 goes
            // through the main event handler, which forwards it unchanged, and mState is left as
            // it is; in END or ERROR, the state becomes ERROR and the error is posted straight to
            // the dispatcher.
            mPlayerEventHandler.sendMessage(mPlayerEventHandler.obtainMessage(3, 2, 0));
        }
        else {
            this.mState = State.ERROR;
            mCallbackDispatcher.sendMessage(mCallbackDispatcher.obtainMessage(3, 2, 0));
        }
    }

    /**
     * Converts nanoseconds to whole ms, so 1,500,000,000 ns becomes 1500. In EXPORT the same value
     * is also posted as message 15, which drives the item-end test and the progress reports.
     */
    public void setRenderedVideoTimeStamp(long ts) {
        if (mPlayer!=null) {
            mPlayer.setRenderedVideoTimeStamp(ts / 1000000);    // nano sec to ms
        }
        if ((mCallbackDispatcher!=null) && (mEditMode == Mode.EXPORT)) {
            mCallbackDispatcher.obtainMessage(15, (int) (ts / 1000000)).sendToTarget();
        }
    }

    /**
     * Non-blocking: returns the oldest queued buffer, or null when the queue is empty.
     */
    public WriteBufferRef popAudioEncodedSample() {
        synchronized (mAudioEncodedSampleQueueLock) {
            if (mAudioEncodedSampleQueue.size() > 0) {
                return mAudioEncodedSampleQueue.remove();
            }
        }
        return null;
    }

    public WriteBufferRef popAudioOutputSample() {
        synchronized (mAudioOutputSampleQueueLock) {
            if (mAudioOutputSampleQueue.size() > 0) {
                return mAudioOutputSampleQueue.remove();
            }
        }
        return null;
    }

    public WriteBufferRef popBGMAudioOutputSample() {
        synchronized (mBGMAudioOutputSampleQueueLock) {
            if (mBGMAudioOutputSampleQueue.size() > 0) {
                return mBGMAudioOutputSampleQueue.remove();
            }
        }
        return null;
    }

    /**
     * Each call removes one timestamp; null means nothing is queued.
     */
    public videoTimeStamp popVideoOutputTimeStamp() {
        synchronized (mVideoTimeStampQueueLock) {
            if (mVideoTimestampQueue.size() > 0) {
                return mVideoTimestampQueue.remove();
            } else {
                return null;
            }
        }
    }

    public videoTimeStamp popVideoOutputExportTimeStamp() {
        synchronized (mVideoTimeStampExportQueueLock) {
            if (mVideoTimestampExportQueue.size() > 0) {
                return mVideoTimestampExportQueue.remove();
            } else {
                return null;
            }
        }
    }

    /**
     * Another thread can pop the sample between this check and a later pop, so a pop can still
     * return null.
     */
    public boolean hasAudioOutputSample() {
        synchronized (mAudioOutputSampleQueueLock) {
            if (mAudioOutputSampleQueue.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasBGMAudioOutputSample() {
        synchronized (mBGMAudioOutputSampleQueueLock) {
            if (mBGMAudioOutputSampleQueue.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls only prepareAsync, which needs INITIALIZED, so setEditMode(EXPORT) and
     * setDataSource(MediaEditorInfo) must come first; the items then advance through the
     * dispatcher's prepared and timestamp handling.
     */
    public void startExport() {
        Log.v(TAG, "startExport");
        prepareAsync();
        Log.v(TAG, "prepareAsync");
    }

    public MediaEditorInfo getMediaEditorInfo() {
        synchronized (mMediaEditorInfoLock) {
            return mMediaEditorInfo;
        }
    }

    /**
     * Falls back to 50 when the editor has no current item; callers divide by 100, so the default
     * gives volume 0.5.
     */
    public short getMusicClipVol() {
        synchronized (mMediaEditorInfoLock) {
            MediaItem curItem = mMediaEditorInfo.getCurItem();
            short vol = 50;
            if (curItem != null) {
                vol = curItem.MusicClipVol;
            }
            Log.v(TAG, "getMusicClipVol:" + vol);
            return vol;
        }
    }

    public short getCurMediaItemVol() {
        synchronized (mMediaEditorInfoLock) {
            MediaItem curItem = mMediaEditorInfo.getCurItem();
            short vol = 50;
            if (curItem != null) {
                vol = curItem.Vol;
            }
            Log.v(TAG, "getCurMediaItemVol:" + vol);
            return vol;
        }
    }

    /**
     * Updates the editor model and, only in PREVIEW, the main Player's volume at once: 75 gives
     * 0.75.
     */
    public void setCurMediaItemVol(short vol) {
        synchronized (mMediaEditorInfoLock) {
            Log.v(TAG, "setCurMediaItemVol:" + vol);
            mMediaEditorInfo.setCurMediaItemVol(vol);
        }
        if ((mPlayer!=null)&&(mEditMode==Mode.PREVIEW)) {
            mPlayer.setVolume((float)vol/100, (float)vol/100);
        }
    }

    /**
     * Same as setCurMediaItemVol, but for the music clip and the music Player.
     */
    public void setCurMediaItemMusicClipVol(short vol) {
        synchronized (mMediaEditorInfoLock) {
            Log.v(TAG, "setCurMediaItemMusicClipVol:" + vol);
            mMediaEditorInfo.setCurMediaItemMusicClipVol(vol);
        }
        if ((mBGMPlayer!=null)&&(mEditMode==Mode.PREVIEW)) {
            mBGMPlayer.setVolume((float)vol/100, (float)vol/100);
        }
    }

    /**
     * Value from message 22; 0 until one arrives.
     */
    public int getVideoFirstTimestampMs() {
        return mVideoItemFirstTimestampMs;
    }
}
