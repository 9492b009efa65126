/*
 * Holds an activity name, two optional AppTraceInfo records and a click position, and turns them
 * into either a JSON object string or an Android Parcel. The setters fill the fields after
 * construction. toJson writes the keys in a fixed order and nests each record's own JSON.
 * writeToParcel and CREATOR must handle the same four values in the same order.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbeno.store.utils.CommonUtils;

public class AppDetailTracer extends BaseTracer {

    private AppTraceInfo appInfo = null;

    /**
     * Stays -1 until setClickPosition is called, and -1 is then serialized as is.
     */
    private int clickPosition = -1;

    private AppTraceInfo enterApp = null;

    public AppDetailTracer(final String activity) {
        super(activity);
    }

    @Override
    public final String toJson() {

        final StringBuilder jsonStrBuilder = new StringBuilder();

        jsonStrBuilder.append('{');

        jsonStrBuilder.append(CommonUtils.toJsonField("activity", activity));
        jsonStrBuilder.append(", \"appInfo\": ");

        // The key is always emitted, so an unset record yields "appInfo": null rather than a
        // missing field.
        if (appInfo != null) {
            jsonStrBuilder.append(this.appInfo.toJson());
        } else {
            jsonStrBuilder.append("null");
        }

        jsonStrBuilder.append(", ");

        jsonStrBuilder.append(CommonUtils.toJsonField("clickPosition", clickPosition));
        jsonStrBuilder.append(", \"enterApp\": ");
        if (enterApp != null) {
            jsonStrBuilder.append(this.enterApp.toJson());
        } else {
            jsonStrBuilder.append("null");
        }
        jsonStrBuilder.append('}');

        return jsonStrBuilder.toString();
    }

    public final void setAppInfo(final AppTraceInfo appInfo) {
        this.appInfo = appInfo;
    }

    public final void setClickPosition(final int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public final void setEnterApp(final AppTraceInfo enterApp) {
        this.enterApp = enterApp;
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(activity);

        // Written even when null so the read order in CREATOR stays aligned
        dest.writeParcelable(appInfo, flags);

        dest.writeInt(clickPosition);

        dest.writeParcelable(enterApp, flags);
    }

    public static final Parcelable.Creator<AppDetailTracer> CREATOR = new Parcelable.Creator<AppDetailTracer>() {
        @Override
        public final AppDetailTracer createFromParcel(final Parcel source) {
            // Reads mirror writeToParcel: string, parcelable, int, parcelable; reordering either
            // side shifts every later value.
            final AppDetailTracer appTracer = new AppDetailTracer(source.readString());

            // The AppTraceInfo class loader lets the nested Parcelable be recreated, and a null
            // written earlier reads back as null.
            appTracer.setAppInfo((AppTraceInfo) source.readParcelable(AppTraceInfo.class
                    .getClassLoader()));

            appTracer.setClickPosition(source.readInt());

            appTracer.setEnterApp((AppTraceInfo) source.readParcelable(AppTraceInfo.class
                    .getClassLoader()));

            return appTracer;
        }

        @Override
        public final AppDetailTracer[] newArray(final int size) {
            // Elements start null; Parcel fills them when unmarshalling arrays.
            return new AppDetailTracer[size];
        }
    };

}
