/*
 * Describes one key by product id and keycode, with an optional Bundle of extras, and can be
 * written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must use the same
 * order: int, int, Bundle.
 */
package miui.hardware.shoulderkey;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ShoulderKey implements Parcelable {
    private int mProductId;
    private int mKeycode;
    Bundle mExtra;

    public static final Parcelable.Creator<ShoulderKey> CREATOR
            = new Parcelable.Creator<ShoulderKey>() {
        @Override
        public ShoulderKey createFromParcel(Parcel in) {
            return new ShoulderKey(in);
        }

        @Override
        public ShoulderKey[] newArray(int size) {
            return new ShoulderKey[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them. Changing one side without the other
     * would swap the product id and keycode or misread the Bundle.
     */
    ShoulderKey(Parcel p) {
        this.mProductId = p.readInt();
        this.mKeycode = p.readInt();
        this.mExtra = p.readBundle();
    }

    public ShoulderKey(int productId, int keyCode) {
        this.mProductId = productId;
        this.mKeycode = keyCode;
        // Starts with an empty Bundle, so getExtra returns non-null until setExtra replaces it.
        this.mExtra = new Bundle();
    }

    public int getProductId() {
        return mProductId;
    }

    public int getKeycode() {
        return mKeycode;
    }

    public Bundle getExtra() {
        return mExtra;
    }

    /**
     * Stores the given reference as is, so a null passed here is returned by getExtra and handed
     * to writeBundle.
     */
    public void setExtra(Bundle bundle) {
        this.mExtra = bundle;
    }

    /**
     * This overloads Object.equals rather than overriding it. It compares only the id and keycode,
     * so two keys with different extras still match.
     */
    public boolean equals(int productId, int keycode) {
        return mProductId == productId && mKeycode == keycode;
    }

    @Override
    public String toString() {
        return "ShoulderKey{" +
                "productId=" + mProductId +
                ", keycode=" + mKeycode +
                ", mExtra=" + mExtra +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mProductId);
        dest.writeInt(this.mKeycode);
        dest.writeBundle(this.mExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
