/*
 * Describes a mapped point by its center coordinates plus an extras Bundle. It is carried across
 * Parcels as float, float, Bundle, in that order.
 */
package miui.hardware.shoulderkey;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ShoulderKeyMap implements Parcelable {
    private float mCenterX;
    private float mCenterY;
    private Bundle mExtra;

    public static final Parcelable.Creator<ShoulderKeyMap> CREATOR
            = new Parcelable.Creator<ShoulderKeyMap>() {
        @Override
        public ShoulderKeyMap createFromParcel(Parcel in) {
            return new ShoulderKeyMap(in);
        }

        @Override
        public ShoulderKeyMap[] newArray(int size) {
            return new ShoulderKeyMap[size];
        }
    };

    /**
     * Must mirror writeToParcel exactly: x, then y, then the Bundle.
     */
    ShoulderKeyMap(Parcel p) {
        this.mCenterX = p.readFloat();
        this.mCenterY = p.readFloat();
        this.mExtra = p.readBundle();
    }

    public ShoulderKeyMap(float centerX, float centerY) {
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        // An empty Bundle by default keeps getExtra non-null until setExtra is called.
        mExtra = new Bundle();
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public Bundle getExtra() {
        return mExtra;
    }

    /**
     * Keeps the caller's Bundle rather than a copy, so later changes the caller makes to it show
     * up here.
     */
    public void setExtra(Bundle bundle) {
        this.mExtra = bundle;
    }

    @Override
    public String toString() {
        return "ShoulderKeyMap{" +
                "centerX=" + mCenterX +
                ", centerY=" + mCenterY +
                ", mExtra=" + mExtra +
                '}';
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeFloat(mCenterX);
        p.writeFloat(mCenterY);
        p.writeBundle(mExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
