/*
 * One content page, image or video by type, that Gson fills from JSON, that passes through an
 * Android Parcel, and that serves as a list row. writeToParcel, readFromParcel and the Parcel
 * constructor must use the same field order (sort, type, title, titleColor, content, contentColor,
 * srcUrl, align), or values land in the wrong fields. getItemType reduces every type to one of two
 * layouts.
 */
package com.xiaomi.mihomemanager.model.model4;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class SpData implements Parcelable, MultiItemEntity {
    public static final int TYPE_IMAGE_SP = 0;
    public static final int TYPE_VIDEO_SP = 1;
    /**
     * TYPE_MUTI_SP and TYPE_MIUI_PAGE are never returned by this class's getItemType;
     * SpdataWrapper returns them for whole lists of pages.
     */
    public static final int TYPE_MUTI_SP = 2;
    public static final int TYPE_MIUI_PAGE = 4;
    @SerializedName("sorts")
    public int sort;
    @SerializedName("url")
    public String srcUrl;
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("titleColor")
    public String titleColor;
    @SerializedName("contentColor")
    public String contentColor;
    @SerializedName("content")
    public String content;
    @SerializedName("align")
    public int align;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order here differs from the declaration order: content is written before
        // contentColor and srcUrl comes last. Both readers mirror this order exactly.
        dest.writeInt(this.sort);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.titleColor);
        dest.writeString(this.content);
        dest.writeString(this.contentColor);
        dest.writeString(this.srcUrl);
        dest.writeInt(this.align);
    }

    /**
     * Refills an existing instance in the same order as writeToParcel; the Parcel constructor
     * duplicates these steps for new instances.
     */
    public void readFromParcel(Parcel source) {
        this.sort = source.readInt();
        this.type = source.readInt();
        this.title = source.readString();
        this.titleColor = source.readString();
        this.content = source.readString();
        this.contentColor = source.readString();
        this.srcUrl = source.readString();
        this.align = source.readInt();
    }

    public SpData() {
    }

    /**
     * Leaves sort, align and both colour strings at their defaults (0 or null).
     */
    public SpData(int type, String title, String content, String srcUrl) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.srcUrl = srcUrl;
    }

    protected SpData(Parcel in) {
        this.sort = in.readInt();
        this.type = in.readInt();
        this.title = in.readString();
        this.titleColor = in.readString();
        this.content = in.readString();
        this.contentColor = in.readString();
        this.srcUrl = in.readString();
        this.align = in.readInt();
    }

    /**
     * Required by Parcelable; readers such as SpdataWrapper pass it to createTypedArrayList to
     * rebuild pages through the Parcel constructor.
     */
    public static final Creator<SpData> CREATOR = new Creator<SpData>() {
        @Override
        public SpData createFromParcel(Parcel source) {
            return new SpData(source);
        }

        @Override
        public SpData[] newArray(int size) {
            return new SpData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public int getItemType() {
        // Only type 0 stays an image row; every other value becomes 1. For example, a page of type
        // 2 or 4 renders with the video layout.
        return type == TYPE_IMAGE_SP ? TYPE_IMAGE_SP : TYPE_VIDEO_SP;
    }
}
