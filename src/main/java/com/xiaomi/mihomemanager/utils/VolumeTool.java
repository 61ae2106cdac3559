/*
 * Wraps the audio manager to set music and ring stream levels, clamped to each stream's maximum,
 * and records the levels seen when the instance is built so they can be read back later. Setters
 * skip the change on fixed-volume devices; the single-stream setters also log to a file and catch
 * failures.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class VolumeTool {

    /**
     * These are snapshots taken in Builder; the setters never update them, so the getters always
     * return the levels from creation time.
     */
    private int musicVolume;  //创建时的音量
    private int ringVolume;
    private Context context;
    private AudioManager audioManager = null;


    private VolumeTool(Context context, int musicVolume, int ringStreamVolume, AudioManager audioManager){
        this.context = context;
        this.musicVolume = musicVolume;
        this.ringVolume = ringStreamVolume;
        this.audioManager = audioManager;
    }


    /**
     * Instances come only from here, and this reads both current stream levels before any change
     * is made.
     */
    public static VolumeTool Builder(Context context){

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ringStreamVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        VolumeTool volumeTool = new VolumeTool(context, musicVolume, ringStreamVolume, audioManager);

        return volumeTool;
    }


    public void setAllVolume(int musicVolume, int ringVolume){

        // Only the upper bound is clamped; for example, a request of 20 with a maximum of 15 sets
        // 15.
        int currentMusicVolume = Math.min(musicVolume, getMaxmusicVolume());
        int currentRingVolume = Math.min(ringVolume, getMaxRingVolume());

        // Unlike the single-stream setters, this has no try-catch, so an exception from the audio
        // manager reaches the caller.
        if (!audioManager.isVolumeFixed()){
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRingVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public void setRingVolume(int ringVolume){
        ringVolume = Math.min(ringVolume, getMaxRingVolume());
        // Logs the clamped level, the stream maximum and the fixed-volume flag before trying the
        // change.
        FileUtils.writeLogInfo2File("voice", "\u3010 Volume \u3011 setRingVolume : " + ringVolume + "_" + getMaxRingVolume() + "_" +audioManager.isVolumeFixed());
        try {
            if (!audioManager.isVolumeFixed()){
                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }catch (Exception ex){
            Log.e("VolumeTool", ex.toString());
            FileUtils.writeLogInfo2File("voice", "\u3010 Volume \u3011 setRingVolume Exception: " + ex);
        }
    }

    public void setMusicVolume(int musicVolume){
        int currentMusicVolume = Math.min(musicVolume, getMaxmusicVolume());
        FileUtils.writeLogInfo2File("voice", "\u3010 Volume \u3011 setMusicVolume : " + currentMusicVolume + "_" + getMaxmusicVolume() + "_" +audioManager.isVolumeFixed());
        try {
            if (!audioManager.isVolumeFixed()){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }catch (Exception ex){
            Log.e("VolumeTool", ex.toString());
            FileUtils.writeLogInfo2File("voice", "\u3010 Volume \u3011 setMusicVolume Exception: " + ex.getMessage());
        }
    }



    public int getringVolume() {
        return ringVolume;
    }

    public int getmusicVolume() {
        return musicVolume;
    }


    /**
     * The maximums are read from the audio manager on every call rather than cached.
     */
    private int getMaxmusicVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    private int getMaxRingVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }
}
