/*
 * Records a click in a tag listing: the page name, the tag code, the sort type, the clicked app's
 * position and that app's AppTraceInfo. CREATOR rebuilds an instance from a Parcel in the order
 * writeToParcel writes. toJson renders the same fields, nesting the app's own JSON or the literal
 * null.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;

import com.velbeno.store.utils.CommonUtils;

public class TagTracer extends BaseTracer {

    private String tagCode = null; // 标签code
    private int sortType = -1; // 排序类型
    /**
     * Both ints stay -1 unless their setters are called, and that value is parcelled and rendered
     * unchanged.
     */
    private int clickPosition = -1; // 点击app在排序列表中位置

    private AppTraceInfo appInfo = null; // 点击的app

    public static final Creator<TagTracer> CREATOR = new Creator<TagTracer>() {

        @Override
        public TagTracer createFromParcel(Parcel in) {
            // The page name is read first and given to the constructor, matching the first write
            // in writeToParcel.
            TagTracer tracer = new TagTracer(in.readString());
            tracer.setTagCode(in.readString());
            tracer.setSortType(in.readInt());
            tracer.setClickPosition(in.readInt());
            // AppTraceInfo's class loader is needed to rebuild the nested app; a null app reads
            // back as null.
            tracer.setAppInfo((AppTraceInfo) in.readParcelable(AppTraceInfo.class.getClassLoader()));
            return tracer;
        }

        @Override
        public TagTracer[] newArray(int size) {
            return new TagTracer[size];
        }
    };

    public TagTracer(String activity) {
        super(activity);
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append(CommonUtils.toJsonField("activity", this.activity));
        json.append(", ");
        json.append(CommonUtils.toJsonField("tagCode", tagCode));
        json.append(", ");
        json.append(CommonUtils.toJsonField("sortType", sortType));
        json.append(", ");
        json.append(CommonUtils.toJsonField("clickPosition", clickPosition));
        json.append(", ");
        json.append("\"appInfo\": ");
        // Keeping the key with a null value gives every object the same five keys.
        if (appInfo != null) {
            json.append(appInfo.toJson());
        } else {
            json.append("null");
        }
        json.append('}');

        return json.toString();
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public void setAppInfo(AppTraceInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string, the two ints and then the app; changing this order without changing CREATOR
        // corrupts every later field.
        dest.writeString(this.activity);
        dest.writeString(this.tagCode);
        dest.writeInt(this.sortType);
        dest.writeInt(this.clickPosition);
        dest.writeParcelable(this.appInfo, flags);
    }
}
