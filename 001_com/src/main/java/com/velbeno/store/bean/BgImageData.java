/*
 * Wraps the list of background image entries from the "pic" key and picks out the URL for the
 * primary or secondary background by bgType. It parcels that list as typed BgItemImageData items.
 */
package com.velbeno.store.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BgImageData extends BaseResponse implements Parcelable {
    @SerializedName("pic")
    private List<BgItemImageData> pics;

    public BgImageData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(pics);
    }

    /**
     * Scans in list order and returns the first entry whose bgType is 0; a null or empty list, or
     * no such entry, gives null. Example: types [1, 0, 0] return the second item's URL.
     */
    public String getPrimaryImage() {
        if (pics != null && !pics.isEmpty()) {
            for (BgItemImageData item : pics) {
                if (item.getBgType() == BgItemImageData.BG_TYPE_PRIMARY) {
                    return item.getImageUrl();
                }
            }
        }

        return null;
    }

    public String getSecondaryImage() {
        if (pics != null && !pics.isEmpty()) {
            for (BgItemImageData item : pics) {
                if (item.getBgType() == BgItemImageData.BG_TYPE_SECONDARY) {
                    return item.getImageUrl();
                }
            }
        }

        return null;
    }

    protected BgImageData(Parcel in) {
        // Reads with BgItemImageData.CREATOR, the counterpart of writeTypedList.
        pics = in.createTypedArrayList(BgItemImageData.CREATOR);
    }

    public static final Parcelable.Creator<BgImageData> CREATOR = new Creator<BgImageData>() {
        public BgImageData createFromParcel(Parcel in) {
            return new BgImageData(in);
        }

        public BgImageData[] newArray(int size) {
            return new BgImageData[size];
        }
    };
}
