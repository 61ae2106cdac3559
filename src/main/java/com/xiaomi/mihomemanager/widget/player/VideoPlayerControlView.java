/*
 * Plays a panoramic video file or RTP stream, previews an edited composition, or exports it,
 * drawing through a TextureView and one media player. When the texture surface appears, a renderer
 * is built on a background task. Its prepared callback is posted to the handler as message 1, and
 * that starts asynchronous player preparation for the current mode. Once the player reports
 * prepared, a Surface over the renderer's video texture is given to the player, and then a saved
 * position is sought or playback resumes. The fields videoPlayerPosition and videoPlaying carry
 * that resume state across callbacks, and player events are forwarded to one optional status
 * listener.
 */
package com.xiaomi.mihomemanager.widget.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;

import com.zenrinex.android.media.MediaEditorInfo;
import com.zenrinex.android.media.MediaPlayer;
import com.zenrinex.android.media.TextureMovieEncoder2;
import com.zenrinex.madv.common.BackgroundExecutor;
import com.zenrinex.madv.gles.MadvVideoExportTextureRenderer;
import com.zenrinex.madv.gles.MadvVideoTextureRenderer;
import com.zenrinex.madv.gles.TextureSurfaceRenderer;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.FileUtils;

import java.lang.ref.WeakReference;

/**
 * Registers itself for every player event and as the renderer's state listener, so all
 * asynchronous results arrive here. mPlayerMode decides whether those results drive the on-screen
 * renderer or the export renderer.
 */
public class VideoPlayerControlView extends PanoramaControlView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoBadDataListener,
        MediaPlayer.OnExportProgressListener, MediaPlayer.OnExportCompleteListener,MadvVideoTextureRenderer.StateListener {

    public static final String TAG = "VideoPlayer";

    /**
     * Holds the view only through a weak reference, so queued messages do not keep a discarded
     * view alive; handleMessage drops a message once the reference is cleared. The handler is
     * bound to the looper of the thread that constructs the view, and it runs the steps that
     * follow renderer preparation and thumbnail loading on that thread.
     */
    private static class MainHandler extends Handler {
        private WeakReference<VideoPlayerControlView> mWeakControl;

        public MainHandler (VideoPlayerControlView control) {
            mWeakControl = new WeakReference<VideoPlayerControlView>(control);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerControlView control = mWeakControl.get();
            if (control == null)
                return;
            // Codes other than 1, 4 and 5 are ignored.
            switch (msg.what) {
                case 1: // renderer prepared
                    control.onSurfaceRendererPrepared((TextureSurfaceRenderer) msg.obj);
                    break;
                case 4: // thumbnail load failed
                    control.onLoadThumbnailFailure();
                    break;
                case 5: // new thumbnail loaded
                    // A null bitmap in message 5 is dropped without calling either thumbnail
                    // handler.
                    if (msg.obj != null) {
                        control.onLoadThumbnailNewResult((Bitmap) msg.obj);
                    }
                    break;
            }
        }
    }


    /** 回调 */
    public interface OnPlayerStatusChangeListener {

        /** 播放准备就 */
        public void onPrepared(MediaPlayer mp);
        /** 播放 */
        public void onPlay(MediaPlayer mp);
        /** 暂停 */
        public void onPause(MediaPlayer mp);
        /** 播放完成 */
        public void onCompletion(MediaPlayer mp);
        /** 绘制帧刷新 */
        public void onSurfaceTextureTimestampUpdated(SurfaceTexture surface);
        /** Seek到新的位置 */
        public void onSeekComplete(MediaPlayer mp);
        /** 转码进度 */
        public void onExportProgress(MediaPlayer mp, int percent);
        /** 转码结束 */
        public void onExportComplete(MediaPlayer mp, String thumbnail);
        /** 错误回调 */
        public void onError(MediaPlayer mp, int error);
        /** 显示方式发生变化*/
        public void onDisplayModeChange(MediaPlayer mp, int displayMode);

    }

    /**
     * 视频播放类型，用来控制是用setDataSource播放文件，还是接收流。
     * @see #setVideoPlayerModel(int)
     */
    public final static int VIDEO_MODEL_NORMAL = 1;//文件
    public final static int VIDEO_MODEL_RTP = 2;//流

    private OnPlayerStatusChangeListener mOnPlayerStatusChangeListener;
    private TextureView mTextureView;
    private ProgressBar mProgressBar;
    private View mShadowView1;
    private MediaPlayer mMediaPlayer;

    private Surface mSurface;

    private MadvVideoExportTextureRenderer mExportRenderer;
    /**
     * Source for normal playback. startMediaPlayerModePlayback may rewrite it to a local download
     * path.
     */
    private String mVideoURI;
    private int mVideoPlayerModel = VIDEO_MODEL_NORMAL;
    /**
     * Position to seek to on the next onPrepared. onPrepared resets it to 0 after use, so 0 means
     * no pending seek.
     */
    private int videoPlayerPosition = 0;
    /**
     * Holds the wanted play state, not the player's actual state. onPrepared, onSeekComplete and
     * onResume read it to decide whether to start playback.
     */
    private boolean videoPlaying = false;
    /**
     * While true, a finished seek does not restart playback.
     */
    private boolean mSeekLock = false;
    private boolean mExportLimit1080 = false;
    private MediaEditorInfo mMediaEditorInfo;
    private boolean isLoopPlay = false;

    /**
     * While true, the first prepare that finds a "disp-mode" key in the media metadata applies it
     * as the render model. The flag is then cleared, so later prepares keep the current model.
     */
    protected boolean mUseKeyDisplayMode = true;


    /**
     * Chooses the path taken by startMediaPlayerPrepare. In EXPORT mode, the surface and lifecycle
     * callbacks also leave the on-screen renderer and player alone.
     */
    private MediaPlayer.Mode mPlayerMode = MediaPlayer.Mode.PLAYBACK;

    public VideoPlayerControlView (Context context) {
        this(context, null);
    }

    public VideoPlayerControlView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private MainHandler mHandler = new MainHandler(this);

    /**
     * Runs on the background task started by onSurfaceTextureAvailable, so the renderer is built
     * off the calling thread. It binds the current URI, the TextureView's surface texture, the
     * display size and the player, sets this view as its state listener, and applies the current
     * panorama mode.
     */
    @Override
    protected void createTextureRenderer(int displayWidth, int displayHeight) {
        mRenderer = new MadvVideoTextureRenderer(mContext, mVideoURI,
                mTextureView.getSurfaceTexture(), displayWidth, displayHeight, this, mMediaPlayer);
        mRenderer.setPanoramaMode(mRenderModel);
    }

    /**
     * Looks up the child views and builds the single player with this view registered for every
     * player event. The TextureView reports touches and surface lifecycle changes back to this
     * view.
     */
    @Override
    protected void initView() {
        mTextureView = (TextureView) findViewById(R.id.texture_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mShadowView1 = findViewById(R.id.player_shadow1);

        mTextureView.setLongClickable(true);
        mTextureView.setOnTouchListener(this);
        mTextureView.setSurfaceTextureListener(this);

        mMediaPlayer = new MediaPlayer(mContext);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoBadDataListener(this);
        mMediaPlayer.setOnExportProgressListener(this);
        mMediaPlayer.setOnExportCompleteListener(this);
    }

    /**
     * A null or empty URI is ignored and the previous one is kept.
     */
    public void setVideoURI(String videoURI) {
        if (!TextUtils.isEmpty(videoURI)) {
            mVideoURI = videoURI;
        }
    }

    public void setLoopPlay(boolean isLoop){
        isLoopPlay = isLoop;
    }

    public void setPlayerMode(MediaPlayer.Mode playerMode) {
        mPlayerMode = playerMode;
    }

    public MediaPlayer.Mode getPlayerMode() {
        return mPlayerMode;
    }

    public void setMediaEditorInfo(MediaEditorInfo info) {
        mMediaEditorInfo = info;
    }

    /**设置视频播放类型
     * <br>------------------------------------
     * <br>{@link #VIDEO_MODEL_NORMAL VIDEO_MODEL_NORMAL 文件}
     * <br>{@link #VIDEO_MODEL_RTP VIDEO_MODEL_RTP RTP流}
     * <br>------------------------------------
     * @param model 视频播放类型
     */
    public void setVideoPlayerModel(int model) {
        mVideoPlayerModel = model;
    }

    public void setOnPlayerStatusChangeListener(OnPlayerStatusChangeListener l) {
        mOnPlayerStatusChangeListener = l;
    }

    /**
     * Only stores the value. The next onPrepared uses it as a seek target.
     */
    public void setCurrentPlayPosition(int postion){
        videoPlayerPosition = postion;
    }

    /**
     * Reads the live position and caches it in videoPlayerPosition, so a later prepare can seek
     * back to it. Returns 0 and leaves the cache unchanged when the player is null, IDLE, END or
     * COMPLETED.
     */
    public int getCurrentPlayPosition(){
        if(null != mMediaPlayer && mMediaPlayer.getState() != MediaPlayer.State.IDLE && mMediaPlayer.getState() != MediaPlayer.State.END && mMediaPlayer.getState() != MediaPlayer.State.COMPLETED){
            videoPlayerPosition = mMediaPlayer.getCurrentPosition();
            return videoPlayerPosition;
        }else{
            return 0;
        }
    }

    /**
     * Sets only the wanted state; it neither starts nor pauses the player.
     */
    public void setCurrentPlayStatus(boolean isPlaying){
        videoPlaying = isPlaying;
    }

    public boolean getCurrentPlayStatus(){
        return videoPlaying;
    }

    /**
     * Must not be called after onDestroy, which clears the player.
     */
    public MediaPlayer.State getPlayState(){
        return mMediaPlayer.getState();
    }

    public  MadvVideoExportTextureRenderer getExportRenderer(){
        return mExportRenderer;
    }
    /**
     * Returns the player to a fresh state and registers this view again for its events.
     * playVideoPlayer also calls it to wire up a newly constructed player.
     */
    public void resetMediaPlayer(){
        mMediaPlayer.reset();
        mMediaPlayer.setScreenOnWhilePlaying(true);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnSeekCompleteListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnVideoBadDataListener(this);
        mMediaPlayer.setOnExportProgressListener(this);
        mMediaPlayer.setOnExportCompleteListener(this);
    }

    /**
     * Acts on the player state. PREPARED or PAUSED plays, and so does COMPLETED for a file.
     * INITIALIZED starts preparation, and other states leave the player unchanged. The shadow
     * overlay is hidden whenever a player exists, even if nothing else happens.
     */
    public void playVideoPlayer() {
        if (mMediaPlayer != null) {
            MediaPlayer.State state = mMediaPlayer.getState();
            if (mVideoPlayerModel == VIDEO_MODEL_RTP) {//rtp流处理
                if (state == MediaPlayer.State.PREPARED || state == MediaPlayer.State.PAUSED) {
                    mMediaPlayer.play();
                    if (mOnPlayerStatusChangeListener != null) {
                        mOnPlayerStatusChangeListener.onPlay(mMediaPlayer);
                    }
                } else if (state == MediaPlayer.State.COMPLETED) {
                    // For a stream, COMPLETED is handled by releasing the player and preparing a
                    // brand-new one rather than by calling play.
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    mMediaPlayer = new MediaPlayer(mContext);
                    resetMediaPlayer();
                    startMediaPlayerPrepare();
                } else if (state == MediaPlayer.State.INITIALIZED) {
                    startMediaPlayerPrepare();
                }
            } else {//文件处理
                if (state == MediaPlayer.State.PREPARED || state == MediaPlayer.State.PAUSED || state == MediaPlayer.State.COMPLETED) {
                    mMediaPlayer.play();
                    if (mOnPlayerStatusChangeListener != null) {
                        mOnPlayerStatusChangeListener.onPlay(mMediaPlayer);
                    }
                } else if (state == MediaPlayer.State.INITIALIZED) {
                    startMediaPlayerPrepare();
                }
            }
            mShadowView1.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the player is PLAYING. A stream is stopped, while a file is paused.
     * videoPlaying is left as it was, so the intent to play survives.
     */
    public void pauseVideoPlayer() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.getState() == MediaPlayer.State.PLAYING) {
                if (mVideoPlayerModel == VIDEO_MODEL_RTP) {
                    mMediaPlayer.stop();
                } else {
                    mMediaPlayer.pause();
                }

                if (mOnPlayerStatusChangeListener != null) {
                    mOnPlayerStatusChangeListener.onPause(mMediaPlayer);
                }
                mShadowView1.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Restarts playback only when the renderer is ready and videoPlaying says playback was wanted.
     * Export mode is skipped so lifecycle changes do not disturb an export.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerMode != MediaPlayer.Mode.EXPORT) {
            if (mRenderer != null && mRenderer.isReady() && videoPlaying) {
                playVideoPlayer();
            }
        }
    }

    /**
     * videoPlaying is not cleared here, which lets onResume pick playback up again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mPlayerMode != MediaPlayer.Mode.EXPORT) {
            pauseVideoPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases the player, the on-screen renderer, the export renderer and the Surface. While the
     * export renderer is still encoding, it is stopped and cleared only in the encoder's stopped
     * callback, not at once.
     */
    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mRenderer != null) {
            mRenderer.stop();
            mRenderer = null;
        }

        if (mExportRenderer != null) {
            if (mExportRenderer.isEncoding()) {
                mExportRenderer.stopEncoder(new TextureMovieEncoder2.MovieEncoderCallBack() {
                    @Override
                    public void onRecordStopped() {
                        mExportRenderer.stop();
                        mExportRenderer = null;
                    }
                });
            }else{
                mExportRenderer.stop();
                mExportRenderer = null;
            }
        }
        if(null != mSurface){
            mSurface.release();;
            mSurface = null;
        }

    }

    /**
     * Outside export mode, and only with a URI set, a fresh renderer is built on a background task
     * each time a surface appears. The progress bar shown here stays until the player's onPrepared
     * hides it.
     */
    @Override
    public synchronized void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        Log.d(TAG, "onSurfaceTextureAvailable");
        super.onSurfaceTextureAvailable(surface, width, height);
        if (mPlayerMode != MediaPlayer.Mode.EXPORT && !TextUtils.isEmpty(mVideoURI)) {
            // initialize the renderer
            mProgressBar.setVisibility(View.VISIBLE);
            if (mRenderer != null) { // to keep synchronized, stop the old one before create a new one
                mRenderer.stop();
                mRenderer = null;
            }
            BackgroundExecutor.Task initRenderer = new BackgroundExecutor.Task(null,0,null) {
                @Override
                public void execute() {
                      createTextureRenderer(width, height);
                      setupTextureRenderer(); // this actually call the onPrepared method
                }
            };
            BackgroundExecutor.execute(initRenderer);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        super.onSurfaceTextureDestroyed(surface);
        if (mPlayerMode != MediaPlayer.Mode.EXPORT) {
            // release the renderer
            if (mRenderer != null) {
                mRenderer.stop();
                mRenderer = null;
            }
        }
        // Returning false means the TextureView does not release the SurfaceTexture on its own
        // after this call.
        return false;
    }

    /**
     * Renderer callback. It posts the renderer as message 1, so onSurfaceRendererPrepared runs on
     * the handler's looper instead of the caller's thread.
     */
    @Override
    public void onPrepared(TextureSurfaceRenderer renderer) {
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = renderer;
        mHandler.sendMessage(msg);
    }

    /**
     * The status listener is notified in every mode. The surface hookup and the resume logic below
     * run only outside export mode and only when the renderer is ready.
     */
    @Override
    public void onPrepared(MediaPlayer mp) { // an asynchronous callback of the video player preparation result
        mProgressBar.setVisibility(View.GONE);
        if (mOnPlayerStatusChangeListener != null) {
            mOnPlayerStatusChangeListener.onPrepared(mMediaPlayer);
        }

        if (mPlayerMode != MediaPlayer.Mode.EXPORT) {
            if (mRenderer != null && mRenderer.isReady()) {
                if(mUseKeyDisplayMode && mMediaPlayer.getMediaMetaData().containsKey("disp-mode")){
                    int displayMode = mMediaPlayer.getMediaMetaData().getInteger("disp-mode");
                    setRenderModel(displayMode);
                    mUseKeyDisplayMode = false;
                    if (mOnPlayerStatusChangeListener != null) {
                        mOnPlayerStatusChangeListener.onDisplayModeChange(mMediaPlayer, displayMode);
                    }
                }
                mRenderer.onMediaPlayerPrepared(mp);
                mRenderer.setInputSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
                // Any Surface from an earlier prepare is released before the renderer's current
                // video texture is wrapped, so the player draws into the live renderer.
                if (null != mSurface){
                    mSurface.release();
                    mSurface = null;
                }
                mSurface = new Surface(((MadvVideoTextureRenderer) mRenderer).getVideoTexture());
                mMediaPlayer.setSurface(mSurface);
                // A saved position strictly between 0 and the duration is sought first, and
                // playback then resumes from onSeekComplete. For example, 5000 with a duration of
                // 60000 seeks and clears the field. A value of 0 or 60000 skips the seek and plays
                // at once if videoPlaying is set.
                if (videoPlayerPosition > 0 && videoPlayerPosition < mp.getDuration()) {
                    mMediaPlayer.seekTo(videoPlayerPosition);
                    videoPlayerPosition = 0;
                } else {
                    if (videoPlaying ) {
                        playVideoPlayer();
                    }
                }
            }
        }
    }
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }


    /**
     * Returns true only for the two handled codes. The spinner is shown on buffering start only
     * when playback is wanted.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case 701: // buffering started
                if (videoPlaying) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
            case 702: // buffering ended
                mProgressBar.setVisibility(View.GONE);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Restarts playback after any seek, including those issued by onPrepared and seekTo, unless
     * the seek lock is on or playback is not wanted.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (!mSeekLock && videoPlaying ) {
            playVideoPlayer();
        }
        if (mOnPlayerStatusChangeListener != null) {
            mOnPlayerStatusChangeListener.onSeekComplete(mp);
        }
    }

    /**
     * videoPlaying is cleared before the listener runs, so the listener sees the stopped state.
     * With looping on, it is set again and playVideoPlayer replays: a file plays from COMPLETED,
     * and a stream gets a new player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        //下面视频播放完，暂停播放；
        if (videoPlaying) {
            videoPlaying = false;
        }

        if (mOnPlayerStatusChangeListener != null) {
            mOnPlayerStatusChangeListener.onCompletion(mp);
        }

        if(isLoopPlay){
            videoPlaying = true;
            playVideoPlayer();
        }

    }

    @Override
    public void onVideoBadData(MediaPlayer mp, int what) {
    }

    /**
     * Only the what code is forwarded to the listener; extra is dropped.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mOnPlayerStatusChangeListener != null) {
            mOnPlayerStatusChangeListener.onError(mp, what);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureTimestampUpdated(SurfaceTexture surface) {
        // render video frame
        if (mOnPlayerStatusChangeListener != null) {
            mOnPlayerStatusChangeListener.onSurfaceTextureTimestampUpdated(surface);
        }
    }

    /**
     * Acts only while the export renderer is still encoding. The renderer is then stopped and
     * cleared once the encoder reports it has stopped.
     */
    @Override
    public void onExportComplete(MediaPlayer mp) {
        if (mExportRenderer != null) {
            if (mExportRenderer.isEncoding()) {
                mExportRenderer.stopEncoder(new TextureMovieEncoder2.MovieEncoderCallBack() {
                    @Override
                    public void onRecordStopped() {
                        mExportRenderer.stop();
                        mExportRenderer = null;
                    }
                });
            }
        }
    }

    @Override
    public void onExportProgress(MediaPlayer mp, int percent) {
        if (mOnPlayerStatusChangeListener != null) {
            mOnPlayerStatusChangeListener.onExportProgress(mp, percent);
        }
    }

    public void setSeekLock(boolean isSeekLock){
        this.mSeekLock = isSeekLock;
    }

    public boolean getScrollState(){
        return isScrolling;
    }
    /**
     * For a file, a PLAYING player is paused first. A COMPLETED one is not, because
     * pauseVideoPlayer only acts on PLAYING. onSeekComplete later restarts playback if
     * videoPlaying is set and the seek lock is off. A stream seeks without pausing.
     */
    public void seekTo(int position){
        if(mMediaPlayer.getState() == MediaPlayer.State.PLAYING || mMediaPlayer.getState() == MediaPlayer.State.COMPLETED){
            if(mVideoPlayerModel == VIDEO_MODEL_NORMAL){
                pauseVideoPlayer();
            }
        }
        mMediaPlayer.seekTo(position);
    }

    /**
     * Stops a playing player, then prepares for PLAYBACK or PREVIEW. EXPORT does nothing here,
     * because export preparation starts from onSurfaceRendererPrepared.
     */
    public void startMediaPlayerPrepare() {
        if (mMediaPlayer.getState() == MediaPlayer.State.PLAYING) {
            mMediaPlayer.stop();
        }


        if (mPlayerMode == MediaPlayer.Mode.PLAYBACK) {
            startMediaPlayerModePlayback();
        } else if (mPlayerMode == MediaPlayer.Mode.PREVIEW) {
            startMediaPlayerModePreview();
        }
    }

    /**
     * Tears down the on-screen renderer and any earlier export renderer. Then, only in EXPORT mode
     * with a non-empty path, it creates an export renderer that writes to outputPath. When that
     * renderer reports prepared through message 1, startMediaPlayerModeExport runs.
     */
    public void startMediaPlayerExport(String outputPath, boolean isExportLimit1080) {
        mExportLimit1080 = isExportLimit1080;
        if (mMediaPlayer.getState() == MediaPlayer.State.PLAYING) {
            mMediaPlayer.stop();
        }
        // release the old renderer first
        if (mRenderer != null) {
            mRenderer.stop();
            mRenderer = null;
        }
        if (mExportRenderer != null) {
            if (mExportRenderer.isEncoding()) {
                mExportRenderer.stopEncoder(new TextureMovieEncoder2.MovieEncoderCallBack() {
                    @Override
                    public void onRecordStopped() {
                        mExportRenderer.stop();
                        mExportRenderer = null;
                    }
                });
            }else{
                mExportRenderer.stop();
                mExportRenderer = null;
            }
        }

        if (mPlayerMode == MediaPlayer.Mode.EXPORT && !TextUtils.isEmpty(outputPath)) {
                mExportRenderer = new MadvVideoExportTextureRenderer(mContext, outputPath, this, mMediaPlayer);
        }
    }

    /**
     * Stops a playing player and the export renderer. If it is still encoding, the renderer is
     * stopped and cleared from the encoder's stopped callback.
     */
    public void stopMediaPlayerExport(){
        if (mMediaPlayer.getState() == MediaPlayer.State.PLAYING) {
            mMediaPlayer.stop();
        }
        if (mExportRenderer != null) {
            if (mExportRenderer.isEncoding()) {
                mExportRenderer.stopEncoder(new TextureMovieEncoder2.MovieEncoderCallBack() {
                    @Override
                    public void onRecordStopped() {
                        mExportRenderer.stop();
                        mExportRenderer = null;
                    }
                });
            }else{
                mExportRenderer.stop();
                mExportRenderer = null;
            }
        }
    }
    /**
     * Needs both a URI and a renderer; with either missing, the player is only reset and not
     * prepared.
     */
    private void startMediaPlayerModePlayback() {
        if (mMediaPlayer.getState() != MediaPlayer.State.IDLE) {
            resetMediaPlayer();
        }
        if (!TextUtils.isEmpty(mVideoURI) && mRenderer != null) {

            // If a file with the same last path segment exists under the download directory, that
            // local copy replaces the URI. For example, ".../clips/a.mp4" becomes DOWNLOAD_PATH +
            // "a.mp4". The rewritten mVideoURI is kept for later calls.
            String videoName = mVideoURI.substring(mVideoURI.lastIndexOf("/") + 1);
            if (FileUtils.isFileExist(Constant.DOWNLOAD_PATH + videoName)) {
                mVideoURI = Constant.DOWNLOAD_PATH + videoName;
            }
            Uri data = Uri.parse(mVideoURI);
            // Failures are only printed. No listener is told, and no prepared callback follows.
            try {
                mMediaPlayer.setEditMode(MediaPlayer.Mode.PLAYBACK);
                mMediaPlayer.setDataSource(mContext, data);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prepares the edited composition in mMediaEditorInfo for on-screen preview. It needs both
     * that info and the on-screen renderer.
     */
    private void startMediaPlayerModePreview() {
        if (mMediaPlayer.getState() != MediaPlayer.State.IDLE) {
            resetMediaPlayer();
        }
        if (mMediaEditorInfo != null && mRenderer != null) {
            try {
                mMediaPlayer.setEditMode(MediaPlayer.Mode.PREVIEW);
                mMediaPlayer.setDataSource(mMediaEditorInfo);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as preview, but in EXPORT mode, and it needs the export renderer instead of the
     * on-screen one.
     */
    private void startMediaPlayerModeExport() {
        if (mMediaPlayer.getState() != MediaPlayer.State.IDLE) {
            resetMediaPlayer();
        }
        if (mMediaEditorInfo != null && mExportRenderer != null) {
            try {
                mMediaPlayer.setEditMode(MediaPlayer.Mode.EXPORT);
                mMediaPlayer.setDataSource(mMediaEditorInfo);
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches the reporting renderer by identity. A renderer that has since been replaced or
     * cleared matches neither field and is ignored.
     */
    private void onSurfaceRendererPrepared(TextureSurfaceRenderer renderer) {
        if (renderer == mRenderer) {
            startMediaPlayerPrepare();
        } else if (renderer == mExportRenderer) {
            startMediaPlayerModeExport();
        }
    }

    /**
     * Bitmaps that arrive before the renderer is ready, or after it is gone, are dropped.
     */
    private void onLoadThumbnailNewResult(Bitmap bitmap) {
        if (mRenderer != null && mRenderer.isReady()) {
            ((MadvVideoTextureRenderer) mRenderer).setThumbnailSource(bitmap);
        }
    }

    private void onLoadThumbnailFailure() {
    }

}
