/*
 * Describes one screen-saver item, filled by Gson from the keys version, img, intent and duration,
 * and passed between components as a Parcelable. The write and read steps must keep the order
 * version, img, intent, duration.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ScreenSaverData implements Parcelable {

    @SerializedName("version")
    private String version;

    @SerializedName("img")
    private String img;

    @SerializedName("intent")
    private IntentParams intent;

    /**
     * ScreenSaversActivity reads this as seconds to show the item, with values below 3 raised to
     * 3.
     */
    @SerializedName("duration")
    private int duration;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public IntentParams getIntent() {
        return intent;
    }

    public void setIntent(IntentParams intent) {
        this.intent = intent;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(img);
        dest.writeParcelable(intent, flags);
        dest.writeInt(duration);
    }

    public static final Parcelable.Creator<ScreenSaverData> CREATOR = new Parcelable.Creator<ScreenSaverData>() {

        @Override
        public ScreenSaverData createFromParcel(Parcel source) {
            ScreenSaverData data = new ScreenSaverData();
            data.setVersion(source.readString());
            data.setImg(source.readString());
            // IntentParams' own class loader is passed so the nested Parcelable class can be found
            // during unmarshalling.
            data.setIntent((IntentParams) source.readParcelable(IntentParams.class.getClassLoader()));
            data.setDuration(source.readInt());
            return data;
        }

        @Override
        public ScreenSaverData[] newArray(int size) {
            return new ScreenSaverData[size];
        }
    };

}
