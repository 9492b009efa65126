package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class HomeData extends BaseResponse implements Parcelable {

    /**
     * Only tabs and exitRecommends are parceled by this class. Both go through writeTypedList, so
     * a null list is restored as null and not as an empty one.
     */
    @SerializedName("tabs")
    private ArrayList<HomeTableData> tabs;

    @SerializedName("exitRecommends")
    private ArrayList<BlockData> exitRecommends;

    public ArrayList<BlockData> getExitRecommends(){
        return exitRecommends;
    }

    public void setExitRecommends(ArrayList<BlockData> exitRecommends){
        this.exitRecommends = exitRecommends;
    }

    public ArrayList<HomeTableData> getTabs() {
        return tabs;
    }

    public HomeData() {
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
        // tabs is written before exitRecommends, and the Parcel constructor reads them in that
        // order.
        dest.writeTypedList(this.tabs);
        dest.writeTypedList(this.exitRecommends);
    }

    protected HomeData(Parcel in) {
        this.tabs = in.createTypedArrayList(HomeTableData.CREATOR);
        this.exitRecommends = in.createTypedArrayList(BlockData.CREATOR);
    }

    public static final Creator<HomeData> CREATOR =
            new Creator<HomeData>() {

        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * {@link Parcelable#writeToParcel Parcelable.writeToParcel}.
         *
         * @param source The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        @Override
        public HomeData createFromParcel(Parcel source) {
            return new HomeData(source);
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        @Override
        public HomeData[] newArray(int size) {
            return new HomeData[size];
        }
    };

    /**
     * One tab of the home page. blockGroups has no SerializedName, so Gson maps it by its field
     * name. It can also be set through setBlockGroups, and it is parceled along with the JSON
     * fields.
     */
    @SuppressWarnings("unused")
    public static class HomeTableData implements Parcelable {

        @SerializedName("tabCode")
        private int tabCode;

        @SerializedName("tabName")
        private String tabName;

        @SerializedName("iconUrl")
        private String iconUrl;

        @SerializedName("blocks")
        private ArrayList<FrontPageBlock> blocks;

        @SerializedName("bgImg")
        private String bgImg;

        @SerializedName("focusImg")
        private String focusImg;

        @SerializedName("titleImg")
        private String titleImg;

        private SparseArray<BlockGroup> blockGroups;

        public String getTabName() {
            return tabName;
        }

        public int getTabCode() {
            return tabCode;
        }

        public String getBgImg() {
            return bgImg;
        }

        public String getFocusImg() {
            return focusImg;
        }

        public String getTitleImg() {
            return titleImg;
        }

        public ArrayList<FrontPageBlock> getBlocks() {
            return blocks;
        }

        public SparseArray<BlockGroup> getBlockGroups() {
            return blockGroups;
        }

        public void setBlockGroups(SparseArray<BlockGroup> blockGroups) {
            this.blockGroups = blockGroups;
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
            // Eight values in a fixed order: an int, two strings, the block list, three strings,
            // then the sparse array. The Parcel constructor below must read them in the same
            // sequence.
            dest.writeInt(this.tabCode);
            dest.writeString(this.tabName);
            dest.writeString(this.iconUrl);
            // The typed form works because every element is a FrontPageBlock. The reader must pass
            // FrontPageBlock.CREATOR in the matching slot.
            dest.writeTypedList(this.blocks);
            dest.writeString(this.bgImg);
            dest.writeString(this.focusImg);
            dest.writeString(this.titleImg);
            // writeSparseArray writes each value with writeValue, which records the BlockGroup
            // class name. Reading it back therefore needs a class loader that can see BlockGroup.
            dest.writeSparseArray(this.blockGroups);
        }

        protected HomeTableData(Parcel in) {
            this.tabCode = in.readInt();
            this.tabName = in.readString();
            this.iconUrl = in.readString();
            this.blocks = in.createTypedArrayList(FrontPageBlock.CREATOR);
            this.bgImg = in.readString();
            this.focusImg = in.readString();
            this.titleImg = in.readString();
            // Keys come back as they were written. A sparse array written as null is read back as
            // null.
            this.blockGroups = in.readSparseArray(BlockGroup.class.getClassLoader());
        }

        public static final Creator<HomeTableData> CREATOR =
                new Creator<HomeTableData>() {

            /**
             * Create a new instance of the Parcelable class, instantiating it
             * from the given Parcel whose data had previously been written by
             * {@link Parcelable#writeToParcel Parcelable.writeToParcel}.
             *
             * @param source The Parcel to read the object's data from.
             * @return Returns a new instance of the Parcelable class.
             */
            @Override
            public HomeTableData createFromParcel(Parcel source) {
                return new HomeTableData(source);
            }

            /**
             * Create a new array of the Parcelable class.
             *
             * @param size Size of the array.
             * @return Returns an array of the Parcelable class, with every entry
             * initialized to null.
             */
            @Override
            public HomeTableData[] newArray(int size) {
                return new HomeTableData[size];
            }
        };
    }

    /**
     * A list of blocks, held as one value of HomeTableData.blockGroups and parceled inside it.
     */
    public static class BlockGroup implements Parcelable {

        @SerializedName("blockList")
        private List<FrontPageBlock> blockList;

        public List<FrontPageBlock> getBlockList() {
            return blockList;
        }

        public void setBlockList(List<FrontPageBlock> blockList) {
            this.blockList = blockList;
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
            // This is the only field that is parceled. A null list is read back as null, and a
            // present list comes back as an ArrayList.
            dest.writeTypedList(this.blockList);
        }

        public BlockGroup() {
        }

        protected BlockGroup(Parcel in) {
            this.blockList = in.createTypedArrayList(FrontPageBlock.CREATOR);
        }

        public static final Creator<BlockGroup> CREATOR =
                new Creator<BlockGroup>() {

            /**
             * Create a new instance of the Parcelable class, instantiating it
             * from the given Parcel whose data had previously been written by
             * {@link Parcelable#writeToParcel Parcelable.writeToParcel}.
             *
             * @param source The Parcel to read the object's data from.
             * @return Returns a new instance of the Parcelable class.
             */
            @Override
            public BlockGroup createFromParcel(Parcel source) {
                return new BlockGroup(source);
            }

            /**
             * Create a new array of the Parcelable class.
             *
             * @param size Size of the array.
             * @return Returns an array of the Parcelable class, with every entry
             * initialized to null.
             */
            @Override
            public BlockGroup[] newArray(int size) {
                return new BlockGroup[size];
            }
        };
    }
}
