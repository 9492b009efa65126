/*
 * Records a click on a search result: the page name, the search keyword, the clicked index and the
 * clicked app's AppTraceInfo. CREATOR rebuilds an instance from a Parcel in the order
 * writeToParcel writes. toJson renders the same fields and nests the app's JSON, or the literal
 * null when no app was set.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;

import com.velbeno.store.utils.CommonUtils;

public class SearchTracer extends BaseTracer {

    private String key = null; // 搜索的关键词
    /**
     * Stays -1 when no position was set, and is written out as -1.
     */
    private int clickPosition = -1; // 当前点击的app的index

    private AppTraceInfo appInfo = null; // 点击的应用信息

    public static final Creator<SearchTracer> CREATOR = new Creator<SearchTracer>() {

        @Override
        public SearchTracer createFromParcel(Parcel in) {
            SearchTracer tracer = new SearchTracer(in.readString());
            tracer.setKey(in.readString());
            tracer.setClickPosition(in.readInt());
            // The nested app is restored with its own class loader, and a null app comes back as
            // null.
            tracer.setAppInfo((AppTraceInfo) in.readParcelable(AppTraceInfo.class.getClassLoader()));
            return tracer;
        }

        @Override
        public SearchTracer[] newArray(int size) {
            return new SearchTracer[size];
        }
    };

    public SearchTracer(String activity) {
        super(activity);
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append(CommonUtils.toJsonField("activity", activity));
        json.append(", ");
        json.append(CommonUtils.toJsonField("key", key));
        json.append(", ");
        json.append(CommonUtils.toJsonField("clickPosition", clickPosition));
        json.append(", ");
        json.append("\"appInfo\": ");
        // The appInfo key is always present, with null written when no app was set, so readers can
        // rely on four keys.
        if (appInfo != null) {
            json.append(appInfo.toJson());
        } else {
            json.append("null");
        }
        json.append('}');

        return json.toString();
    }

    public void setKey(String key) {
        this.key = key;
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
        // CREATOR reads these four values back in this same order.
        dest.writeString(this.activity);
        dest.writeString(this.key);
        dest.writeInt(this.clickPosition);
        dest.writeParcelable(this.appInfo, flags);
    }
}
