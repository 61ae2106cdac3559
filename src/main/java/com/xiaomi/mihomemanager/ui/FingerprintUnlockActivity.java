/*
 * Shows a fingerprint-style unlock screen: a press on the center icon starts the frame animation
 * held by the outer image. Once every frame has played, the screen vibrates briefly and closes.
 * The animation drawable is read from the outer view in onCreate and shared by the touch handler,
 * the duration helper and onDestroy, which stops it.
 */
package com.xiaomi.mihomemanager.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;

public class FingerprintUnlockActivity extends BaseActivity {

    private ImageView mOutImageView;
    private ImageView mCenterImageView;
    private Vibrator mVibrator;
    private AnimationDrawable animationDrawable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mCenterImageView = (ImageView) findViewById(R.id.gxzw_new_fingerprint_icon);
        mCenterImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts the sequence, and each new press posts its own delayed
                // vibrate-and-finish task.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animationDrawable.start();

                    //间隔指定时长再进行下一步操作
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVibrator.vibrate(60);
                            finish();
                        }
                    }, getTotalAnimDuration()); //根据时长调整

                }
                // Returning false leaves the touch unconsumed, so the view's normal handling,
                // including its click listener, still runs.
                return false;
            }
        });

        mCenterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mOutImageView = findViewById(R.id.iv_unlock_anim);
        // The cast assumes the outer image's drawable is an AnimationDrawable. It is assigned
        // after the touch listener is set, but that listener only reads it once a touch arrives.
        animationDrawable = (AnimationDrawable) mOutImageView.getDrawable();

    }

    @Override
    protected View setCustomContentView() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_fingerprint_unlock, null);
        return rootView;
    }

    /**
     * Sums every frame's duration, so three frames of 40 ms give 120 ms. With no frames it returns
     * 0, and the finish task runs right away.
     */
    private int getTotalAnimDuration() {
        int duration = 0;

        for (int i = 0; i < animationDrawable.getNumberOfFrames(); ++i) {
            duration += animationDrawable.getDuration(i);
        }
        return duration;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }
}
