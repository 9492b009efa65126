/*
 * Records the state of a block on a tab: the page name, tab id, block position and title, and
 * focus and click counts. Like the other tracers it is a Parcelable whose CREATOR reads fields in
 * the order writeToParcel writes them. toJson renders the same six fields as a flat JSON object
 * with no nested app.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;

import com.velbeno.store.utils.CommonUtils;

public class LaunchTracer extends BaseTracer {

    private String tabId = null;
    private String blockPosition = null;
    private String blockTitle = null;
    private int blockFocusCount = 0;
    /**
     * Both counts start at 0 and change only through their setters; nothing in this class
     * increments them.
     */
    private int blockClickCount = 0;

    public static final Creator<LaunchTracer> CREATOR = new Creator<LaunchTracer>() {

        @Override
        public LaunchTracer createFromParcel(Parcel in) {
            // The page name must be read first and passed to the constructor, since BaseTracer
            // sets it only there.
            LaunchTracer tracer = new LaunchTracer(in.readString());
            tracer.setTabId(in.readString());
            tracer.setBlockPosition(in.readString());
            tracer.setBlockTitle(in.readString());
            tracer.setBlockFocusCount(in.readInt());
            tracer.setBlockClickCount(in.readInt());
            return tracer;
        }

        @Override
        public LaunchTracer[] newArray(int size) {
            return new LaunchTracer[size];
        }
    };

    public LaunchTracer(String activity) {
        super(activity);
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        // Every field is written even when it is null or zero, so the object always has the same
        // six keys.
        json.append(CommonUtils.toJsonField("activity", activity));
        json.append(", ").append(CommonUtils.toJsonField("tabId", tabId));
        json.append(", ").append(CommonUtils.toJsonField("blockPosition", blockPosition));
        json.append(", ").append(CommonUtils.toJsonField("blockTitle", blockTitle));
        json.append(", ").append(CommonUtils.toJsonField("blockFocusCount", blockFocusCount));
        json.append(", ").append(CommonUtils.toJsonField("blockClickCount", blockClickCount));
        json.append('}');

        return json.toString();
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setBlockTitle(String blockTitle) {
        this.blockTitle = blockTitle;
    }

    public void setBlockPosition(String blockPosition) {
        this.blockPosition = blockPosition;
    }

    public void setBlockFocusCount(int blockFocusCount) {
        this.blockFocusCount = blockFocusCount;
    }

    public void setBlockClickCount(int blockClickCount) {
        this.blockClickCount = blockClickCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings come first, then the two ints; CREATOR must mirror this order, or it would read
        // the counts out of string data.
        dest.writeString(this.activity);
        dest.writeString(this.tabId);
        dest.writeString(this.blockPosition);
        dest.writeString(this.blockTitle);
        dest.writeInt(this.blockFocusCount);
        dest.writeInt(this.blockClickCount);
    }
}
