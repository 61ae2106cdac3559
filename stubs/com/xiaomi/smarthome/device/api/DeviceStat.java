// Stand-in for the smart-home app's DeviceStat: a device's id and model as sent in its "add device" broadcast.
package com.xiaomi.smarthome.device.api;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceStat implements Parcelable {
    public String did;
    public String model;

    public DeviceStat() {
    }

    protected DeviceStat(Parcel in) {
        did = in.readString();
        model = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeString(model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceStat> CREATOR = new Creator<DeviceStat>() {
        @Override
        public DeviceStat createFromParcel(Parcel in) {
            return new DeviceStat(in);
        }

        @Override
        public DeviceStat[] newArray(int size) {
            return new DeviceStat[size];
        }
    };
}
