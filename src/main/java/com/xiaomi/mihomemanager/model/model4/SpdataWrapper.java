/*
 * Wraps a list of SpData pages as one parcelable list row whose item type comes from the list's
 * size and its first entry. The parcel form is only the typed list, written with writeTypedList
 * and rebuilt through SpData.CREATOR.
 */
package com.xiaomi.mihomemanager.model.model4;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class SpdataWrapper implements MultiItemEntity, Parcelable {
    public List<SpData> spDataList;

    /**
     * Null list gives -1. An empty list gives TYPE_MIUI_PAGE (4). One page gives 0 when its type
     * is 0, otherwise 1. Two or more pages give 2 (TYPE_MUTI_SP). For example, [video page] gives
     * 1 and [image, image] gives 2.
     */
    @Override
    public int getItemType() {
        if (spDataList == null) {
            return -1;
        } else if (spDataList.isEmpty()) {
            return SpData.TYPE_MIUI_PAGE;
        } else if (spDataList.size() == 1) {
            if (spDataList.get(0).type == 0) {
                return 0;
            }else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.spDataList);
    }

    public void readFromParcel(Parcel source) {
        // Replaces the current list with a new ArrayList built from the parcel.
        this.spDataList = source.createTypedArrayList(SpData.CREATOR);
    }

    public SpdataWrapper() {
        // Starts with an empty list, so a default wrapper reports TYPE_MIUI_PAGE rather than -1.
        spDataList = new ArrayList<>();
    }

    public SpdataWrapper(List<SpData> spDataList) {
        // Keeps the given list as passed; null here makes getItemType return -1.
        this.spDataList = spDataList;
    }

    protected SpdataWrapper(Parcel in) {
        this.spDataList = in.createTypedArrayList(SpData.CREATOR);
    }

    public static final Creator<SpdataWrapper> CREATOR = new Creator<SpdataWrapper>() {
        @Override
        public SpdataWrapper createFromParcel(Parcel source) {
            return new SpdataWrapper(source);
        }

        @Override
        public SpdataWrapper[] newArray(int size) {
            return new SpdataWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
