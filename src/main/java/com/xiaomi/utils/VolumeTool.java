/*
 * Snapshots the music and ring stream volumes when Builder creates an instance, and sets those
 * streams with values capped at each stream's maximum. The getters return that snapshot, not live
 * values, so they do not reflect later calls to the setters.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.media.AudioManager;

public class VolumeTool {

    private int musicVolume;
    private int ringVolume;
    private Context context = null;
    private AudioManager audioManager = null;

    private VolumeTool(Context context, int musicVolume, int ringVolume,
                      AudioManager audioManager) {
        this.context = context;
        this.musicVolume = musicVolume;
        this.ringVolume = ringVolume;
        this.audioManager = audioManager;
    }

    /**
     * The constructor is private, so this static factory is the only way to get an instance.
     */
    public static VolumeTool Builder(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int rVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_RING);
        return new VolumeTool(context, mVolume, rVolume, audioManager);
    }

    public void setAllVolume(int MediaVolume, int RingVolume) {
        // Only the upper bound is capped, e.g. with a maximum of 15 a request of 20 becomes 15.
        if (MediaVolume > getMaxmusicVolume()) {
            MediaVolume = getMaxmusicVolume();
        }

        if (RingVolume > getMaxRingVolume()) {
            RingVolume = getMaxRingVolume();
        }

        // FLAG_REMOVE_SOUND_AND_VIBRATE makes the change play no sound or vibration.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                MediaVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING,
                RingVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void setRingVolume(int RingVolume) {
        if (RingVolume > getMaxRingVolume()) {
            RingVolume = getMaxRingVolume();
        }
        audioManager.setStreamVolume(AudioManager.STREAM_RING, RingVolume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    // 得到当前铃声音量值
    public int getringVolume() {
        // Value read when Builder ran, not the current stream volume.
        return this.ringVolume;
    }

    // 得到当前媒体音量值
    public int getmusicVolume() {
        return this.musicVolume;
    }

    // 得到媒体最大的音量
    private int getMaxmusicVolume() {
        // The maximum is queried from AudioManager on each call rather than stored.
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    // 得到铃声最大的音量
    private int getMaxRingVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }
}
