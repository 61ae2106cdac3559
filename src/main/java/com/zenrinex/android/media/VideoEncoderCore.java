package com.zenrinex.android.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Vector;

/**
 * The constructor creates and starts the codecs and creates the muxer; MuxerStart must be called
 * next to start the writer and track threads, and stop() or release() ends the session.
 */
public class VideoEncoderCore {
    private static final String TAG = "VideoEncoderCore";
    private static final boolean VERBOSE = false;

    /**
     * SUCCESS
     */
    public static final int ERR_SUCCESS = 0;

    /**
     * Generic Error: This is the error returned when muxer's native side stop
     * function returns an error.
     */
    public static final int ERR_MUXER_GENERIC_ERROR = 2000;

    /**
     * Muxer native instance is in incompatible state.
     */
    public static final int ERR_MUXER_NOT_STARTED = 2001;

    /**
     * Muxer fails to write track sample to output file.
     */
    public static final int ERR_MUXER_FAILED_TO_WRITE_SAMPLE = 2002;

    /**
     * Encoded data stream is corrupted.
     */
    public static final int ERR_MUXER_CORRUPT_ENCODED_DATA = 2003;

    /**
     * Can't perform any operation on muxer native side,
     * because another muxer is being created or destroyed.
     */
    public static final int ERR_MUXER_RESOURCE_BUSY = 2004;

    /**
     * Muxer has no tracks.
     */
    public static final int ERR_MUXER_NO_TRACKS = 2005;

    /**
     * To many buffers aren't processed by muxer in due time.
     */
    public static final int ERR_MUXER_BUFFERS_LIMIT_REACHED = 2006;

    /**
     * Can't allocate enough sample buffer.
     */
    public static final int ERR_MUXER_OUT_OF_MEMORY = 2007;

    /**
     * Stored in mAudioMixerState when sendAudioToEncoder returns false, which also ends the mixer
     * thread's loop.
     */
    public static final int ERR_AUDIOMIXER_UNABLE_TO_ENCODE_DATA = 2008;

    /**
     * Upper bound, in milliseconds, that stopEncodingThread waits in join for each track thread; a
     * thread still running after that is left to finish on its own and its reference is dropped.
     */
    public static final long TRACK_STOP_TIMEOUT_MS = 500L;

    /**
     * Limits for delaying writes while too many buffers wait for the muxer.
     */
    private static final int MAX_WRITE_TRIES = 10;
    private static final int WRITE_TRIES_DELAY_MS = 10;
    /**
     * writeSample starts waiting only when the queue holds more than 20 entries, so up to 21 can
     * be queued; it then waits at most MAX_WRITE_TRIES x WRITE_TRIES_DELAY_MS = 10 x 10 ms = 100
     * ms before giving up.
     */
    private static final int MAX_FRAMEBUFFERS = 20;

    private static final String VIDEO_MIME_TYPE_AVC    = "video/avc";
    private static final String VIDEO_MIME_TYPE_HEVC    = "video/hevc";
    public static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    /**
     * Base encoder frame rate; the constructor doubles it to 60 when the source frame rate is 45
     * or more.
     */
    private static final int FRAME_RATE = 30;               // 30fps
    private static final int IFRAME_INTERVAL = 1;          // 1 second
    /**
     * Wait for dequeueOutputBuffer in drainTrackEncoderBuffer, 17 ms, so each pass of a track
     * thread returns even when the encoder has no output yet.
     */
    private static final int TIMEOUT_USEC = 17000;

    private static int mAudioTrackID;
    private ArrayDeque<WriteBufferRef> mAudioSampleQueue;

    private int mTrackIndex;
    private boolean mMuxerStarted;

    private MediaCodec mVideoCodec;
    private MediaCodec mAudioCodec;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Created by the video encoder in the constructor; whatever is rendered into it is encoded,
     * and getInputSurface hands it out.
     */
    private Surface mInputSurface;
    /**
     * Set only in microphone mode (no player); the audio track's thread starts it and stop() stops
     * it and clears the reference.
     */
    private AudioRecordWrapper mAudioRec = null;
    private Thread mAudioMixerThread = null;
    /**
     * Input buffer array of mAudioCodec, fetched on the first sendAudioToEncoder call and reused
     * on every later call.
     */
    private ByteBuffer[] mAudioInputBuffers = null;
    /**
     * Volatile because stop() clears it on another thread while the mixer loop and the music fill
     * loops in sendAudioToEncoder poll it.
     */
    private volatile boolean mAudioMixerIsRunning = false;
    /**
     * 0 while mixing works; any non-zero value ends the mixer loop, and only
     * ERR_AUDIOMIXER_UNABLE_TO_ENCODE_DATA is ever stored here.
     */
    private int  mAudioMixerState = 0;
    private long mAudioMixerStartTimeUs = 0;

    private Object mAudioMixerLock = new Object();

    private ByteBuffer mMuteBuffer = null;
    /**
     * 4096 bytes; it sizes mAudioMixResult and the buffers from allocatePresetAudioWriteBufferRef,
     * and every mixed frame covers exactly this many bytes.
     */
    private int mSamplesPerFrame = 1024 * 2 * 2;	// 1024 * 2ch * 16ビット幅
    private int mSamplesPerFrameMP3 = 1152 * 2 * 2;
    /**
     * Background music bytes left over from one mixed frame to the next, with the position marking
     * how much is used. It starts as a 4608-byte (1152 x 2 x 2) buffer that startAudioMixer
     * rewinds, so the first frame mixes 4096 zero bytes. After that it is replaced by the last
     * music buffer popped.
     */
    private ByteBuffer mRemainBuffer = ByteBuffer.allocate(mSamplesPerFrameMP3);
    /**
     * Working frame of 4096 / 2 = 2048 signed 16-bit samples, left and right channels interleaved.
     */
    short[] mAudioMixResult = new short[mSamplesPerFrame / 2];

    /**
     * Set true once the muxer has been started and false at the start of stop(); while false,
     * encoder output is released without being written.
     */
    private volatile boolean mIsNativeMuxerStarted = false;
    FileOutputStream outputStream;

    /**
     * Source of decoded and encoded audio, background music, volumes and metadata; null selects
     * microphone mode in the constructor and in stop().
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Replaced by the player's video frame rate in the constructor. At 45 or more it selects the
     * doubled frame rate and higher bitrates. writeMadVData uses it to turn the first video
     * timestamp into a frame index.
     */
    private float mFrameRate = 29.97f;
    public ByteBuffer[] mOutputBuffers;
    /**
     * Volume percentages for the player's own audio and the music, refreshed when the mixer thread
     * starts; each sample is multiplied by the volume and divided by 100.
     */
    short curItemVol = 50;
    short musicVol = 50;
    private String mExportFileName = null;
    private FileOutputStream mExportFileOutputStream = null;
    /**
     * Written as the very last byte of the trailer that stop() appends.
     */
    private byte mDispMode = 3;
    private long mPresetAudioTimeStampUs = 0;
    /**
     * Step between synthesized timestamps of music-only frames: 1024 x 1000000 / 48000 = 21333
     * microseconds after integer division, so frames are stamped 0, 21333, 42666 and so on.
     */
    private long mPresetAudioTimeStampStepUs = 1024 * 1000000 / 48000;
    /**
     * Fixed AAC encoder parameters. The index into PROFILES is a Settings quality constant, so
     * HIGH (0) gives 192000 bps and LOW (2) gives 128000 bps, all at 48000 Hz stereo.
     */
    public static class AudioSettingsProfile {
        public static final AudioSettingsProfile[] PROFILES = {
                new AudioSettingsProfile(48000, 2, 192000),
                new AudioSettingsProfile(48000, 2, 164000),
                new AudioSettingsProfile(48000, 2, 128000),
        };

        public static final AudioSettingsProfile[] LIVE_PROFILES = {
                new AudioSettingsProfile(48000, 2, 192000),
                new AudioSettingsProfile(48000, 2, 164000),
                new AudioSettingsProfile(48000, 2, 128000),
        };

        private int mSampleRate;
        private int mChannelCount;
        private int mBitrate;

        AudioSettingsProfile(int sampleRate, int channelCount, int bitrate) {
            this.setSampleRate(sampleRate);
            this.setChannelCount(channelCount);
            mBitrate = bitrate;
        }

        /**
         * Builds an AAC-LC format from this profile; PROFILES[2], for example, yields
         * audio/mp4a-latm at 48000 Hz, 2 channels and 128000 bps.
         */
        public MediaFormat getMediaFormat() {
            MediaFormat audioFormat = new MediaFormat();
            audioFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, getSampleRate());
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, getChannelCount());
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
            return audioFormat;
        }

        /**
         * Passed to setupRecordingMic in microphone mode to choose stereo capture.
         */
        public boolean isStereo() {
            return getChannelCount() == 2;
        }


        public int getBitrate() {
            return mBitrate;
        }


        public int getSampleRate() {
            return mSampleRate;
        }


        public void setSampleRate(int sampleRate) {
            mSampleRate = sampleRate;
        }


        public int getChannelCount() {
            return mChannelCount;
        }


        public void setChannelCount(int channelCount) {
            mChannelCount = channelCount;
        }
    };

    /**
     * Quality and orientation choices; the quality constants double as indexes into
     * AudioSettingsProfile.PROFILES. As an inner class it is built from an encoder instance, as
     * the constructor does.
     */
    public class Settings {
        public static final int HIGH = 0;
        public static final int MEDIUM = 1;
        public static final int LOW = 2;

        // Orientation options
        public static final int LANDSCAPE = 0;
        public static final int PORTRAIT = 1;


        private static final String PREF_NAME_ORIENTATION = "video.orientation";
        private static final String PREF_NAME_LOCAL_PROFILE = "video.profile_id";
        private static final String PREF_NAME_LIVE_PROFILE = "live.profile_id";
        private static final String PREF_STREAMING_TYPE = "streaming.type";
        private static final String PREF_STORAGE_TYPE = "storage.type";

        /**
         * The local profile defaults to HIGH (192000 bps), which microphone mode uses through
         * getCurrentAudioProfile.
         */
        private int mLocalProfileId = HIGH;
        private int mLiveProfileId = LOW;

        private int mOrientation = LANDSCAPE;
        public boolean mIsMute;

        public Settings()
        {
            mOrientation = LANDSCAPE;
            mIsMute = false;
        }

        public boolean isLandscape() {
            return mOrientation == LANDSCAPE;
        }

        public AudioSettingsProfile getCurrentAudioProfile() {
            return getAudioProfile(mLocalProfileId);
        }

        public int getProfileID() {
            return mLocalProfileId;
        }

        /**
         * @see #LANDSCAPE
         * @see #PORTRAIT
         */
        public int getOrientation() {
            return mOrientation;
        }

        public void setOrientation(int orientation) {
            mOrientation = orientation;
        }

        /**
         * Returns null instead of throwing for ids outside 0..2; the constructor checks for null
         * before building an audio format.
         */
        public AudioSettingsProfile getAudioProfile(int id) {
            if (id < 0 || id >= AudioSettingsProfile.PROFILES.length) {
                return null;
            }
            return AudioSettingsProfile.PROFILES[id];
        }

    }

    /**
     * Starts the thread that mixes and queues one 4096-byte frame per sendAudioToEncoder call into
     * mAudioCodec, until stop() clears mAudioMixerIsRunning or a call fails. Returns false without
     * starting anything when there is no audio encoder. The constructor calls it only in the
     * music-overlay case, after mAudioCodec.start().
     */
    public boolean startAudioMixer()
    {
        if( mAudioCodec == null){
            Log.v( "VideoEncoderCore", "startAudioMuxer mAudioCodec = null" );
            return false;
        }

        // Set before the thread starts, so the loop condition already holds when run() first
        // checks it.
        mAudioMixerIsRunning = true;

        byte[] muteArray = new byte[mSamplesPerFrame];
        mMuteBuffer = ByteBuffer.allocate(mSamplesPerFrame);

        mMuteBuffer.limit( mSamplesPerFrame );
        mMuteBuffer.position(0);
        // Rewinds the leftover buffer to position 0 and full limit, so the first mixed frame reads
        // 4096 of its bytes as leftover music.
        mRemainBuffer.clear();

        mAudioMixerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                mAudioMixerStartTimeUs = System.nanoTime()/1000;
                // Volumes are read once per mixer run, so later volume changes in the player are
                // not applied to this run.
                curItemVol = mMediaPlayer.getCurMediaItemVol();
                musicVol = mMediaPlayer.getMusicClipVol();
                while (mAudioMixerState == 0 && mAudioMixerIsRunning) {
                    // The flush argument reads the running flag again; while the loop runs it is
                    // normally false, so frames go in without the end-of-stream flag.
                    if (!sendAudioToEncoder(mAudioMixerIsRunning == false)) {
                        mAudioMixerState = ERR_AUDIOMIXER_UNABLE_TO_ENCODE_DATA;
                        mAudioMixerIsRunning = false;
                        Log.v(TAG, "startAudioMixer sendToEncoder fail");
                        break;
                    }
                }
                Log.v(TAG, "exist audioMixer");
            }
        });
        mAudioMixerThread.start();
        Log.v(TAG, "audioMixerThread started");
        return true;
    }

    /**
     * Does one step of audio work. With player audio it takes one decoded frame and either mixes
     * it with music or forwards it; with music only, it builds a frame from music with synthesized
     * timestamps. The result is queued to mAudioCodec, blocking until an input slot is free. It
     * returns true without doing anything when no sample is ready, so the mixer loop polls, and
     * returns false only on IllegalStateException or CryptoException from the codec.
     */
    public boolean sendAudioToEncoder(boolean flush) {
        boolean ret = true;
        try {
            if (mAudioInputBuffers == null) {
                // Fetched here rather than earlier because the codec must already be started,
                // which the constructor does before calling startAudioMixer.
                mAudioInputBuffers = mAudioCodec.getInputBuffers();
            }
            if (mMediaPlayer.hasAudioTrack() && mMediaPlayer.hasAudioOutputSample()) {
                // With a music overlay, a player frame is consumed only when a music sample is
                // also ready; otherwise this call does nothing.
                if( mMediaPlayer.hasMusicOverlay() ){
                    if( mMediaPlayer.hasBGMAudioOutputSample() ){
                        // mix
                        WriteBufferRef bufferRef = mMediaPlayer.popAudioOutputSample();
                        // Rewinds the frame so it is read from its start, whatever position the
                        // player left it at.
                        bufferRef.mData.position(0);
                        Log.v(TAG, "bufferRef " + bufferRef.mData.position() + " " + bufferRef.mData.limit() + " " + bufferRef.mData.capacity() + " " +bufferRef.mData.remaining());
                        for( int i = 0; i < mSamplesPerFrame/2; i++ ){
                            // Builds little-endian 16-bit samples: low byte masked to 0..255 plus
                            // the signed high byte shifted left 8, scaled by curItemVol percent.
                            // For example, bytes 0x10, 0x02 give 0x0210 = 528, stored as 264 at
                            // volume 50. The loop reads 4096 bytes, so the player frame must hold
                            // at least that many.
                            mAudioMixResult[i] = (short)(((bufferRef.mData.get() & 0xFF) + (short)(bufferRef.mData.get()<<8))*curItemVol/100);
                        }

                        // A whole frame of leftover music is available, so 2048 music samples are
                        // added onto the player samples; += on a short narrows the int sum back to
                        // 16 bits.
                        if( mRemainBuffer.remaining() >= mSamplesPerFrame ){
                            Log.v(TAG, "remainbuf size1 " + mRemainBuffer.position() + " " + mRemainBuffer.limit() + " " + mRemainBuffer.capacity() + " " +mRemainBuffer.remaining());
                            for( int i = 0; i < mSamplesPerFrame/2; i++ ){
                                mAudioMixResult[i] += ((short) ((mRemainBuffer.get() & 0xFF) + (short)(mRemainBuffer.get()<<8))*musicVol/100);
                            }
                        }else{
                            // Otherwise the size bytes that are left fill samples 0..size/2-1, and
                            // the rest comes from new music buffers. For example, 1000 leftover
                            // bytes fill samples 0..499, and 3096 bytes are still needed.
                            int size = mRemainBuffer.remaining();
                            Log.v(TAG, "remainbuf size2 " + mRemainBuffer.position() + " " + mRemainBuffer.limit() + " " + mRemainBuffer.capacity() + " " +mRemainBuffer.remaining());
                            int i;
                            for( i = 0; i < size/2; i++ ){
                                mAudioMixResult[i] += ((short) ((mRemainBuffer.get() & 0xFF) + (short)(mRemainBuffer.get()<<8))*musicVol/100);
                            }

                            // fill the rest of the frame from the next BGM samples, waiting for them while the mixer runs
                            int remainSize = mSamplesPerFrame - size;
                            WriteBufferRef bufBGM = null;
                            // Polls without sleeping while no music sample is ready. It ends when
                            // the frame is full or stop() clears the running flag; in the latter
                            // case the unfilled slots keep only the player audio.
                            while(remainSize > 0 && mAudioMixerIsRunning) {
                                if (mMediaPlayer.hasBGMAudioOutputSample()) {
                                    bufBGM = mMediaPlayer.popBGMAudioOutputSample();
                                    int sz = 0;
                                    bufBGM.mData.position(0);
                                    Log.v(TAG, "bufBGM size" + bufBGM.mData.position() + " " + bufBGM.mData.limit() + " " + bufBGM.mData.capacity() + " " + bufBGM.mData.remaining());
                                    // sz is the smaller of the bytes still needed and the bytes in
                                    // this music buffer. For example, needing 3096 bytes from a
                                    // 4608-byte buffer takes 3096, leaving 1512 bytes for the next
                                    // frame.
                                    if (remainSize > bufBGM.mData.remaining()) {
                                        sz = bufBGM.mData.remaining();
                                    } else {
                                        sz = remainSize;
                                    }
                                    // k starts at the next free sample slot i; remainSize drops by
                                    // 2 bytes per sample, and the inner break stops the copy as
                                    // soon as the frame is full.
                                    for (int k = i; k < sz / 2 + i; k++) {
                                        mAudioMixResult[k] += ((short) ((bufBGM.mData.get() & 0xFF) + (short)(bufBGM.mData.get()<<8)) * musicVol)/100;
                                        remainSize -= 2;
                                        if( remainSize <= 0 ){
                                            break;
                                        }
                                    }
                                    // Moves the slot index past the samples just added, for when
                                    // this music buffer was too short and the loop must pop
                                    // another.
                                    i += sz / 2;
                                    Log.v(TAG, "bufBGM size after bufBGM->buf " + bufBGM.mData.position() + " " + bufBGM.mData.limit() + " " + bufBGM.mData.capacity() + " " + bufBGM.mData.remaining());
                                }
                            }
                            // The last music buffer popped, positioned after the bytes used,
                            // becomes the leftover for the next frame, and earlier buffers used up
                            // in the loop are dropped. If none was popped, mRemainBuffer stays
                            // fully read, so the next frame takes this path again with size 0.
                            if (bufBGM != null) {
                                mRemainBuffer = bufBGM.mData;
                            }
                        }

                        // Writes the mixed samples back into the player's frame as little-endian
                        // bytes, so the frame's own presentation timestamp goes with the mixed
                        // data.
                        bufferRef.mData.position(0);
                        for (int i = 0; i < mSamplesPerFrame/2; i++) {
                            bufferRef.mData.put((byte)(mAudioMixResult[i] & 0XFF));
                            // The arithmetic shift of a negative sample brings in sign bits, but
                            // the 0xFF mask keeps only the high byte.
                            bufferRef.mData.put((byte)(mAudioMixResult[i] >> 8 & 0XFF));
                        }

                        bufferRef.mData.position(0);

                        // A timeout of -1 waits without limit for an encoder input slot, so the
                        // mixer thread blocks while the encoder is backed up.
                        int inputId = mAudioCodec.dequeueInputBuffer(-1);
                        if( inputId >= 0 ){
                            ByteBuffer inBuffer = mAudioInputBuffers[inputId];
                            inBuffer.clear();
                            inBuffer.position(0);
                            bufferRef.mData.position(0);
                            // Copies the frame from position 0 to its limit; the resulting
                            // position is the byte count queued, so the input buffer must have
                            // room for the whole frame.
                            inBuffer.put( bufferRef.mData );
                            int size = inBuffer.position();
                            long stamp = bufferRef.mInfo.presentationTimeUs;

                            // size/4 is the count of stereo 16-bit sample frames, e.g. 4096 bytes
                            // gives 1024.
                            Log.v(TAG, "with BGM Queued Audio Timestamp " + stamp + " " + size/4 );
                            // The end-of-stream flag is set only when flush is true; the encoder
                            // then marks its last output, which drainTrackEncoderBuffer checks
                            // for.
                            mAudioCodec.queueInputBuffer(inputId, 0, size, stamp, flush?MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        }

                    }else {
                        // No music overlay: the decoded frame is forwarded unchanged with its own
                        // timestamp, and a null pop means nothing is queued on this call.
                        WriteBufferRef audioData = mMediaPlayer.popAudioOutputSample();
                        if (audioData != null) {

                            int inputId = mAudioCodec.dequeueInputBuffer(-1);
                            if (inputId >= 0) {
                                ByteBuffer inBuffer = mAudioInputBuffers[inputId];
                                inBuffer.clear();
                                inBuffer.position(0);
                                audioData.mData.position(0);
                                inBuffer.put(audioData.mData);
                                int size = inBuffer.position();
                                long stamp = audioData.mInfo.presentationTimeUs;

                                Log.v(TAG, "Queued Audio Timestamp " + stamp + " " + size / 4);
                                mAudioCodec.queueInputBuffer(inputId, 0, size, stamp, flush ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            }
                        }
                    }
                }
            } else if (!mMediaPlayer.hasAudioTrack() && mMediaPlayer.hasMusicOverlay() && mMediaPlayer.hasBGMAudioOutputSample() ) {
                // only BGM
                for( int i = 0; i < mSamplesPerFrame/2; i++ ){
                    // Music-only case: the frame starts as silence and only scaled music is added,
                    // using the same leftover-then-refill steps as the mixing branch.
                    mAudioMixResult[i] = 0;
                }

                if( mRemainBuffer.remaining() >= mSamplesPerFrame ){
                    Log.v(TAG, "remainbuf size1 " + mRemainBuffer.position() + " " + mRemainBuffer.limit() + " " + mRemainBuffer.capacity() + " " +mRemainBuffer.remaining());
                    for( int i = 0; i < mSamplesPerFrame/2; i++ ){
                        mAudioMixResult[i] += ((short) ((mRemainBuffer.get() & 0xFF) + (short)(mRemainBuffer.get()<<8))*musicVol/100);
                    }
                }else{
                    int size = mRemainBuffer.remaining();
                    Log.v(TAG, "remainbuf size2 " + mRemainBuffer.position() + " " + mRemainBuffer.limit() + " " + mRemainBuffer.capacity() + " " +mRemainBuffer.remaining());
                    int i;
                    for( i = 0; i < size/2; i++ ){
                        mAudioMixResult[i] += ((short) ((mRemainBuffer.get() & 0xFF) + (short)(mRemainBuffer.get()<<8))*musicVol/100);
                    }

                    // fill the rest of the frame from the next BGM samples, waiting for them while the mixer runs
                    int remainSize = mSamplesPerFrame - size;
                    WriteBufferRef bufBGM = null;
                    while(remainSize > 0 && mAudioMixerIsRunning) {
                        if (mMediaPlayer.hasBGMAudioOutputSample()) {
                            bufBGM = mMediaPlayer.popBGMAudioOutputSample();
                            int sz = 0;
                            bufBGM.mData.position(0);
                            Log.v(TAG, "bufBGM size" + bufBGM.mData.position() + " " + bufBGM.mData.limit() + " " + bufBGM.mData.capacity() + " " + bufBGM.mData.remaining());
                            if (remainSize > bufBGM.mData.remaining()) {
                                sz = bufBGM.mData.remaining();
                            } else {
                                sz = remainSize;
                            }
                            for (int k = i; k < sz / 2 + i; k++) {
                                mAudioMixResult[k] += ((short) ((bufBGM.mData.get() & 0xFF) + (short)(bufBGM.mData.get()<<8)) * musicVol)/100;
                                remainSize -= 2;
                                if( remainSize <= 0 ){
                                    break;
                                }
                            }
                            i += sz / 2;
                            Log.v(TAG, "bufBGM size after bufBGM->buf " + bufBGM.mData.position() + " " + bufBGM.mData.limit() + " " + bufBGM.mData.capacity() + " " + bufBGM.mData.remaining());
                        }
                    }
                    if (bufBGM != null) {
                        mRemainBuffer = bufBGM.mData;
                    }
                }

                // Music-only frames have no source timestamp, so each gets a new buffer stamped
                // with the running preset time, which then advances by 21333 microseconds.
                WriteBufferRef bufferRef = allocatePresetAudioWriteBufferRef();
                bufferRef.mInfo.presentationTimeUs = mPresetAudioTimeStampUs;
                mPresetAudioTimeStampUs += mPresetAudioTimeStampStepUs;

                // The new buffer sits at position 0 with exactly 4096 bytes of room, so the 2048
                // samples fill it, and the position is reset for the copy below.
                for (int i = 0; i < mSamplesPerFrame/2; i++) {
                    bufferRef.mData.put((byte)(mAudioMixResult[i] & 0XFF));
                    bufferRef.mData.put((byte)(mAudioMixResult[i] >> 8 & 0XFF));
                }

                bufferRef.mData.position(0);

                // Same unbounded wait for an encoder input slot as in the mixing branch.
                int inputId = mAudioCodec.dequeueInputBuffer(-1);
                if( inputId >= 0 ){
                    ByteBuffer inBuffer = mAudioInputBuffers[inputId];
                    inBuffer.clear();
                    inBuffer.position(0);
                    bufferRef.mData.position(0);
                    inBuffer.put( bufferRef.mData );
                    int size = inBuffer.position();
                    long stamp = bufferRef.mInfo.presentationTimeUs;

                    Log.v(TAG, "with BGM Queued Audio Timestamp " + stamp + " " + size/4 );
                    mAudioCodec.queueInputBuffer(inputId, 0, size, stamp, flush?MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            }
        }catch(IllegalStateException e){
            Log.e(TAG, "sendAudioToEncoder exception ", e);
            // Returning false makes the mixer loop store ERR_AUDIOMIXER_UNABLE_TO_ENCODE_DATA and
            // exit.
            ret = false;
        }catch(MediaCodec.CryptoException e){
            Log.e(TAG, "sendAudioToEncoder exception ", e);
            ret = false;
        }
        return ret;
    }

    /**
     * mExportFileNameにgyroデータを書き込む
     */
    void writeMadVData() {
        // Appends trailer bytes after the finished MP4, in this order: byteSize and magic; then
        // header, compressFlags and the gyro bytes for the written video frames when gyro data
        // exists; then version, dispType and the mDispMode byte. stop() calls it after the muxer
        // has been stopped, when doFix is true.
        int dataSize = 0;
        int offset = 0;
        Log.v(TAG, "write MadV data");
        try {
            // The second argument opens the file in append mode, so these bytes go after
            // everything the muxer wrote; an IOException here is swallowed.
            mExportFileOutputStream = new FileOutputStream(new File(mExportFileName), true);
        }catch (IOException e){

        }
        byte headerSize =9;
        byte[] gyroData = null;
        byte[] header = null;
        byte[] compressFlags = null;

        int gyroDataAll = 0;
        int gyroDataSizePerFrame = 0;
        gyroDataAll = mMediaPlayer.getMediaMetaData().getInteger( "" );
        // Bytes of gyro data stored per video frame, read from the player's metadata.
        gyroDataSizePerFrame = mMediaPlayer.getMediaMetaData().getInteger( "gyro-size-per-frame" );
        int videoFirstTS = mMediaPlayer.getVideoFirstTimestampMs();
        // skip the gyro data of the frames before the first video timestamp
        int firstFrameId = (int)((videoFirstTS + 1) * mFrameRate/1000.0);

        if (gyroDataAll > 0) {
            gyroData = mMediaPlayer.getMediaMetaData().getByteBuffer( "" );
            // Skips the gyro records of the frames that come before the first video frame.
            offset = firstFrameId * gyroDataSizePerFrame;
            // dataSize is the gyro byte count plus 8, clipped to what remains after offset.
            // Example: 100 bytes per frame, offset 300, 50 frames written and 4000 bytes in all;
            // 300 + 5000 exceeds 4000, so dataSize = 3700 + 8 = 3708.
            if ( offset + (mTotalWrittenVideoFrames * gyroDataSizePerFrame) > gyroDataAll) {
                dataSize = (gyroDataAll - offset)+8;
            } else {
                dataSize = (mTotalWrittenVideoFrames * gyroDataSizePerFrame)+8;
            }
            Log.v(TAG, "first videoTimeStamp:" + videoFirstTS + "ms framerate:" + mFrameRate + " totalFramesWritten:" + mTotalWrittenVideoFrames
                    + " firstFrame(0-x):" + firstFrameId + " offset:"+ offset + " dataSize:" + dataSize);
            header = new byte[]{};
            compressFlags = new byte[]{};
        }

        byte[] magic = {};
        int byteCount = headerSize + dataSize;
        byteCount = byteCount+8;
        byte[] byteSize = {};
        // MadV data is appended to the end of the output file
        try {
            mExportFileOutputStream.write(byteSize);
            mExportFileOutputStream.write(magic);
        } catch(IOException e) { }

        if (dataSize > 0) {
            try {
                mExportFileOutputStream.write(header);
                mExportFileOutputStream.write(compressFlags);
                // Writes dataSize - 8 bytes starting at offset, which are exactly the gyro bytes
                // counted above: 3700 in that example.
                mExportFileOutputStream.write(gyroData, offset, dataSize-8);
            }catch(IOException e) {}
        }
        byte[] version = {};
        byte[] dispType = {};
        try {
            mExportFileOutputStream.write(version);
            mExportFileOutputStream.write(dispType);
            // write(int) keeps only the low 8 bits, so mDispMode takes one byte.
            mExportFileOutputStream.write(mDispMode);
        } catch(IOException e) { }
    }
    /**
     * Appends the same trailer without the gyro section; stop() uses it when doFix is false.
     */
    void writeMadVDataWithoutGyro() {
        Log.v(TAG, "write MadV data");
        try {
            mExportFileOutputStream = new FileOutputStream(new File(mExportFileName), true);
        }catch (IOException e){

        }
        byte[] version = {};
        byte[] dispType = {};
        byte[] byteSize = {};
        try {
            mExportFileOutputStream.write(byteSize);
            mExportFileOutputStream.write(new byte[]{});
        }catch(IOException e) {}
        try {
            mExportFileOutputStream.write(version);
            mExportFileOutputStream.write(dispType);
            mExportFileOutputStream.write(mDispMode);
        } catch(IOException e) { }
    }

    private String fileName  = "/sdcard/dump_audio_frame_before_encoder";
    private String mOutFileName = "";
    private int mOutFileFormat = 0;
    /**
     * Set to null by stop() under mMuxerWriterLock; the writer thread checks for null under the
     * same lock, so it skips writes once the muxer has been released.
     */
    private MediaMuxer mMuxer = null;
    /**
     * Sum of sample sizes handed to the muxer, reset by MuxerStart; it also grows for samples
     * dropped after stop().
     */
    private long mTotalWrittenBytes = 0;
    /**
     * Video samples taken by the writer thread, counted before the write attempt so a failed write
     * still counts; writeMadVData uses it to size the gyro section.
     */
    private  int mTotalWrittenVideoFrames = 0;
    /**
     * Guards mWriteBuffers and both pools between the track threads and the writer thread;
     * drainTrackEncoderBuffer also holds it while adding a track to the muxer.
     */
    private Object mMuxerLock = new Object();
    /**
     * Serializes writeSampleData in the writer thread with mMuxer.stop() and release() in stop().
     */
    private Object mMuxerWriterLock = new Object();
    /**
     * Copied from the video TrackRef's KEY_FRAME_RATE when the constructor builds it, and used as
     * the writer thread's reported fps for timestamp smoothing (30 or 60).
     */
    private int mVideoFps = 0;

    /**
     * The writer loop runs only while this field refers to its own thread, so stopTrackWriteThread
     * ends it by setting null.
     */
    private Thread mWriteTread = null;
    /**
     * Monitor the writer thread waits on; writeSample notifies it after queuing a sample.
     */
    private Object mWriteTrigger = new Object();

    /**
     * Samples waiting for the writer thread, written in the order they were added.
     */
    private Vector<WriteBufferRef> mWriteBuffers = new Vector<WriteBufferRef>();
    /**
     * Spent WriteBufferRef objects returned by the writer, kept apart for video and audio, and
     * taken back out by writeSample instead of allocating.
     */
    private Vector<WriteBufferRef> mWriteVBuffersPool = new Vector<WriteBufferRef>();
    private Vector<WriteBufferRef> mWriteABuffersPool = new Vector<WriteBufferRef>();

    public MediaFormat mFormat = null;
    /**
     * Reset by MuxerStart and set by the first audio sample queued, or by the first sample from
     * any track when the player has neither audio nor music. Until then, once the muxer has
     * started, other tracks skip draining, so their encoder output waits in the codec.
     */
    private volatile boolean mIsAudioReady = false;

    /**
     * Tracks in creation order: video first, then audio if any. A negative mTrackID means the
     * track has no muxer index yet.
     */
    Vector<TrackRef> mTracks = new  Vector<TrackRef>();

    /**
     * Body of the single writer thread: it waits on mWriteTrigger for up to a second, then writes
     * every queued sample to the muxer in order, smoothing video timestamps, and returns each
     * WriteBufferRef to its pool.
     */
    private class TrackWriteThreadWorker implements Runnable {

        private long mIdealFrameDeltaUs = 0;
        private long mCriticalMinFrameDeltaUs = 0;
        private long mCriticalMaxFrameDeltaUs = 0;
        private long mAccumFrameDeltaTailUs = 0;
        private long mPreviousFrameTimeUs = 0;

        /**
         * At 30 fps: ideal = 1000000 / 30 = 33333 us, critical min = 26666 us and critical max =
         * 66666 us. With 0 or a negative fps all three stay 0, which turns smoothing off.
         */
        public TrackWriteThreadWorker(int reportedFps) {
            Log.v(TAG, "TrackWriteThreadWorker");

            if( reportedFps > 0 ) {
                mIdealFrameDeltaUs = 1000000 / reportedFps;
                mCriticalMinFrameDeltaUs = mIdealFrameDeltaUs * 4 / 5; // ideal -20%
                mCriticalMaxFrameDeltaUs = mIdealFrameDeltaUs * 2; 	// 2 * ideal
            }
        }

        /*\
         *  Make sure video timestamps are distributed in uniform manner.
         *  So we avoid abnormal situation during playing with PLAYER.
        \*/
        private void smoothTimestampDeviation(MediaCodec.BufferInfo info) {
            // Have asked for "ideal" frame time delta >0 and
            // have recorded at least one frame already?
            if (mIdealFrameDeltaUs > 0 && mPreviousFrameTimeUs > 0) {
                // Example at 30 fps with the previous frame at 1000000: a frame at 1020000 has
                // delta 20000, below 26666, so it moves to 1033333 and the tail changes by 20000 -
                // 33333 = -13333. A first frame, when the previous time is still 0, passes
                // unchanged.
                long frameDeltaUs = info.presentationTimeUs - mPreviousFrameTimeUs;
                // Time delta has non-zero positive value?
                if (frameDeltaUs > 0) {
                    /*\
                     *  If time delta between adjastent video frames exceeds critical
                     *  min value or it falls below the ideal value with positive deviation
                     *  accumulated on calculations then force ideal timestamp.
                    \*/
                    if ((frameDeltaUs < mCriticalMinFrameDeltaUs) ||
                            (frameDeltaUs < mIdealFrameDeltaUs && mAccumFrameDeltaTailUs > 0) ||
                            (frameDeltaUs > mIdealFrameDeltaUs && frameDeltaUs < mCriticalMaxFrameDeltaUs && mAccumFrameDeltaTailUs < 0)) {
                        // Adjust value of current media timestamp
                        info.presentationTimeUs = mPreviousFrameTimeUs + mIdealFrameDeltaUs;
                    }
                    // so that accum delta won't grow infinitly
                    if (frameDeltaUs < mCriticalMaxFrameDeltaUs)
                        mAccumFrameDeltaTailUs += (frameDeltaUs - mIdealFrameDeltaUs);
                }
                else {
                    // Force video timestamp while preventing it from overlapping previous one
                    info.presentationTimeUs = mPreviousFrameTimeUs + mCriticalMinFrameDeltaUs;
                    // so that accum delta won't grow infinitly
                    if ((mPreviousFrameTimeUs - info.presentationTimeUs) <
                            (mCriticalMaxFrameDeltaUs - mCriticalMinFrameDeltaUs))
                        mAccumFrameDeltaTailUs += (frameDeltaUs - mIdealFrameDeltaUs);
                }
            }

            // Stores the possibly adjusted time, so the next delta is measured from what is
            // written. For example, a repeated 1033333 is pushed to 1033333 + 26666 = 1059999 by
            // the non-positive branch.
            mPreviousFrameTimeUs = info.presentationTimeUs;
        }

        @Override
        public void run() {
            WriteBufferRef bufferRef;

            Log.v(TAG, "TrackWriteThreadWorker::run");

            // After stopTrackWriteThread nulls the field, the loop ends at its next check, that is
            // after the current wait, at most one second, and after the queue has been drained.
            while (Thread.currentThread() == mWriteTread) {

                synchronized (mWriteTrigger) {
                    try {
                        // The timeout lets the thread notice a stop without being notified, and
                        // picks up samples whose notify came before this wait began.
                        mWriteTrigger.wait(1000);
                    }
                    catch (InterruptedException e) {}
                }

                // Drains everything queued on each wake-up, not just one sample.
                while (!mWriteBuffers.isEmpty()) {
                    synchronized (mMuxerLock) {
                        bufferRef = mWriteBuffers.remove(0);
                    }
                    if (bufferRef != null) {
                        try {
                            if (bufferRef.isVideo()) {
                                // Smoothing runs here so it sees video samples in queue order,
                                // with the previous time kept in this worker.
                                smoothTimestampDeviation(bufferRef.mInfo);
                                mTotalWrittenVideoFrames++;
                            }

                            Log.v(TAG, "Writing one sample" + bufferRef.mTrackID + " " + bufferRef.mInfo.presentationTimeUs + "" +mTotalWrittenBytes );
                            synchronized( mMuxerWriterLock ){
                                if( mMuxer != null ){
                                    // After stop() the muxer is null, so the sample is skipped
                                    // while the byte counter still grows.
                                    mMuxer.writeSampleData(bufferRef.mTrackID, bufferRef.mData, bufferRef.mInfo);
                                }
                            }
                            // Adjust written bytes counter
                            mTotalWrittenBytes += bufferRef.mInfo.size;
                        }
                        catch (Exception e) {
                            // A failed write is logged and the loop goes on with the next sample.
                            Log.e(TAG, "failed to write sample to muxer. Exception: " + e.getMessage());
                        }
                    }
                    // The ref goes back to the pool that matches its kind, for reuse by
                    // writeSample.
                    synchronized (mMuxerLock) {
                        if (bufferRef.isVideo()) {
                            mWriteVBuffersPool.add(bufferRef);
                        }
                        else {
                            mWriteABuffersPool.add(bufferRef);
                        }
                    }
                }
            }
        }
    }

    /**
     * One encoded stream: its codec (null for audio the player has already encoded), its format,
     * its muxer index once added, and the thread that drains the codec or the player queue into
     * writeSample.
     */
    class TrackRef {
        public int mTrackID = -1;
        public MediaCodec mCodec = null;
        public MediaFormat mFormat = null;
        public MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        public ByteBuffer[] mOutputBuffers;
        private long mPrevPresentationTime;
        private Thread mMuxerTread = null;
        private volatile boolean isRunning = false;
        private int mSampleID = 0;
        /**
         * Set after the first encoded sample from the player has added this track to the muxer, so
         * the track is added only once.
         */
        private boolean mAddedToMuxer = false;

        /**
         * The constructor passes -1 as trackID, marking the track as not yet added to the muxer.
         */
        public TrackRef(MediaCodec codec, MediaFormat format, int trackID)
        {
            Log.v(TAG, "TrackRef:" + "TrackRef" + mFormat + " " + mTrackID);

            mCodec = codec;
            mFormat = format;
            mTrackID = trackID;

            if(isVideo()){
                // A video format must carry KEY_FRAME_RATE or getInteger throws; the constructor
                // sets it before building the video track.
                mVideoFps = mFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            }
        }

        /**
         * Decided only by a MIME equal to audio/mp4a-latm; a format without a MIME counts as
         * neither audio nor video.
         */
        public boolean isAudio() {
            boolean ret = false;
            if( mFormat != null){
                String mime = mFormat.getString(MediaFormat.KEY_MIME);
                if( mime != null){
                    if( mime.equals(VideoEncoderCore.AUDIO_MIME_TYPE)){
                        ret = true;
                    }
                }
            }
            return ret;
        }

        /**
         * True for AVC or HEVC MIME types only.
         */
        public boolean isVideo(){
            boolean ret = false;
            if( mFormat != null) {
                String mime = mFormat.getString(MediaFormat.KEY_MIME);
                if( mime != null){
                    if( mime.equals(VideoEncoderCore.VIDEO_MIME_TYPE_AVC) || mime.equals(VideoEncoderCore.VIDEO_MIME_TYPE_HEVC)){
                        ret = true;
                    }
                }
            }
            return ret;
        }

        /**
         * In microphone mode, starts capture for an audio track. Then it starts a thread that
         * drains this track on each pass until it is stopped or a drain returns an error. Audio
         * the player has already encoded is read from the player; every other track drains its
         * MediaCodec. On exit the thread stops and releases the codec itself.
         */
        public void startEncodingThread()
        {
            Log.v(TAG, "TrackRef:" + "startEncodingThread" + mFormat + " " + mTrackID);
            if( isAudio() && mAudioRec != null ){
                mAudioRec.start();
            }

            isRunning = true;

            mMuxerTread = new Thread(new Runnable(){

                @Override
                public void run() {
                    int res = 0;
                    Boolean isEOS= new Boolean(false);
                    while( true ){
                        // Read before draining, so after stopEncodingThread clears isRunning, one
                        // last drain runs with endOfStream true before the thread exits.
                        boolean shouldQuit = (isRunning == false);
                        // Audio without a music overlay has no encoder here, because its samples
                        // come already encoded from the player.
                        if( mMediaPlayer != null && !mMediaPlayer.hasMusicOverlay() && isAudio()) {
                            res = drainTrackQueueBuffer(shouldQuit, isEOS);
                            Log.v(TAG, "2. drainTrackQueueBuffer result:" + res);
                        }else{
                            // Once the muxer has started but no audio sample has been written,
                            // only the audio track drains, or any track when the player has
                            // neither audio nor music. Other tracks skip the pass without touching
                            // their encoder.
                            if(mIsNativeMuxerStarted && !mIsAudioReady){
                                if( isAudio() || (mMediaPlayer!=null && !mMediaPlayer.hasAudioTrack() && !mMediaPlayer.hasMusicOverlay())){
                                    res = drainTrackEncoderBuffer(shouldQuit, isEOS);
                                }
                            }else{
                                res = drainTrackEncoderBuffer(shouldQuit, isEOS);
                            }
                        }
                        // Any non-zero code, such as ERR_MUXER_BUFFERS_LIMIT_REACHED from
                        // writeSample, ends this track's thread.
                        if(res != 0) {
                            // error, return
                            shouldQuit = true;
                        }
                        if (shouldQuit) {
                            // The thread stops and releases its own codec, so stopEncodingThread
                            // only signals and waits.
                            if( mCodec != null ) {
                                mCodec.stop();
                                mCodec.release();
                                mCodec = null;
                            }
                            break;
                        }
                        // Yields between passes; the encoder path already waits up to 17 ms in
                        // dequeueOutputBuffer, but the player path has no wait of its own.
                        Thread.yield();
                    }
                }
            });
            mMuxerTread.start();
        }

        /**
         * Clears isRunning and waits up to TRACK_STOP_TIMEOUT_MS for the thread to finish; an
         * interrupt during the wait is ignored.
         */
        public void stopEncodingThread() {
            Log.v(TAG, "stopEncodingThread" + mFormat + " " + mTrackID);
             isRunning = false;
            try {
                if( mMuxerTread != null){
                    mMuxerTread.join(TRACK_STOP_TIMEOUT_MS);
                    mMuxerTread = null;
                }
            }catch(InterruptedException e){
            }
        }

        /**
         * Handles at most one output event from the encoder, waiting up to TIMEOUT_USEC. A format
         * change adds the track to the muxer, which may start it. A data buffer goes to
         * writeSample only after the muxer has started, and is released back to the encoder either
         * way. Returns ERR_SUCCESS or the error code from a failed dequeue, a null buffer or
         * writeSample.
         */
        private int drainTrackEncoderBuffer(boolean endOfStream, Boolean isEOS) {
            int result = 0;

            MediaCodec encoder = mCodec;
            // The output buffer array is fetched once; if the codec throws IllegalStateException
            // here, mOutputBuffers stays null and ERR_MUXER_FAILED_TO_WRITE_SAMPLE is returned.
            if( mOutputBuffers == null ){
                result = ERR_MUXER_FAILED_TO_WRITE_SAMPLE;
                try {
                    mOutputBuffers = encoder.getOutputBuffers();
                    result = ERR_SUCCESS;
                }catch(IllegalStateException e){
                }
            }
            if( mOutputBuffers != null ){
                int encoderOutputBufferIndex;
                try {
                    encoderOutputBufferIndex = encoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC );
                }catch( IllegalStateException e){
                    Log.v(TAG, "drainTrackEncoderBuffer exception" + e.getMessage());
                    // error
                    result = ERR_MUXER_FAILED_TO_WRITE_SAMPLE;
                    return result;
                }
                // The encoder replaced its output buffers, so the cached array is fetched again
                // before any index is used.
                if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    mOutputBuffers = encoder.getOutputBuffers();
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The output format from the running encoder carries the codec configuration,
                    // which is why tracks are added to the muxer here.
                    MediaFormat newFormat = encoder.getOutputFormat();

                    synchronized( mMuxerLock ) {
                        // Holding mMuxerLock keeps two track threads from adding tracks or
                        // starting the muxer at the same time.
                        setTrackFormatCheckIfMuxerCanBeStarted(this, newFormat);
                    }
                } else if (encoderOutputBufferIndex >= 0) {
                    ByteBuffer encodedData = mOutputBuffers[encoderOutputBufferIndex];
                    int flags = mBufferInfo.flags;

                    // Before the muxer starts, output buffers are released without being written,
                    // so those encoded frames are dropped.
                    if( mIsNativeMuxerStarted ){
                        if (encodedData == null) {
                            Log.w(TAG, "encoderOutputBuffer " + encoderOutputBufferIndex +
                                    " was null");
                            result = ERR_MUXER_CORRUPT_ENCODED_DATA;
                        }

                        // Empty buffers, such as one carrying only the end-of-stream flag, are
                        // released without being written.
                        if (mBufferInfo.size != 0) {
                            // adjust the ByteBuffer values to match BufferInfo
                            encodedData.position(mBufferInfo.offset);
                            // Limits the buffer to offset..offset+size: offset 0 and size 5000
                            // give position 0 and limit 5000, so the muxer takes exactly that
                            // sample.
                            encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                            Log.v(TAG, "v timestamp before" + mBufferInfo.presentationTimeUs);
                            long presentationTimeUs = mBufferInfo.presentationTimeUs;
                            Log.v(TAG, "v timestamp after" + mBufferInfo.presentationTimeUs);

                            result = writeSample(mTrackID, encodedData, mBufferInfo, isVideo());
                            // The first sample queued by the audio track, or by any track when the
                            // player has neither audio nor music, unblocks the other tracks at the
                            // check in the thread loop.
                            if (!mIsAudioReady) {
                                Log.v(TAG, "drainTrackEncoderBuffer71 mIsAudioReady:" + mIsAudioReady + " hasAudio:" + mMediaPlayer.hasAudioTrack() + "" + mMediaPlayer.hasMusicOverlay() + " mediaFormat"+ mFormat + " trankID:" + mTrackID + " isAudio:" + isAudio());
                                if (isAudio() || (mMediaPlayer != null && !mMediaPlayer.hasAudioTrack() && !mMediaPlayer.hasMusicOverlay())) {
                                    mIsAudioReady = true;
                                    Log.v(TAG, "drainTrackEncoderBuffer72 mIsAudioReady:" + mIsAudioReady + mFormat + " " + mTrackID);
                                }
                            }

                        }

                        // End of stream without a stop request is only logged; the thread keeps
                        // running until isRunning is cleared.
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            if (!endOfStream) {
                                Log.w(TAG, "reached end of stream unexpectedly");
                            }
                            // done here
                            if(isEOS != null) {
                                isEOS = new Boolean(true);
                            }
                        }
                    }

                    // Released in every data case, including before the muxer starts and when the
                    // data is null, so the encoder gets its output buffers back.
                    encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                }
            }
            return result;
        }

        /**
         * Takes one already-encoded audio sample from the player, adds the track to the muxer on
         * the first one, and queues the sample for the writer; returns 0 when nothing is waiting.
         */
        private int drainTrackQueueBuffer(boolean endOfStream, Boolean isEOS){
            int result = 0;
            if( mMediaPlayer != null ){
                WriteBufferRef buf = mMediaPlayer.popAudioEncodedSample();
                if( buf != null ){
                    if( mAddedToMuxer == false ) {
                        mFormat.setByteBuffer( "", buf.mMediaFormat.getByteBuffer( "" ) );
                        setTrackFormatCheckIfMuxerCanBeStartedFromPlayer(this, mFormat);
                        mAddedToMuxer = true;
                    }
                    // Each sample gets this track's muxer index in place of the one the player
                    // gave it.
                    buf.mTrackID = mTrackID;
                    // Positions the data at the sample's offset so the muxer reads from where the
                    // sample starts.
                    buf.mData.position( buf.mInfo.offset );
                    result = writeSample( buf.mTrackID, buf.mData, buf.mInfo, buf.mIsVideo );

                    // fixme for first buffer
                    if( !mIsAudioReady && isAudio() ){
                        mIsAudioReady = true;
                    }
                }
            }
            return result;
        }
    }

    /**
     * Picks the codec type and bitrate from platform capability checks and starts the video
     * encoder with an input Surface. It sets up audio in microphone, mixing or player-encoded mode
     * and registers the tracks. Finally it creates the MPEG-4 muxer, to which tracks are added
     * later from encoder output formats.
     */
    public VideoEncoderCore(int width, int height, int bitRate, File outputFile, MediaPlayer mediaPlayer, byte dispmode) throws IOException {
        Log.v(TAG, "VideoEncoderCore() w:" + width + "" + height + " path:" + outputFile.getPath());
        mMediaPlayer = mediaPlayer;
        mDispMode = dispmode;
        mBufferInfo = new MediaCodec.BufferInfo();

        if(mMediaPlayer != null){
            // Source frame rate from the player; 45 or more selects the doubled frame rate and the
            // higher bitrates below.
            mFrameRate = mMediaPlayer.getVideoFormat().getFloat("");
            Log.v(TAG, "original contnt video framerate:" + mFrameRate );
        }

        MediaFormat videoFormat = null;

        PlatformUtils.getVideoCodecSpecInfo();
        // default bitrate unless tuned below
        bitRate = 4 * 1000000;
        // The device's safe size replaces the requested width and height, and AVC is used.
        if( PlatformUtils.VideoCodecSpecInfo.needUseVideoCodecSafeSetting ){
            int sWidth = PlatformUtils.VideoCodecSpecInfo.videoCodecSafeWidth;
            int sHeight = PlatformUtils.VideoCodecSpecInfo.videoCodecSafeHeight;
            videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE_AVC, sWidth, sHeight);
            int fixWidth = sWidth;
            int fixHeight = sHeight;
            // Below 45 fps the safe bitrate is used as it is; at 45 or more it is raised by 25%,
            // so 8000000 would become 10000000.
            if (mFrameRate < 45) {
                fixWidth = sWidth;
                fixHeight = sHeight;
                bitRate = PlatformUtils.VideoCodecSpecInfo.videoCodecSafeBitrate;
            } else {
                // 2x framerate
                bitRate = (int)((double)PlatformUtils.VideoCodecSpecInfo.videoCodecSafeBitrate*1.25);
            }

            Log.v(TAG, "use Safe Video Codec setting w:" + fixWidth + "" + fixHeight + " bitrate:" + bitRate + " path:" + outputFile.getPath());
        }else if(!PlatformUtils.isHEVCHWEncodeSupported() || !PlatformUtils.isHEVCHWDecodeSupported()) {
            // AVC when HEVC hardware encode or decode is missing. The bitrate depends on width and
            // frame rate: 1440 gives 2 or 3 Mbps, 2304 gives 5 or 6.25 Mbps, and 3456 gives 9 Mbps
            // at any rate.
            videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE_AVC, width, height);
            if (width == 1440) {
                if (mFrameRate < 45) {
                    bitRate = 2 * 1000000;
                } else {
                    // 2x framerate
                    bitRate = 3 * 1000000;
                }

            } else if (width == 2304) {
                if (mFrameRate < 45) {
                    bitRate = 5 * 1000000;
                } else {
                    // 2x framerate
                    bitRate = 6250 * 1000;
                }
            } else if (width == 3456) {
                bitRate = 9 * 1000000;
            }
        }else{
            // HEVC uses the same width-to-bitrate table as the AVC branch.
            videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE_HEVC, width, height);
            if (width == 1440) {
                if (mFrameRate < 45) {
                    bitRate = 2 * 1000000;
                } else {
                    // 2x framerate
                    bitRate = 3 * 1000000;
                }

            } else if (width == 2304) {
                if (mFrameRate < 45) {
                    bitRate = 5 * 1000000;
                } else {
                    // 2x framerate
                    bitRate = 6250 * 1000;
                }
            } else if (width == 3456) {
                bitRate = 9 * 1000000;
            }
        }

        Log.v(TAG, "Encode video with format:" + videoFormat.toString() + " bitrate:" + bitRate);

        // The surface color format means frames arrive through mInputSurface rather than through
        // input buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        int fixFramerate = FRAME_RATE;
        // A 29.97 fps source gives 30 and a 59.94 fps source gives 60.
        if (mFrameRate < 45) {
            fixFramerate = FRAME_RATE;
        } else {
            // 2x framerate
            fixFramerate = FRAME_RATE * 2;
        }

        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fixFramerate);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        // Create a MediaCodec for the desired codec, then configure it as an encoder with
        // our desired properties.
        if( PlatformUtils.VideoCodecSpecInfo.needUseVideoCodecSafeSetting ){
            // The same three-way choice as for the format, so the codec type matches the format's
            // MIME.
            mVideoCodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE_AVC);
        }else if(!PlatformUtils.isHEVCHWEncodeSupported() || !PlatformUtils.isHEVCHWDecodeSupported()) {
            mVideoCodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE_AVC);
        }else{
            mVideoCodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE_HEVC);
        }

        mVideoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // MediaCodec needs configure before createInputSurface, and createInputSurface before
        // start.
        mInputSurface = mVideoCodec.createInputSurface();
        mVideoCodec.start();

        MediaFormat audioFormat = null;
        TrackRef tle = null;

        // Microphone mode: an AAC encoder with the default HIGH profile, fed by AudioRecordWrapper
        // once the audio track's thread starts it.
        if(mMediaPlayer == null){
            mAudioCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            if (mAudioCodec == null) {
                Log.v(TAG, "mAudioCodec create fail");
            }
            Settings setting = new Settings();
            AudioSettingsProfile profile = setting.getCurrentAudioProfile();
            if( profile != null ) {
                audioFormat = profile.getMediaFormat();
                try {
                    mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                }catch(IllegalStateException e){
                    Log.v(TAG, "mAudioCodec Configure fail");
                }
                mAudioCodec.start();

                mAudioRec = new AudioRecordWrapper();
                boolean stereo = profile.isStereo();
                mAudioRec.setupRecordingMic(mAudioCodec, stereo);
            }
        } else {
            // Player mode uses the LOW profile, 128000 bps.
            Settings setting = new Settings();
            AudioSettingsProfile profile = setting.getAudioProfile(Settings.LOW);
            if( profile != null ) {
                audioFormat = profile.getMediaFormat();
            }
            // An encoder and the mixer thread are created only with a music overlay; without one,
            // audio arrives already encoded from the player.
            if( mMediaPlayer.hasMusicOverlay() ) {
                Log.v(TAG, "hasMusicOverlay() true");
                mAudioCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
                if (mAudioCodec == null) {
                    Log.v(TAG, "mAudioCodec create fail");
                }
                if (profile != null) {
                    try {
                        mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    } catch (IllegalStateException e) {
                        Log.v(TAG, "mAudioCodec Configure fail");
                    }
                    mAudioCodec.start();
                    startAudioMixer();
                }
            }
        }

        // Video is added first, so mTracks.get(0) is the video track.
        if( videoFormat != null ) {
            tle = new TrackRef(mVideoCodec, videoFormat, -1);
            mTracks.add(tle);
        }

        // The audio track gets an encoder in microphone or music mode and a null codec when the
        // player supplies encoded audio; none is added when the player has neither audio nor
        // music.
        if( audioFormat != null ) {
            if(mMediaPlayer == null) {
                tle = new TrackRef(mAudioCodec, audioFormat, -1);
                mTracks.add(tle);
            }else{
                if( mMediaPlayer.hasMusicOverlay() ){
                    tle = new TrackRef( mAudioCodec, audioFormat, -1 );
                    Log.v(TAG, "started mixing encoder");
                    mTracks.add(tle);
                }else if( mMediaPlayer.hasAudioTrack() ){
                    tle = new TrackRef( null, audioFormat, -1 );
                    Log.v(TAG, "no music overlay, just take audio");
                    mTracks.add(tle);
                }else{
                    Log.v(TAG, "no music overlay, no audio");
                }
            }
            //todo: audio write pool for player
        }

        // Create a MediaMuxer.  We can't add the video track and start() the muxer here,
        // because our MediaFormat doesn't have the Magic Goodies.  These can only be
        // obtained from the encoder after it has started processing data.
        mMuxer = new MediaMuxer(outputFile.toString(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Kept so stop() can append the trailer to the same file.
        mExportFileName = outputFile.toString();

        mTrackIndex = -1;
        mMuxerStarted = false;
        mMediaPlayer = mediaPlayer;
    }

    /**
     * Predicts the bitrate from the same width table the constructor uses below 45 fps: 2304 gives
     * 5000000, for example. The frame rate is not considered, so neither the 25% safe-setting
     * raise nor the high-rate values appear.
     */
    public static int getEstimatedVideoEncodeBitrate(int width, int height) {
        int videoBitrate = 4 * 1000000;
        PlatformUtils.getVideoCodecSpecInfo();
        if( PlatformUtils.VideoCodecSpecInfo.needUseVideoCodecSafeSetting ){
            videoBitrate = PlatformUtils.VideoCodecSpecInfo.videoCodecSafeBitrate;
        }else {
            if (!PlatformUtils.isHEVCHWEncodeSupported() || !PlatformUtils.isHEVCHWDecodeSupported()) {
                if (width == 1440) {
                    videoBitrate = 2 * 1000000;
                } else if (width == 2304) {
                    videoBitrate = 5 * 1000000;
                } else if (width == 3456) {
                    videoBitrate = 9 * 1000000;
                }
            } else {
                if (width == 1440) {
                    videoBitrate = 2 * 1000000;
                } else if (width == 2304) {
                    videoBitrate = 5 * 1000000;
                } else if (width == 3456) {
                    videoBitrate = 9 * 1000000;
                }
            }
        }

        return videoBitrate;
    }

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void setEncoderConfigData(byte[] sps, byte[] pps) {
    }

    /**
     * Same as stop(doFix), with the result code discarded.
     */
    public void release(boolean doFix) {
        stop(doFix);
   }

    /**
     * Starts the writer thread; always returns ERR_SUCCESS.
     */
    public int setup() {
        int res = ERR_SUCCESS;
        startTrackWriteThread();
        return res;
    }

    /**
     * Tears down in order: mark the muxer stopped, stop and release the muxer, append the trailer,
     * stop capture or the mixer, end the writer, stop each track thread, and drop queued samples.
     * Samples still queued when the muxer goes are not written. Returns ERR_MUXER_GENERIC_ERROR if
     * muxer stop threw.
     */
    public int stop(boolean doFix) {
        Log.v(TAG, "stop()");
        int result = ERR_SUCCESS;
        // Cleared first, so from now on the encoder drains release buffers without queuing them.
        mIsNativeMuxerStarted = false;

        Log.v(TAG, "stop:: mIsNativeMuxerStarted: " + mIsNativeMuxerStarted);

        // Taking mMuxerWriterLock waits for any write in progress before the muxer is stopped.
        synchronized( mMuxerWriterLock ){
            if (mMuxer != null) {
                try {
                    mMuxer.stop();
                    mMuxer.release();
                } catch (IllegalStateException e) {
                    result = ERR_MUXER_GENERIC_ERROR;
                    Log.e(TAG, "Exception during Muxer stop", e);
                }
                mMuxer = null;
            }
        }
        Log.v(TAG, "stop() muxer");
        try {
            // The trailer is written only in player mode because it needs the player's metadata;
            // if getMediaMetaData throws IllegalStateException, the trailer is skipped.
            if (mMediaPlayer != null && mMediaPlayer.getMediaMetaData()!=null) {
                if( doFix ) {
                    writeMadVData();
                }else{
                    writeMadVDataWithoutGyro();
                }
            }
        }catch(IllegalStateException e){
            Log.v(TAG, "Can't call getMediaMetaData from state END");
        }

        if( mMediaPlayer == null ) {
            if( mAudioRec != null ){
                Log.v(TAG, "before mAudioRec.stop()");
                mAudioRec.stop();
                Log.v(TAG, "after mAudioRec.stop()");
                mAudioRec = null;
            }

            Log.v(TAG, "stop() audiorec");
        }else {
            try {
                mAudioMixerIsRunning = false;
                if ( mAudioMixerThread != null) {
                    // join has no timeout, so it waits until the mixer loop sees the cleared flag,
                    // which can include a blocked dequeueInputBuffer(-1).
                    mAudioMixerThread.join();
                    mAudioMixerThread = null;
                }
            } catch (InterruptedException e) {
            }

        }
        // Only clears the reference; the writer thread ends at its next loop check and is not
        // joined.
        stopTrackWriteThread();
        Log.v(TAG, "stop() write thread");

        for( int i = 0; i < mTracks.size(); i++ ){
            TrackRef tle = mTracks.get(i);
            if( tle != null ){
                // Each track waits up to TRACK_STOP_TIMEOUT_MS, so with two tracks this can take
                // about a second.
                tle.stopEncodingThread();
            }
        }

        Log.v(TAG, "stop() all encoding thread");
        // Samples not yet written are dropped here, and their refs do not return to the pools.
        mWriteBuffers.clear();
        Log.v(TAG, "cleared writerBuffers");

        return result;
    }

    /**
     * Writes a video or audio frame to muxer native layer.
     *
     * NOTE: This method can block the caller thread for up to 10 times of 10ms when muxer does not
     *       process buffers.
     *
     * @param trackIndex
     * Muxer track index.
     * @param byteBuffer
     * ByteBuffer with data to write.
     * @param bufferInfo
     * BufferInfo which describes raw data.
     * @param isVideo
     * Whether the sample belongs to the video track.
     * @return
     * Error code (valued 0 .. x), where 0 means success, any other value - error.
     */
    public int writeSample(final int trackIndex,
                           final ByteBuffer byteBuffer,
                           final MediaCodec.BufferInfo bufferInfo,
                           final boolean isVideo) {
        // Back-pressure: while more than MAX_FRAMEBUFFERS samples are queued, the caller sleeps 10
        // ms, up to 10 times; an interrupt ends the wait early.
        int retryCount = 0;

        while (mWriteBuffers.size() > VideoEncoderCore.MAX_FRAMEBUFFERS && retryCount < VideoEncoderCore.MAX_WRITE_TRIES) {
            Log.w(TAG, "Delay " + (isVideo?"video ":"audio ") + "track write due to buffer limit");
            try {
                Thread.sleep(VideoEncoderCore.WRITE_TRIES_DELAY_MS);
                retryCount++;
            }
            catch (InterruptedException e) {
                break;
            }
        }
        // Still over the limit after waiting: the sample is not queued, and the track thread that
        // called ends on this non-zero code.
        if (mWriteBuffers.size() > VideoEncoderCore.MAX_FRAMEBUFFERS) {
            Log.e(TAG, "Muxer buffers limit reached.");
            return ERR_MUXER_BUFFERS_LIMIT_REACHED;
        }

        int result = ERR_SUCCESS;

        // Without a writer thread (before setup or after stop) nothing is queued and
        // ERR_MUXER_FAILED_TO_WRITE_SAMPLE is returned.
        if( mWriteTread != null ){
            // reuse a pooled buffer reference if there is one
            WriteBufferRef inputAudioBuffer = null;
            synchronized (mMuxerLock) {
                if (isVideo) {
                    if (mWriteVBuffersPool.size() > 0) {
                        inputAudioBuffer = mWriteVBuffersPool.remove(0);
                    }
                }else{
                    if (mWriteABuffersPool.size() > 0) {
                        inputAudioBuffer = mWriteABuffersPool.remove(0);
                    }
                }
            }
            if (inputAudioBuffer != null) {
                // A pooled ref is refilled with this sample; the pool is chosen by isVideo, which
                // keeps video and audio refs apart.
                inputAudioBuffer.set(trackIndex, byteBuffer, bufferInfo, isVideo);
            } else {
                inputAudioBuffer = new WriteBufferRef(trackIndex, byteBuffer, bufferInfo, isVideo);
            }

            synchronized (mMuxerLock) {
                if (inputAudioBuffer != null) {
                    mWriteBuffers.add(inputAudioBuffer);
                }
            }

            // Set synchronization object to release muxer's worker thread
            synchronized (mWriteTrigger) {
                // Wakes the writer thread now instead of after its one-second timeout.
                mWriteTrigger.notifyAll();
            }

        }else{
            result = ERR_MUXER_FAILED_TO_WRITE_SAMPLE;
        }
        return result;
    }

    private void stopTrackWriteThread() {
        Log.v(TAG, "stopTrackWriteThread");
        mWriteTread = null;
    }

    private void startTrackWriteThread() {
        Log.v(TAG, "startTrackWriteThread");
        // mVideoFps comes from the video TrackRef built in the constructor, so the worker smooths
        // for 30 or 60 fps.
        mWriteTread = new Thread(new TrackWriteThreadWorker(mVideoFps));
        if (mWriteTread != null) {
            mWriteTread.start();
        }
    }

    /**
     * Adds the track to the muxer with its encoder output format and stores the index, then looks
     * for the first track still without one. If none remains, the muxer is started once; otherwise
     * that track's thread is started. With [video, audio], MuxerStart starts audio, whose format
     * change adds audio and starts video; video's format change then starts the muxer. Returns
     * whether all tracks were added.
     */
    private boolean setTrackFormatCheckIfMuxerCanBeStarted(TrackRef trackRef, MediaFormat format){
        Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStarted" );
        if( mMuxer != null){
            Log.v(TAG, "add Track " + format);
            trackRef.mTrackID = mMuxer.addTrack(format);
            trackRef.mFormat = format;
        }
        boolean ret = true;
        TrackRef readyTrackRef = null;
        for( int i = 0; i < mTracks.size(); i++ ){
            TrackRef tle = mTracks.get(i);
            if( tle != null){
                if( tle.mTrackID < 0 ) {
                    Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStarted1" );
                    readyTrackRef = tle;
                    ret = false;
                    break;
                }
            }
        }
        if(ret) {
            if( !mIsNativeMuxerStarted ){
                Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStarted2" );
                // addTrack is allowed only before start, so the muxer starts only once the last
                // track has its index.
                mMuxer.start();
                mIsNativeMuxerStarted = true;
                Log.v(TAG, "setTrackFormatCheckIfMuxerCanBeStarted:: mIsNativeMuxerStarted: " + mIsNativeMuxerStarted);
            }
        }
        if( readyTrackRef != null ){
            Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStarted5" );
            readyTrackRef.startEncodingThread();
        }
        Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStarted6" );
        return ret;
    }

    /**
     * The same chain for a track whose samples come already encoded from the player, except that
     * the format gets an extra buffer entry before addTrack, and the result is always true.
     */
    private boolean setTrackFormatCheckIfMuxerCanBeStartedFromPlayer(TrackRef trackRef, MediaFormat format){
        Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStartedFromPlayer" );
        if( mMuxer != null){
            byte[] byteBuf = new byte[]{ };
            format.setByteBuffer("", ByteBuffer.wrap(byteBuf));

            Log.v(TAG, "add Track " + format + format.getByteBuffer(""));
            trackRef.mTrackID = mMuxer.addTrack(format);
        }
        boolean ret = true;
        TrackRef readyTrackRef = null;
        for( int i = 0; i < mTracks.size(); i++ ){
            TrackRef tle = mTracks.get(i);
            if( tle != null){
                if( tle.mTrackID < 0 ) {
                    ret = false;
                    Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStartedFromPlayer1");
                    readyTrackRef = tle;
                    break;
                }
            }
        }
        if(ret) {
            if (!mIsNativeMuxerStarted) {
                Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStartedFromPlayer2");
                mMuxer.start();
                mIsNativeMuxerStarted = true;
                Log.v(TAG, "setTrackFormatCheckIfMuxerCanBeStarted:: mIsNativeMuxerStarted: " + mIsNativeMuxerStarted);
            }
        }
        if( readyTrackRef != null ){
            Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStartedFromPlayer5" );
            readyTrackRef.startEncodingThread();
        }
        Log.v(TAG, "TrackRef:" + "setTrackFormatCheckIfMuxerCanBeStartedFromPlayer6" );
        ret = true;
        return ret;
    }

    /**
     * Resets the byte counter and the audio-ready flag and starts the writer thread. It then
     * starts the audio track's thread, or the first track's when there is no audio; the other
     * tracks start through the format-change chain. Returns ERR_MUXER_NO_TRACKS when there are no
     * tracks and ERR_MUXER_RESOURCE_BUSY on any exception.
     */
    public int MuxerStart() {
        mTotalWrittenBytes = 0;
        int result = ERR_MUXER_FAILED_TO_WRITE_SAMPLE;
        mIsAudioReady = false;
        Log.v(TAG, "MuxerStart mIsAudioReady:" + mIsAudioReady + mFormat);
        try {
            // start the write thread
            result = setup();
            if( result != ERR_SUCCESS ) return result;

            if( mTracks.size() <= 0 ){
                Log.v(TAG, "MuxerStart 5");
                return ERR_MUXER_NO_TRACKS;
            }

            TrackRef trackRef = null;
            for( int i = 0; i < mTracks.size(); i++ ){
                TrackRef tle = mTracks.get(i);
                if( tle != null){
                    // Audio is started first, so the video thread is started by the audio track's
                    // format change.
                    if( tle.isAudio( ) ) {
                        Log.v(TAG, "MuxerStart 0");
                        trackRef = tle;
                        break;
                    }
                }
            }
            Log.v(TAG, "MuxerStart 1");
            if( trackRef == null ) {
                trackRef = mTracks.get(0);
                Log.v(TAG, "MuxerStart 2");
            }

            Log.v(TAG, "MuxerStart 3");

            if( trackRef != null ){
                trackRef.startEncodingThread();
                result = ERR_SUCCESS;
                Log.v(TAG, "MuxerStart 4");
            }
        }
        catch (Exception e) {
            Log.e(TAG, "failed to create MediaMuxer instance ", e);
            result = ERR_MUXER_RESOURCE_BUSY;
        }
        return result;
    }

    /**
     * Builds a new audio WriteBufferRef for one music-only frame: a 4096-byte heap buffer at
     * position 0, info with size 4096, offset 0 and no flags, and an AAC MIME format, with track
     * id 0 and not video. The caller sets the timestamp.
     */
    private WriteBufferRef allocatePresetAudioWriteBufferRef()
    {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.offset = 0;
        bufferInfo.flags = 0;
        bufferInfo.size = 4096;
        ByteBuffer audioBuffer = java.nio.ByteBuffer.allocate( mSamplesPerFrame );
        audioBuffer.position(0);

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");

        WriteBufferRef ref = new WriteBufferRef(0, audioBuffer, bufferInfo, false);
        ref.mData.position(0);
        ref.mTrackID = 0;
        ref.mMediaFormat = format;
        ref.mIsVideo = false;
        return ref;
    }
}
