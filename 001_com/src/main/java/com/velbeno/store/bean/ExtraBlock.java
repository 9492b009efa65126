/*
 * Holds one name/value string pair from JSON and parcels it as name, then value.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ExtraBlock implements Parcelable {
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Example: name "a" and value "1" print as "ExtraBlock [name=a, value=1]".
        return "ExtraBlock [name=" + name + ", value=" + value + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Parcelable.Creator<ExtraBlock> CREATOR = new Creator<ExtraBlock>() {
        // Builds the pair through the setters, reading name before value to match writeToParcel.
        public ExtraBlock createFromParcel(Parcel in) {
            ExtraBlock info = new ExtraBlock();
            info.setName(in.readString());
            info.setValue(in.readString());
            return info;
        }

        // Returns an array of nulls for Android to fill.
        public ExtraBlock[] newArray(int size) {
            return new ExtraBlock[size];
        }
    };
}
