package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 首页广播信息
 */
@SuppressWarnings("unused")
public class HomeBroadCast implements Parcelable {

    @SerializedName("bcTitle")
    private String title;

    @SerializedName("bcContent")
    private String content;

    /**
     * intent参数
     */
    @SerializedName("intent")
    private IntentParams intentParams;

    /**
     * 广播停留时间
     */
    @SerializedName("duration")
    private int duration;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public IntentParams getIntentParams() {
        return intentParams;
    }

    public void setIntentParams(IntentParams intentParams) {
        this.intentParams = intentParams;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, content, duration, intentParams must match createFromParcel below.
        // duration is the only int and sits in the third slot.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(duration);
        // writeParcelable stores the class name with the object, or a null marker when
        // intentParams is null, so a missing intent comes back as null.
        dest.writeParcelable(intentParams, flags);
    }

    public static final Creator<HomeBroadCast> CREATOR =
            new Creator<HomeBroadCast>() {

                @Override
                public HomeBroadCast createFromParcel(Parcel source) {
                    HomeBroadCast mHomeBroadCast = new HomeBroadCast();
                    mHomeBroadCast.setTitle(source.readString());
                    mHomeBroadCast.setContent(source.readString());
                    mHomeBroadCast.setDuration(source.readInt());
                    // The IntentParams class loader is needed to resolve the class name that
                    // writeParcelable recorded.
                    mHomeBroadCast.setIntentParams((IntentParams) source.readParcelable(IntentParams.class.getClassLoader()));
                    return mHomeBroadCast;
                }

                @Override
                public HomeBroadCast[] newArray(int size) {
                    return new HomeBroadCast[size];
                }
            };
}
