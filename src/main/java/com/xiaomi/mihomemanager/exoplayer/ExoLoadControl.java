package com.xiaomi.mihomemanager.exoplayer;

import com.google.android.exoplayer2.DefaultLoadControl;

/**
 * The buffering policy of the app's players: ExoPlayer's default one.
 */
public class ExoLoadControl extends DefaultLoadControl {
}
