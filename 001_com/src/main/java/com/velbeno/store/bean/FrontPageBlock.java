package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页的每个数据分块信息
 */
@SuppressWarnings("unused")
public class FrontPageBlock implements Parcelable {

    /**
     * Every field is filled by Gson from the JSON key in its annotation, so a Java field can be
     * renamed freely but a key string cannot change without the server changing too.
     */
    @SerializedName("id")
    private String blockId;
    @SerializedName("title")
    private String title;
    @SerializedName("position")
    private String position;
    @SerializedName("type")
    private String type;
    @SerializedName("img")
    private String iconUrl;
    @SerializedName("content")
    private String content;
    @SerializedName("adUrl")
    private String adUrl;
    @SerializedName("intentAction")
    private String intentAction;
    @SerializedName("intentData")
    private String intentData;
    @SerializedName("category")
    private String category;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("intentExtra")
    private List<ExtraBlock> intentExtras;

    /**
     * Returns the value of the first extra named umengTitle, or null. It returns null whenever
     * intentAction is empty, even if such an extra exists, and also when the extra list is null or
     * empty. Null entries in the list are skipped.
     */
    public String getUmengTitle() {
        if (TextUtils.isEmpty(intentAction) || intentExtras == null || intentExtras.isEmpty()) return null;
        for (int i = 0; i < intentExtras.size(); i++) {
            ExtraBlock eb = intentExtras.get(i);
            if (eb == null) continue;
            if (TextUtils.equals("umengTitle", eb.getName())) return eb.getValue();
        }
        return null;
    }

    public String getIntentAction(){
        return intentAction;
    }

    public String getCategory(){
        return category;
    }

    public String getPackageName(){
        return packageName;
    }

    public String getTitle(){
        return title;
    }

    public String getPosition(){
        return position;
    }

    public String getIconUrl(){
        return iconUrl;
    }

    public List<ExtraBlock> getIntentExtras(){
        return intentExtras;
    }

    @Override
    public String toString() {
        return "FrontPageBlock [id=" + blockId + ", title=" + title
                + ", position=" + position + ", type=" + type + ", iconUrl="
                + iconUrl + ", content=" + content + ", adUrl=" + adUrl
                + ", action=" + intentAction + ", data=" + intentData + ", category="
                + category + ", packageName=" + packageName
                + ", contentBlockList=" + intentExtras + "]";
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
        // This write order is the parcel format. The Parcel constructor reads the same twelve
        // values in the same sequence, so adding, removing or moving a field means changing both
        // places together.
        dest.writeString(this.blockId);
        dest.writeString(this.title);
        dest.writeString(this.position);
        dest.writeString(this.type);
        dest.writeString(this.iconUrl);
        dest.writeString(this.content);
        dest.writeString(this.adUrl);
        dest.writeString(this.intentAction);
        dest.writeString(this.intentData);
        dest.writeString(this.category);
        dest.writeString(this.packageName);
        // A null list is written as a -1 length, so createTypedArrayList gives null back rather
        // than an empty list.
        dest.writeTypedList(this.intentExtras);
    }

    public FrontPageBlock() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. One mismatch shifts every later read into
     * the wrong field.
     */
    protected FrontPageBlock(Parcel in) {
        this.blockId = in.readString();
        this.title = in.readString();
        this.position = in.readString();
        this.type = in.readString();
        this.iconUrl = in.readString();
        this.content = in.readString();
        this.adUrl = in.readString();
        this.intentAction = in.readString();
        this.intentData = in.readString();
        this.category = in.readString();
        this.packageName = in.readString();
        this.intentExtras = in.createTypedArrayList(ExtraBlock.CREATOR);
    }

    public static final Creator<FrontPageBlock> CREATOR =
            new Creator<FrontPageBlock>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public FrontPageBlock createFromParcel(Parcel source) {
            return new FrontPageBlock(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public FrontPageBlock[] newArray(int size) {
            return new FrontPageBlock[size];
        }
    };
}
