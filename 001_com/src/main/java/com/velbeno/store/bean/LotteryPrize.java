package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 抽奖物品
 */
@SuppressWarnings("unused")
public class LotteryPrize implements Parcelable, Comparable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String code;
    @SerializedName("description")
    private String description;
    @SerializedName("sort")
    private int sort;
    @SerializedName("img")
    private String imageUrl;
    @SerializedName("floatImg")
    private String floatImageUrl;
    @SerializedName("type")
    private int type;

    /**
     * note and number have no SerializedName, so Gson maps them by their field names. Both are
     * still parceled with the other fields.
     */
    private String note;
    private int number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFloatImageUrl() {
        return floatImageUrl;
    }

    public void setFloatImageUrl(String floatImageUrl) {
        this.floatImageUrl = floatImageUrl;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Orders by sort, ascending. A null argument compares sort with 0, so a prize with sort 3
     * ranks after null and one with -1 ranks before it. Integer.compareTo avoids the overflow that
     * subtracting two ints can hit, as in MIN_VALUE minus 1.
     */
    public int compareBySort(LotteryPrize mPrize) {
        return mPrize == null ? Integer.valueOf(sort).compareTo(0) : Integer.valueOf(sort).compareTo(mPrize.sort);
    }

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param o the object to compare to this instance.
     * @return a negative integer if this instance is less than {@code another};
     * a positive integer if this instance is greater than
     * {@code another}; 0 if this instance has the same order as
     * {@code another}.
     * @throws ClassCastException if {@code another} cannot be converted into something
     *                            comparable to {@code this} instance.
     */
    @Override
    public int compareTo(Object o) {
        // This is a raw Comparable. An argument that is not a LotteryPrize throws
        // ClassCastException, and null is passed on to compareBySort.
        return compareBySort((LotteryPrize) o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten values in a fixed order. createFromParcel reads them back in the same order through
        // the setters, so both lists must change together.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeInt(this.sort);
        dest.writeString(this.imageUrl);
        dest.writeString(this.floatImageUrl);
        dest.writeInt(this.type);
        dest.writeString(this.note);
        dest.writeInt(this.number);
    }

    public static final Creator<LotteryPrize> CREATOR = new Creator<LotteryPrize>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public LotteryPrize createFromParcel(Parcel source) {
            LotteryPrize mLotteryPrize = new LotteryPrize();
            mLotteryPrize.setId(source.readString());
            mLotteryPrize.setName(source.readString());
            mLotteryPrize.setCode(source.readString());
            mLotteryPrize.setDescription(source.readString());
            mLotteryPrize.setSort(source.readInt());
            mLotteryPrize.setImageUrl(source.readString());
            mLotteryPrize.setFloatImageUrl(source.readString());
            mLotteryPrize.setType(source.readInt());
            mLotteryPrize.setNote(source.readString());
            mLotteryPrize.setNumber(source.readInt());
            return mLotteryPrize;
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public LotteryPrize[] newArray(int size) {
            return new LotteryPrize[size];
        }
    };
}
