/*
 * Mutes every prepared player and plays without requesting audio focus. The constructor installs
 * its own prepared listener on VideoView. The overridden setOnPreparedListener only stores the
 * caller's listener, which the internal one calls after muting, so a caller cannot replace the
 * mute step.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that plays without sound and leaves other apps' audio alone. The prepared listener
 * set on it runs after the player has been muted.
 */
public class MutedVideoView extends VideoView {

    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public MutedVideoView(Context context) {
        this(context, null);
    }

    public MutedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // With no focus request, starting playback does not take audio focus from other apps.
            // Versions before O lack this setting.
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(0f, 0f);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }
}
