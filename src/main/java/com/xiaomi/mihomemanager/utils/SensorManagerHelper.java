/*
 * Registers itself with SensorManager in start and leaves in stop. Between those calls,
 * onSensorChanged keeps the previous reading as the reference for the next one. For the
 * accelerometer, every reading goes to updateOrientation, and the length of the change vector
 * decides whether a movement is reported. For other sensors, only a change in the first value
 * counts. Both listeners are optional and set through the setters.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches one sensor. With the accelerometer it reports a movement of the device and the
 * orientation it is held in; with any other sensor it reports each change of its value after the
 * first reading.
 */
public class SensorManagerHelper implements SensorEventListener {
    /** Change of acceleration, in m/s², between two readings that counts as a movement. */
    private static final float MOVE_THRESHOLD = 1.5f;
    /** Gravity along an axis, in m/s², from which the device counts as held along it. */
    private static final float ORIENTATION_THRESHOLD = 5f;

    private final int mSensorType;
    /**
     * Null until the first reading after start. While it is null there is nothing to compare.
     */
    private float[] mLastValues;
    /**
     * The last orientation reported. It starts unspecified, so the first clear reading is always
     * reported. start does not reset it, so after a restart the same orientation is not reported
     * again.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private OnSensorChangeListener mSensorChangeListener;
    private OnRotateScreen mRotateScreen;

    public interface OnSensorChangeListener {
        void onSensorChanged();
    }

    public interface OnRotateScreen {
        /**
         * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value
         */
        void onRotateScreen(int orientation);
    }

    public SensorManagerHelper(int sensorType) {
        mSensorType = sensorType;
    }

    public void setOnSensorChangeListener(OnSensorChangeListener listener) {
        mSensorChangeListener = listener;
    }

    public void setRotateScreen(OnRotateScreen rotateScreen) {
        mRotateScreen = rotateScreen;
    }

    /**
     * Starts listening, if the device has the sensor; the next reading is the new reference.
     */
    public void start(SensorManager sensorManager) {
        mLastValues = null;
        Sensor sensor = sensorManager.getDefaultSensor(mSensorType);
        if (sensor != null) {
            // Without the sensor nothing is registered, and no callback ever comes.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop(SensorManager sensorManager) {
        // Removes this listener from every sensor it was registered on.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copied because the platform may reuse the event's array for later events. A kept
        // reference would then make the last values equal the current ones.
        float[] values = event.values.clone();
        float[] last = mLastValues;
        mLastValues = values;
        if (mSensorType == Sensor.TYPE_ACCELEROMETER) {
            // Orientation is updated on every reading, including the first, even when no movement
            // listener is set.
            updateOrientation(values[0], values[1]);
        }
        // The first reading only sets the reference, so starting never reports a movement.
        if (last == null || mSensorChangeListener == null) {
            return;
        }
        if (mSensorType == Sensor.TYPE_ACCELEROMETER) {
            float dx = values[0] - last[0];
            float dy = values[1] - last[1];
            float dz = values[2] - last[2];
            // Example: last (0, 9.8, 0) and now (1, 9.0, 0.5) give dx 1, dy -0.8, dz 0.5. The
            // length is √1.89 ≈ 1.37, which is below 1.5, so nothing is reported.
            if (Math.sqrt(dx * dx + dy * dy + dz * dz) > MOVE_THRESHOLD) {
                mSensorChangeListener.onSensorChanged();
            }
        } else if (values[0] != last[0]) {
            // Only values[0] is compared, so changes in the other components go unreported.
            mSensorChangeListener.onSensorChanged();
        }
    }

    private void updateOrientation(float x, float y) {
        int orientation;
        // Example: (7, 3) gives landscape and (-6, 2) reverse landscape. (2, 9.8) gives portrait.
        // (3, 4) has neither axis above 5, as when the device lies flat, so the last orientation
        // stays.
        if (Math.abs(x) > Math.abs(y) && Math.abs(x) > ORIENTATION_THRESHOLD) {
            orientation = x > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (Math.abs(y) > ORIENTATION_THRESHOLD) {
            orientation = y > 0 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            return;
        }
        // Reported only on a change, so a device held still triggers nothing.
        if (orientation != mOrientation) {
            mOrientation = orientation;
            if (mRotateScreen != null) {
                mRotateScreen.onRotateScreen(orientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
