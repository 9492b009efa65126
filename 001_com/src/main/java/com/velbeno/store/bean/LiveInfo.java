package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveInfo extends BaseResponse implements Parcelable {
    @SerializedName("tvclasslist")
    private List<CategoryInfo> categoryList;

    @SerializedName("channellist")
    private List<ChannelInfo> channelList;

    /**
     * Stays 0 when the JSON carries no timestamp.
     */
    @SerializedName("timestamp")
    private long timestamp;

    public List<CategoryInfo> getCategoryList() {
        return categoryList;
    }

    public List<ChannelInfo> getChannelList() {
        return channelList;
    }



    public LiveInfo() {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", categoryList: ").append(categoryList);
        builder.append(", channelList: ").append(channelList);
        builder.append(", timestamp: ").append(timestamp);
        return builder.toString();
    }

    /**
     * Describe the kinds of special objects contained in this {@code Parcelable}'s marshaled representation.
     * eg. if the object will include file descriptors in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled by this {@code Parcelable} object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     * The {@code flags} can be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     * @param dest the Parcel in which the object should be written.
     * @param flags additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // timestamp is written first even though it is declared last. The Parcel constructor also
        // reads it first, and the two must stay in step.
        dest.writeLong(this.timestamp);
        // Typed lists: a list written as null is restored as null, and the readers must use
        // CategoryInfo.CREATOR and ChannelInfo.CREATOR in this same order.
        dest.writeTypedList(this.categoryList);
        dest.writeTypedList(this.channelList);
    }

    protected LiveInfo(Parcel in) {
        this.timestamp = in.readLong();
        this.categoryList = in.createTypedArrayList(CategoryInfo.CREATOR);
        this.channelList = in.createTypedArrayList(ChannelInfo.CREATOR);
    }

    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            return new LiveInfo[size];
        }
    };
}
