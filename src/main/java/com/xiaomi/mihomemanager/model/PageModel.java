/*
 * Holds one page's content parsed by Gson: two titles, descriptions and images, plus price, link,
 * video, text color, position and buttons. It passes between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * PageButton follows the same rule for its four strings. Buttons are written with writeTypedList
 * and read back through PageButton.CREATOR.
 */
package com.xiaomi.mihomemanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageModel implements Parcelable {

    @SerializedName("price")
    public String price;
    @SerializedName("link_type")
    public String linkType;
    @SerializedName("video")
    public String video;
    @SerializedName("link")
    public String link;
    @SerializedName("page1_title")
    public String page1Title;
    @SerializedName("page1_describe")
    public String page1Describe;
    @SerializedName("page1_image")
    public String page1Image;
    @SerializedName("page2_image")
    public String page2Image;
    @SerializedName("page2_title")
    public String page2Title;
    @SerializedName("page2_describe")
    public String page2Describe;
    @SerializedName("text_color")
    public String textColor;
    @SerializedName("position")
    public int position;
    @SerializedName("buttons")
    public List<PageButton> buttonList;

    /**
     * Public no-arg constructor for Gson and plain code; the Parcel constructor below is
     * protected.
     */
    public PageModel() {

    }

    public static class PageButton implements Parcelable {

        @SerializedName("linktype")
        public String linkType;
        /**
         * The JSON key is tex, not text; changing it would leave text null after parsing.
         */
        @SerializedName("tex")
        public String text;
        @SerializedName("link")
        public String link;
        @SerializedName("stoptime")
        public String stopTime;

        public PageButton() {
        }

        /**
         * Reads text, link, linkType and stopTime in exactly the order writeToParcel writes them;
         * any mismatch would put values into the wrong fields.
         */
        protected PageButton(Parcel in) {
            text = in.readString();
            link = in.readString();
            linkType = in.readString();
            stopTime = in.readString();
        }

        /**
         * Rebuilds buttons from a Parcel; PageModel's constructor passes it to
         * createTypedArrayList.
         */
        public static final Creator<PageButton> CREATOR = new Creator<PageButton>() {
            @Override
            public PageButton createFromParcel(Parcel in) {
                return new PageButton(in);
            }

            @Override
            public PageButton[] newArray(int size) {
                return new PageButton[size];
            }
        };

        /**
         * 0 means the contents hold no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(text);
            dest.writeString(link);
            dest.writeString(linkType);
            dest.writeString(stopTime);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: linkType, link, price, textColor, position, then
        // titles, descriptions, images, video and buttons. The constructor below must read the
        // same sequence.
        dest.writeString(linkType);
        dest.writeString(link);
        dest.writeString(price);
        dest.writeString(textColor);
        dest.writeInt(position);
        dest.writeString(page1Title);
        dest.writeString(page2Title);
        dest.writeString(page1Describe);
        dest.writeString(page2Describe);
        dest.writeString(page1Image);
        dest.writeString(page2Image);
        dest.writeString(video);
        // writeTypedList writes a count and then each button; a null list is written as -1 and
        // reads back as null.
        dest.writeTypedList(buttonList);
    }

    protected PageModel(Parcel in) {
        this.linkType = in.readString();
        this.link = in.readString();
        this.price = in.readString();
        this.textColor = in.readString();
        this.position = in.readInt();
        this.page1Title = in.readString();
        this.page2Title = in.readString();
        this.page1Describe = in.readString();
        this.page2Describe = in.readString();
        this.page1Image = in.readString();
        this.page2Image = in.readString();
        this.video = in.readString();
        this.buttonList = in.createTypedArrayList(PageButton.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild PageModel from a Parcel.
     */
    public static final Parcelable.Creator<PageModel> CREATOR = new Parcelable.Creator<PageModel>() {
        @Override
        public PageModel createFromParcel(Parcel source) {
            return new PageModel(source);
        }

        @Override
        public PageModel[] newArray(int size) {
            return new PageModel[size];
        }
    };
}
