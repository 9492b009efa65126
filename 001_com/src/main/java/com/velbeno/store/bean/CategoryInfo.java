/*
 * Holds a category's id, type and name from JSON together with a list of ChannelInfo entries, and
 * parcels the id, the name and the channel list.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoryInfo implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("name")
    private String name;

    private List<ChannelInfo> channelInfos;

    public List<ChannelInfo> getChannelInfos() {
        return channelInfos;
    }

    public void setChannelInfos(List<ChannelInfo> channelInfos) {
        this.channelInfos = channelInfos;
    }

    public CategoryInfo() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Example output: "id: 5, name: Games, channelInfos: null" when no channels are set; a
        // list that is set prints through its own toString.
        builder.append("id: " + id).append(", name: " + name).append(", channelInfos: " + channelInfos);

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeList(channelInfos);
    }

    protected CategoryInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Starts from a new list and lets readList fill it using ChannelInfo's class loader, so
        // after unparceling the field always holds a list, which is empty when null was written.
        channelInfos = new ArrayList<ChannelInfo>();
        in.readList(channelInfos, ChannelInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
}
