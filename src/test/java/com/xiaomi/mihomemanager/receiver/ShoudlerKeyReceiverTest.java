/*
 * Checks that a shoulder-key broadcast handed straight to onReceive reaches the listener set
 * through SetOnUpdateUIListenner, with the position, type and action read from the intent's
 * extras.
 */
package com.xiaomi.mihomemanager.receiver;

import static org.junit.Assert.assertArrayEquals;

import android.content.Intent;

import com.xiaomi.mihomemanager.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import miui.hardware.shoulderkey.ShoulderKeyManager;

@RunWith(AppTestRunner.class)
public class ShoudlerKeyReceiverTest {

    @Test
    public void shoulderKeyEventReachesTheScreensListener() {
        ShoudlerKeyReceiver receiver = new ShoudlerKeyReceiver();
        // Each slot starts at -2, so a listener that never runs, or runs with other values, fails
        // the final comparison.
        int[] got = {-2, -2, -2};
        receiver.SetOnUpdateUIListenner((position, type, action) -> {
            got[0] = position;
            got[1] = type;
            got[2] = action;
        });
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(ShoulderKeyManager.ACTION_SHOULDERKEY_EVENT)
                .putExtra(ShoulderKeyManager.EXTRA_POSITION, ShoulderKeyManager.EXTRA_POSITION_LEFT)
                .putExtra(ShoulderKeyManager.EXTRA_TYPE, ShoulderKeyManager.EXTRA_TYPE_KEY)
                .putExtra(ShoulderKeyManager.EXTRA_ACTION, 1));
        // The expected array pins the values the listener sees: position 0, type 1, and the action
        // 1 passed through as given.
        assertArrayEquals(new int[]{0, 1, 1}, got);
    }
}
