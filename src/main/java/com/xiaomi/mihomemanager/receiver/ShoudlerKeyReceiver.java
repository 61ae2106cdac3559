/*
 * Passes the position, type and action extras of each shoulder-key broadcast to one listener,
 * which the screen sets with SetOnUpdateUIListenner; broadcasts that arrive before it is set are
 * dropped.
 */
package com.xiaomi.mihomemanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import miui.hardware.shoulderkey.ShoulderKeyManager;

/**
 * Registered at run time for the shoulder-key broadcast; hands its position, type and action to
 * the listener the screen sets.
 */
public class ShoudlerKeyReceiver extends BroadcastReceiver {

    private OnUpdateUIListenner mListenner;

    public void SetOnUpdateUIListenner(OnUpdateUIListenner listenner) {
        mListenner = listenner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListenner != null) {
            // An extra missing from the intent arrives as -1, so the listener has to read -1 as
            // unknown rather than as a real key value.
            mListenner.onUpdateUI(intent.getIntExtra(ShoulderKeyManager.EXTRA_POSITION, -1),
                    intent.getIntExtra(ShoulderKeyManager.EXTRA_TYPE, -1),
                    intent.getIntExtra(ShoulderKeyManager.EXTRA_ACTION, -1));
        }
    }

    public interface OnUpdateUIListenner {
        void onUpdateUI(int position, int type, int action);
    }
}
