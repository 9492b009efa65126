/*
 * Holds one background image URL and its bgType from JSON, and parcels the two as a string and
 * then an int.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BgItemImageData extends BaseResponse implements Parcelable {
    /**
     * Gson leaves an int field at 0 when its key is absent, so an item without "bgType" counts as
     * primary.
     */
    public static final int BG_TYPE_PRIMARY = 0;
    public static final int BG_TYPE_SECONDARY = 1;

    @SerializedName("img")
    private String imageUrl;
    @SerializedName("bgType")
    private int bgType;

    public BgItemImageData() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getBgType() {
        return bgType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeInt(bgType);
    }

    protected BgItemImageData(Parcel in) {
        // Reads in the same order writeToParcel writes: the URL first, then the type.
        imageUrl = in.readString();
        bgType = in.readInt();
    }

    public static final Parcelable.Creator<BgItemImageData> CREATOR = new Creator<BgItemImageData>() {
        @Override
        public BgItemImageData createFromParcel(Parcel source) {
            return new BgItemImageData(source);
        }

        @Override
        public BgItemImageData[] newArray(int size) {
            return new BgItemImageData[size];
        }
    };
}
