/*
 * Holds an intent description that Gson fills from JSON keys named like the fields, and carries it
 * between components as a Parcelable. writeToParcel and createFromParcel must keep the same order:
 * five strings, then the typed list of ExtraBlock.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IntentBlock implements Parcelable {
    @SerializedName("action")
    private String action;

    @SerializedName("data")
    private String data;

    @SerializedName("category")
    private String category;

    @SerializedName("type")
    private String type;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("extraList")
    private List<ExtraBlock> extraList;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<ExtraBlock> getExtraList() {
        return extraList;
    }

    public void setExtraList(List<ExtraBlock> extraList) {
        this.extraList = extraList;
    }

    /**
     * packageName is left out of this text.
     */
    @Override
    public String toString() {
        return "IntentBlock [action=" + action + ", data=" + data + ", category=" + category + ", type=" + type
                + ", extraList=" + extraList + "]";
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(data);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(packageName);
        // Only each item's data is written, not its class, so the reader can rebuild items only
        // through ExtraBlock.CREATOR.
        dest.writeTypedList(extraList);
    }

    public static final Parcelable.Creator<IntentBlock> CREATOR = new Parcelable.Creator<IntentBlock>() {

        @Override
        public IntentBlock createFromParcel(Parcel source) {
            IntentBlock block = new IntentBlock();
            block.setAction(source.readString());
            block.setData(source.readString());
            block.setCategory(source.readString());
            block.setType(source.readString());
            block.setPackageName(source.readString());
            // A new list is always passed in and stored, so an unparceled block never has a null
            // extraList, even when a null list was written.
            List<ExtraBlock> extraBlocks = new ArrayList<ExtraBlock>();
            source.readTypedList(extraBlocks, ExtraBlock.CREATOR);
            block.setExtraList(extraBlocks);
            return block;
        }

        @Override
        public IntentBlock[] newArray(int size) {
            return new IntentBlock[size];
        }
    };
}
