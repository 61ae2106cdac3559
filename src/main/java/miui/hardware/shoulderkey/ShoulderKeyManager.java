/*
 * Answers whether the shoulder key feature is present by reading the FeatureParser flag
 * support_shoulder_key. It falls back to false when the flag is absent. The class also defines the
 * intent action, extra names and their values that shoulder key events use.
 */
package miui.hardware.shoulderkey;

import android.content.Context;

import miui.util.FeatureParser;

public class ShoulderKeyManager {

    private static final String TAG = "ShoulderKeyManager";

    public static final String ACTION_SHOULDERKEY_EVENT = "com.miui.shoulderkey";

    public static final String EXTRA_POSITION = "position";
    public static final int EXTRA_POSITION_LEFT = 0;
    public static final int EXTRA_POSITION_RIGHT = 1;

    public static final String EXTRA_TYPE = "type";
    public static final int EXTRA_TYPE_SWITCH = 0;
    public static final int EXTRA_TYPE_KEY = 1;

    public static final String EXTRA_ACTION = "action";

    public static final String SERVICE_NAME = "shoulderkey";
    public static final int SHOULDERKEY_EVENT_PRODUCT_ID = 1576;
    private Context mContext;

    public ShoulderKeyManager(Context context) {
        mContext = context;
    }

    public boolean isSupportShoulderKeyFeature() {
        return FeatureParser.getBoolean("support_shoulder_key", false);
    }

    /**
     * Returns false for every position, whatever pos is.
     */
    public boolean getShoulderKeySwitchStatus(int pos) {
        return false;
    }
}
