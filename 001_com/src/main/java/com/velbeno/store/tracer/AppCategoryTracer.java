/*
 * Records a click in a two-level category listing: the page name, both category codes, the sort
 * type, the clicked app's position and that app's AppTraceInfo. Instances travel between
 * components as a Parcelable. CREATOR rebuilds them by reading the fields in exactly the order
 * writeToParcel writes them. toJson renders the same fields as one JSON object and nests the app's
 * own toJson output, so TracerJsonBuilder can place the object in a path.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;

import com.velbeno.store.utils.CommonUtils;

public class AppCategoryTracer extends BaseTracer {

    private String bigCategoryCode = null; // 一级分类code
    private String subCategoryCode = null; // 二级分类code
    private int sortType = -1; // 排序类型
    /**
     * Both ints stay -1 until a setter replaces them, and toJson and the parcel carry that -1
     * unchanged.
     */
    private int clickPosition = -1; // 点击app在排序列表中位置

    private AppTraceInfo appInfo = null; // 点击的app

    public static final Creator<AppCategoryTracer> CREATOR = new Creator<AppCategoryTracer>() {

        @Override
        public AppCategoryTracer createFromParcel(Parcel in) {
            // The first string is the page name, and it goes to the constructor because BaseTracer
            // sets it only there; reading the fields out of order would shift every later field.
            AppCategoryTracer tracer = new AppCategoryTracer(in.readString());
            tracer.setBigCategoryCode(in.readString());
            tracer.setSubCategoryCode(in.readString());
            tracer.setSortType(in.readInt());
            tracer.setClickPosition(in.readInt());
            // AppTraceInfo's class loader lets the nested object be found; an appInfo written as
            // null by writeParcelable reads back as null.
            tracer.setAppInfo((AppTraceInfo) in.readParcelable(AppTraceInfo.class.getClassLoader()));
            return tracer;
        }

        @Override
        public AppCategoryTracer[] newArray(int size) {
            return new AppCategoryTracer[size];
        }
    };

    public AppCategoryTracer(String activity) {
        super(activity);
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append(CommonUtils.toJsonField("activity", this.activity));
        json.append(", ");
        json.append(CommonUtils.toJsonField("bigCategoryCode", bigCategoryCode));
        json.append(", ");
        json.append(CommonUtils.toJsonField("subCategoryCode", subCategoryCode));
        json.append(", ");
        json.append(CommonUtils.toJsonField("sortType", sortType));
        json.append(", ");
        json.append(CommonUtils.toJsonField("clickPosition", clickPosition));
        json.append(", ");
        json.append("\"appInfo\": ");
        // A missing app is written as the literal null instead of dropping the key, so the object
        // always has the same six keys.
        if (appInfo != null) {
            json.append(appInfo.toJson());
        } else {
            json.append("null");
        }
        json.append('}');

        return json.toString();
    }

    public void setBigCategoryCode(String bigCategoryCode) {
        this.bigCategoryCode = bigCategoryCode;
    }

    public void setSubCategoryCode(String subCategoryCode) {
        this.subCategoryCode = subCategoryCode;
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
        // This field order is the parcel layout, and CREATOR must read the same sequence, so a new
        // field has to be added at matching positions in both.
        dest.writeString(this.activity);
        dest.writeString(this.bigCategoryCode);
        dest.writeString(this.subCategoryCode);
        dest.writeInt(this.sortType);
        dest.writeInt(this.clickPosition);
        dest.writeParcelable(this.appInfo, flags);
    }
}
