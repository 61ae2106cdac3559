/*
 * Describes a selectable phone entry with image URL, name, price and default version strings. It
 * can be passed between Android components as a Parcelable and shown as a row in a pickerview
 * picker. writeToParcel and CREATOR must keep the same field order, because createFromParcel feeds
 * four reads straight into the constructor's positional arguments.
 */
package com.xiaomi.mihomemanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bigkoo.pickerview.model.IPickerViewData;

public class SelectPhone implements Parcelable,IPickerViewData {
    private String mImgUrl;
    private String mName;
    private String mPrice;
    private String mDefaultVersion;

    public SelectPhone() {
    }

    public SelectPhone(String imgUrl,String name,String price,String defaultVersion) {
        mImgUrl = imgUrl;
        mName = name;
        mPrice = price;
        mDefaultVersion = defaultVersion;
    }



    public void setmImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setmName(String name) {
        mName = name;
    }

    public void setmPrice(String price) {
        mPrice = price;
    }

    public void setmDefaultVersion(String defaultVersion) {
        mDefaultVersion = defaultVersion;
    }

    public String getmImgUrl() {
        return mImgUrl;
    }

    public String getmName() {
        return mName;
    }

    public String getmPrice() {
        return mPrice;
    }

    public String getmDefaultVersion() {
        return mDefaultVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is image URL, name, price, default version, and it must match the
        // argument order of the four-string constructor used by CREATOR.
        dest.writeString(this.mImgUrl);
        dest.writeString(this.mName);
        dest.writeString(this.mPrice);
        dest.writeString(this.mDefaultVersion);
    }

    public static final Parcelable.Creator<SelectPhone> CREATOR = new Parcelable
            .Creator<SelectPhone>() {
        @Override
        public SelectPhone createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the four reads land in imgUrl, name,
            // price and defaultVersion in the order they were written.
            return new SelectPhone(source.readString(),source.readString(),source.readString(),
                    source.readString());
        }

        @Override
        public SelectPhone[] newArray(int size) {
            return new SelectPhone[size];
        }
    };

    @Override
    public String getPickerViewText() {
        // The picker label is only the name, not the price or version.
        return this.mName;
    }
}
