/*
 * Holds one channel's id, name, image and category from JSON, plus an extra string and an AppInfo
 * that have their own setters. Parceling writes the four JSON strings, and the creator reads them
 * back in the same order into a new object. clone makes a shallow copy.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChannelInfo implements Parcelable,Cloneable {
    @SerializedName("channelid")
    private String channelId;
    @SerializedName("name")
    private String name;
    @SerializedName("channelImg")
    private String channelImg;
    @SerializedName("channelcate")
    private String channelCategory;

    private String extra;
    private AppInfo appInfo;

    public String getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public String getChannelImg() {
        return channelImg;
    }

    public String getChannelCategory() {
        return channelCategory;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(name);
        dest.writeString(channelImg);
        dest.writeString(channelCategory);
    }

    /**
     * Fills a ChannelInfo made through the no-argument constructor, in the order writeToParcel
     * used: channelId, name, channelImg, channelCategory.
     */
    public static final Parcelable.Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
        public ChannelInfo createFromParcel(Parcel in) {
            ChannelInfo info = new ChannelInfo();
            info.channelId = in.readString();
            info.name = in.readString();
            info.channelImg = in.readString();
            info.channelCategory = in.readString();

            return info;
        }

        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };

    @Override
    public Object clone() throws CloneNotSupportedException {
        ChannelInfo cloneObj = null;
        try {
            cloneObj = (ChannelInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObj;
    }
}
