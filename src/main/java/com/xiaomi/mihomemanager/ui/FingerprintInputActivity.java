/*
 * Runs a simulated fingerprint enrolment made of video clips. Each press on the fingerprint icon
 * plays the next numbered raw clip and vibrates, for mTotalStep (12) steps. The completion
 * listener drives the page state. When the step-6 clip ends, it hides the video and icon and shows
 * an image with a continue button. When the step-12 clip ends, it plays a finish clip and offers a
 * test button that opens FingerprintUnlockActivity. isMiddleStep and isLastStep gate that
 * listener, and onDestroy drops mHandler's pending icon re-enable.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.widget.MutedVideoView;

/**
 * 指纹录入页面
 */
public class FingerprintInputActivity extends BaseActivity {

    /**
     * Step numbers are zero-padded to two digits: step 7 gives core_scan_output_07 and step 12
     * gives core_scan_output_12, and generateViewUri then appends the theme suffix.
     */
    private static final String CORE_SCAN_RES_FORMAT = "core_scan_output_%02d";

    private MutedVideoView mStepVideoView;

    /**
     * Used only to re-enable the icon one second after a click.
     */
    private Handler mHandler = new Handler();

    private View mCancelButton;

    /**
     * Never changed in this class, so every step clip uses its _dark variant.
     */
    private boolean mIsBlackTheme = true;

    // 当前步骤
    private int mCurrentStep = 1;
    /**
     * The step the next press will play. After each press it runs one ahead of mCurrentStep, and
     * once it reaches 13 (mTotalStep + 1), further presses are ignored.
     */
    private int mNextStep = 1;
    private int mTotalStep = 12;
    private Vibrator mVibrator;

    /**
     * True during the step-6 pause. isLastStep, once set, is never cleared, so the finish screen
     * is set up only once.
     */
    private boolean isMiddleStep = false;
    private boolean isLastStep = false;
    private TextView mInstructionTitle, mInstructionText, mInstructionIndicate, mInstructionContinue, mInstructionTest;
    private View mInstructionImage;
    private ImageView mFingerprintInputIcon;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        initView();
    }

    @Override
    protected View setCustomContentView() {
       return LayoutInflater.from(this).inflate(R.layout.activity_fingerprint_input, null);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending one-second re-enable so it cannot touch the icon after the page is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
    
    private void initView() {
        mInstructionTitle = findViewById(R.id.new_fingerprint_top_title);
        mInstructionText = findViewById(R.id.new_fingerprint_top_text);
        mInstructionIndicate = findViewById(R.id.gxzw_new_fingerprint_indicate);
        mInstructionImage = findViewById(R.id.gxzw_new_fingerprint_image);
        mInstructionContinue = findViewById(R.id.gxzw_new_fingerprint_continue);
        mFingerprintInputIcon = findViewById(R.id.gxzw_new_fingerprint_icon);
        mInstructionTest = findViewById(R.id.gxzw_new_fingerprint_test);

        mStepVideoView = findViewById(R.id.new_fingerprint_step_video);
        mInstructionTitle.setText(R.string.gxzw_add_fingerprint_title);
        mInstructionText.setText(R.string.gxzw_add_fingerprint_message);

        mCancelButton = findViewById(R.id.gxzw_new_fingerprint_cancel);

        MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("", "error in playing video " + what + " " + extra);
                // Returning true reports the error as handled to the media player.
                return true;
            }
        };
        // Puts the video surface above the window's other views.
        mStepVideoView.setZOrderOnTop(true);

        mStepVideoView.setOnErrorListener(errorListener);
        mStepVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completions are ignored during the pause and after the finish screen starts, so
                // the finish clip's own end changes nothing. Clips for steps other than 6 and the
                // last end without any state change.
                if (!isMiddleStep && !isLastStep) {
                    if (mCurrentStep == mTotalStep) {
                        isLastStep = true;
                        mInstructionIndicate.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        // The finish clip always uses its dark name; a missing resource gives
                        // null, and playVideo then plays nothing.
                        Uri uri = successViewUri();
                        playVideo(uri, mStepVideoView);
                        mFingerprintInputIcon.setVisibility(View.GONE);
                        mInstructionImage.setVisibility(View.GONE);
                        mInstructionContinue.setVisibility(View.GONE);
                        mInstructionTitle.setText(R.string.gxzw_add_fingerprint_finish);
                        mInstructionText.setText("");
                        mInstructionTest.setVisibility(View.VISIBLE);
                        mInstructionTest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(FingerprintInputActivity.this, FingerprintUnlockActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });

                    } else if (mCurrentStep == 6) {
                        // The video and icon are hidden, so no press can start step 7 until
                        // continue brings them back.
                        isMiddleStep = true;
                        mInstructionIndicate.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mStepVideoView.setVisibility(View.GONE);
                        mFingerprintInputIcon.setVisibility(View.GONE);
                        mInstructionImage.setVisibility(View.VISIBLE);
                        mInstructionContinue.setVisibility(View.VISIBLE);
                        mInstructionTitle.setText(R.string.gxzw_add_fingerprint_move_title);
                        mInstructionText.setText(R.string.gxzw_add_fingerprint_move_message);
                    }
                }
            }
        });

        // Step 1's clip is set as the source but not started. It plays only when the first press
        // calls playVideo.
        Uri uri = generateViewUri(String.format(CORE_SCAN_RES_FORMAT,mCurrentStep));
        if (uri != null) {
            mStepVideoView.setVideoURI(uri);
        }

        // Continue undoes the pause's view changes: it brings back the video, icon and cancel
        // button and restores the original instructions.
        mInstructionContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInstructionIndicate.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.VISIBLE);
                mStepVideoView.setVisibility(View.VISIBLE);
                mFingerprintInputIcon.setVisibility(View.VISIBLE);
                mInstructionImage.setVisibility(View.GONE);
                mInstructionContinue.setVisibility(View.GONE);
                mInstructionTitle.setText(R.string.gxzw_add_fingerprint_title);
                mInstructionText.setText(R.string.gxzw_add_fingerprint_message);
            }
        });

        // Starting state: the video, icon and cancel button are visible, and the pause image and
        // continue button are hidden.
        mInstructionIndicate.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.VISIBLE);
        mStepVideoView.setVisibility(View.VISIBLE);
        mInstructionImage.setVisibility(View.GONE);
        mInstructionContinue.setVisibility(View.GONE);

        mFingerprintInputIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_DOWN and returns false, leaving the event unconsumed, so the
                // click listener below still runs on release.
                if (event.getAction() == MotionEvent.ACTION_DOWN && mNextStep <= mTotalStep) {
                    // Each press up to step mTotalStep plays the clip for mNextStep and then advances it, so a press
                    // during playback jumps to the next clip. Step 7 is the first press after the
                    // pause, so it clears isMiddleStep and lets completions be handled again.
                    mCurrentStep = mNextStep;
                    if (mCurrentStep == 7) {
                        isMiddleStep = false;
                    }
                    Uri uri = generateViewUri(String.format(CORE_SCAN_RES_FORMAT,mCurrentStep));
                    playVideo(uri, mStepVideoView);
                    // A 60 ms vibration marks each accepted press.
                    mVibrator.vibrate(60L);
                    mNextStep = mCurrentStep + 1;
                    Log.d("FingerprintInputActivity", "mCurrentStep" + mCurrentStep);
                }
                return false;
            }
        });

        mFingerprintInputIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the icon also stops its touch listener, because Android calls an
                // OnTouchListener only on an enabled view. After each click, presses are therefore
                // ignored for one second.
                mFingerprintInputIcon.setEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFingerprintInputIcon.setEnabled(true);
                    }
                },1000L);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
    }

    private Uri generateViewUri(String resourceName) {
        String assetName = resourceName;
        if (mIsBlackTheme) {
            assetName += "_dark";
        }

        String packageName = this.getPackageName();
        int id = getResources().getIdentifier(assetName, "raw", packageName);
        Uri uri = null;
        if (id == 0) {
            return uri;
        }
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE+"://"+packageName+"/"+id);
        return uri;
    }
    private Uri successViewUri() {

        String assetName = "scan_finish_output_dark";

        String packageName = this.getPackageName();
        int id = getResources().getIdentifier(assetName, "raw", packageName);
        Uri uri = null;
        if (id == 0) {
            return uri;
        }
        uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE+"://"+packageName+"/"+id);
        return uri;
    }


    /**
     * Playback starts only once the player reports it is prepared, and each call replaces the
     * previous prepared listener. A null Uri leaves the current clip untouched.
     */
    private void playVideo(final Uri uri, final MutedVideoView videoView) {
        if (uri != null) {
            videoView.setVideoURI(uri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    videoView.start();
                }
            });
        }
    }

}
