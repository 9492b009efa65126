/*
 * Records a page event with three free text fields, a click position and an optional AppTraceInfo,
 * and is parcelled and rendered like the other tracers. It is the only tracer here with a getter
 * for its app. TracerJsonBuilder.toJsonWithAppInfo uses that getter: when an app is set, the app
 * is lifted to the top of the output envelope instead of the usual current_scene layout.
 */
package com.velbeno.store.tracer;

import android.os.Parcel;

import com.velbeno.store.utils.CommonUtils;

public class SimpleTracer extends BaseTracer {

    private String text = null;
    private String textA = null;
    private String textB = null;
    private int clickPosition = -1; // 点击位置
    private AppTraceInfo appInfo = null; // 点击的应用信息

    public static final Creator<SimpleTracer> CREATOR = new Creator<SimpleTracer>() {

        @Override
        public SimpleTracer createFromParcel(Parcel in) {
            SimpleTracer tracer = new SimpleTracer(in.readString());
            tracer.setText(in.readString());
            tracer.setTextA(in.readString());
            tracer.setTextB(in.readString());
            tracer.setClickPosition(in.readInt());
            // The app is restored with AppTraceInfo's class loader; a null written by
            // writeToParcel comes back as null.
            tracer.setAppInfo((AppTraceInfo) in.readParcelable(AppTraceInfo.class.getClassLoader()));
            return tracer;
        }

        @Override
        public SimpleTracer[] newArray(int size) {
            return new SimpleTracer[size];
        }
    };

    public SimpleTracer(String activity) {
        super(activity);
    }

    @Override
    public String toJson() {
        StringBuilder json = new StringBuilder();
        json.append('{');
        json.append(CommonUtils.toJsonField("activity", activity));
        json.append(", ");
        json.append(CommonUtils.toJsonField("text", text));
        json.append(", ");
        json.append(CommonUtils.toJsonField("textA", textA));
        json.append(", ");
        json.append(CommonUtils.toJsonField("textB", textB));
        json.append(", ");
        json.append(CommonUtils.toJsonField("clickPosition", clickPosition));
        json.append(", ");
        json.append("\"appInfo\": ");
        // A null app is written as the literal null, so the object always has six keys.
        if (appInfo != null) {
            json.append(appInfo.toJson());
        } else {
            json.append("null");
        }
        json.append('}');

        return json.toString();
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextA(String textA) {
        this.textA = textA;
    }

    public void setTextB(String textB) {
        this.textB = textB;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    /**
     * TracerJsonBuilder.toJsonWithAppInfo reads this to choose its layout; null here selects the
     * plain toJson layout.
     */
    public AppTraceInfo getAppInfo() {
        return appInfo;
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
        // Four strings and then an int and the app, the exact sequence CREATOR reads.
        dest.writeString(this.activity);
        dest.writeString(this.text);
        dest.writeString(this.textA);
        dest.writeString(this.textB);
        dest.writeInt(this.clickPosition);
        dest.writeParcelable(this.appInfo, flags);
    }
}
