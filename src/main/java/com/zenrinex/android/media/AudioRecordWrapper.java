package com.zenrinex.android.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/*
 * wrap AudioRecord, reading microphone data and feeding it to a MediaCodec encoder
 */
public class AudioRecordWrapper {
    private static final String TAG = "AudioRecordWrapper";
    private static final boolean LOGS_ENABLED = true;

    public static final int ERR_SUCCESS = 0; // success
    public static final int ERR_AUDIO_GENERIC_ERROR = 1000; // AudioRecord Generic Error
    public static final int ERR_AUDIO_UNABLE_TO_START_RECORDER = 1001; // AudioRecord startRecording fails due to invalid state
    public static final int ERR_AUDIO_UNABLE_TO_ENCODE_DATA = 1002; // AudioRecord reading or encoding data error
    public static final int ERR_AUDIO_ILLEGAL_STATE = 1003; // AudioRecord Illegal State when dequeueing and queueing buffer to/from mEncoder
    public static final int ERR_AUDIO_ENCRYPTION_FAILS = 1004; // MediaCodec.CryptoException when feeding mEncoder


    public interface AudioRecordWrapperListener{
        void onAudioStarted();
        void onAudioStopped(int recordState);
        void onAudioError(int errorCode);
    }

    /**
     * Sample rate in Hz. mSamplesPerFrame is also used as the byte count of each read and of the
     * mute buffer.
     */
    private int mSampleRate = 48000;    // default to 48k
    private int mSamplesPerFrame = 1024; // init to default Samples per frame
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private boolean mIsStereo = false;

    private AudioRecord mAudioRec = null;
    private MediaCodec mEncoder = null;

    private Thread mRecordThread = null;
    private volatile boolean mIsRunning = false;

    private AudioRecordWrapperListener mListener = null;

    private int mRecordState = ERR_SUCCESS;
    private long mRecordStartTimeUs = 0;
    private ByteBuffer[] mInputBuffers = null;
    private volatile boolean mIsMute = false;
    private volatile boolean mIsPaused = false;
    private ByteBuffer mMuteBuffer = null;

    // wrapper lock
    private Object mAudioWrapperLock = new Object();


    /**
     * A new byte array is all zeros, so mMuteBuffer holds one read's worth of silence. It is
     * rewound to position 0 so it can later be copied from the start.
     */
    public AudioRecordWrapper(){
        // initialize mute buffer to zeros
        byte[] dummyAudioData = new byte[mSamplesPerFrame];
        mMuteBuffer = ByteBuffer.allocate(mSamplesPerFrame);
        ((Buffer) mMuteBuffer).limit(mSamplesPerFrame);
        ((Buffer) mMuteBuffer).position(0);
        mMuteBuffer.put(dummyAudioData);
        ((Buffer) mMuteBuffer).position(0);
    }

    /*
     * start recording on a background thread
     */
    public boolean start(){

        // setupRecordingMic must run first. Without an encoder and recorder, no thread is started
        // and false is returned.
        if(mEncoder == null){
            return false;
        }

        if(mAudioRec == null){
            return false;
        }

        mIsRunning = true;
        // start a looping thread to read audio data from audio recorder and pass it to the encoder
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAudioRec.startRecording();
                }catch(IllegalStateException e){
                    Log.e(TAG, "startRecording exception: ", e);
                    // A failed start sets mRecordState, so the loop never runs and onAudioStopped
                    // still reports the error code.
                    mRecordState = ERR_AUDIO_UNABLE_TO_START_RECORDER;
                    if(mListener != null)
                        mListener.onAudioError(ERR_AUDIO_UNABLE_TO_START_RECORDER);
                }

                // This is the base for presentation timestamps, in microseconds. From here on,
                // timestamps advance by the amount of audio read, not by wall-clock time.
                mRecordStartTimeUs = System.nanoTime()/1000;

                while(mRecordState == ERR_SUCCESS && mIsRunning){
                    // pull data from input
                    if(!sendAudioToEncoder(!mIsRunning)){
                        mRecordState = ERR_AUDIO_UNABLE_TO_ENCODE_DATA;
                        mIsRunning = false;
                        break;
                    }
                }

                if(mListener != null)
                    mListener.onAudioStopped(mRecordState);
            }
        });

        // MIC + Encoder
        mRecordThread.start();
        return true;
    }


    /*
     * send audio data to encoder
     * @param endOfStream, signal encoder to stop
     * @return: encoding success or not
     */
    public boolean sendAudioToEncoder(boolean endOfStream){

        try {
            if (mInputBuffers == null) {
                mInputBuffers = mEncoder.getInputBuffers();
            }

            // A timeout of -1 blocks until the encoder frees an input buffer. A negative index
            // queues nothing but still counts as success.
            int inputBufferIndex = mEncoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = mInputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                int readBytes = 0;
                long presentationTimeUs;
                long temp;
                // Holds the same lock as stop(), so the recorder cannot be stopped and cleared
                // during a read.
                synchronized(mAudioWrapperLock){

                    if(mAudioRec != null){
                        readBytes = mAudioRec.read(inputBuffer, mSamplesPerFrame);
                    }else{
                        return false;   // TODO validate mute stop does not generate pops
                    }


                    // audio in mute mode, or in paused mode
                    // feed in dumb '0' data
                    if (mIsMute || mIsPaused) {
                        // The read leaves the buffer position at 0, so the zeros overwrite the
                        // captured bytes. The mic is still read while muted or paused, which keeps
                        // timestamps advancing.
                        inputBuffer.put(mMuteBuffer);
                        ((Buffer) mMuteBuffer).position(0);
                    }

                    // timestamp
                    // pts = (bytes*1000000)/(sampe_rate*2*ch) in microseconds

                    presentationTimeUs = mRecordStartTimeUs;
                    temp = readBytes;
                    if (mAudioRec.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) {
                        temp /= 2;  // 1 Sample = 2 bytes
                    }

                }
                if (mIsStereo) {
                    temp /= 2;  // Stereo ==> 2Ch
                }
                // Example: 1024 bytes of 16-bit mono at 48000 Hz is 512 samples, giving
                // 512*1000000/48000 = 10666 us (truncated). In stereo the result is 5333 us.
                long audioPts = (temp * 1000000) / mSampleRate;
                mRecordStartTimeUs += audioPts; // incremental timestamping mode

                if(LOGS_ENABLED)
                    Log.v(TAG, "Audio Timestamp " + presentationTimeUs);

                if (mEncoder != null) {
                    mEncoder.queueInputBuffer(inputBufferIndex, 0, readBytes, presentationTimeUs, endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    if(LOGS_ENABLED)
                        Log.v(TAG, "queue audio input buffer");
                }
            }

            return true;
        }catch (IllegalStateException e){
            Log.e(TAG, "sendAudioToEncoder exception ", e);
            if(mListener != null){
                mListener.onAudioError(ERR_AUDIO_ILLEGAL_STATE);
            }

        }catch(MediaCodec.CryptoException e){
            Log.e(TAG, "sendAudioToEncoder exception ", e);
            if(mListener != null){
                mListener.onAudioError(ERR_AUDIO_ENCRYPTION_FAILS);
            }

        }

        return false;

    }


    /*
     * stop audio record
     */
    public void stop(){

        if(LOGS_ENABLED)
            Log.v(TAG, "stop");

            // The flag is cleared first, and join waits for the thread to finish its current pass.
            // Only after that is the recorder stopped and cleared under the lock.
            mIsRunning = false;

        try {
            if(mRecordThread != null) {
                mRecordThread.join();
                mRecordThread = null;
            }
        } catch (InterruptedException e) {

        }

        synchronized(mAudioWrapperLock) {

            if (mAudioRec != null) {
                if (LOGS_ENABLED)
                    Log.v(TAG, "before audiorec stop");

                try {
                    mAudioRec.stop();
                } catch (IllegalStateException e) {
                    Log.e(TAG, "audiorec stop exception ", e);
                }

                if (LOGS_ENABLED)
                    Log.v(TAG, "after audiorec stop");

                mAudioRec.release();
                mAudioRec = null;
            }
        }
    }

    /**
     * Must be called before start(). Buffer size: 1024 samples in 16-bit gives 2048 bytes, or 4096
     * in stereo.
     */
    public void setupRecordingMic(MediaCodec encoder, boolean isStereo){

        mEncoder = encoder;

        int sampleSize = mSamplesPerFrame;
        mIsStereo = isStereo;

        if(mAudioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            sampleSize *= 2;
        }

        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        if(isStereo){
            channelConfig = AudioFormat.CHANNEL_IN_STEREO;
            // double the read audio sample buffer length
            sampleSize *= 2;
        }
        int recorderBufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, mAudioFormat);
        if (sampleSize < recorderBufferSize) {
            int framesize = mSamplesPerFrame;
            // Rounds up to whole frames above the minimum, then doubles. Example: a minimum of
            // 3840 gives 1024*(3+1)*2 = 8192.
            sampleSize = framesize * (recorderBufferSize / framesize + 1) * 2;
        }

        // initialize the AudioRecord
        mAudioRec = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig, mAudioFormat, sampleSize);
    }



    public void setListener(AudioRecordWrapperListener listener){
        mListener = listener;
    }

    /*
     * mute or unmute mic audio
     */
    public void mute(boolean isMute){
        mIsMute = isMute;
    }


    /*
     * pause mic audio recording
     */
    public void pause(){
        mIsPaused = true;
    }

    public void resume(){
        mIsPaused = false;
    }

    /**
     * get audio sample frame length in milliseconds
     * Audio sample length of each frame = mSamplesPerFrame
     *
     * Format: PCM 16bit
     * Channel Number: 1 Mono / 2 Stereo
     */
    public int getAudioFrameLengthMs(){
        int frameLengthMS = 0;

        long temp = mSamplesPerFrame;
        if(mSampleRate != 0) {

            if (mAudioRec.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT) {
                temp /= 2;  // 1 Sample = 2 bytes
            }
            if(mIsStereo){
                temp /= 2;  // Stereo ==> 2Ch
            }
            frameLengthMS = (int)((temp * 1000) / mSampleRate);
        }
        return frameLengthMS;
    }
}
